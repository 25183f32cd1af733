/*
 * Checked exception the RSA primitives throw when no key is set.
 */
package com.zalmerix.ecc.rsa;

public class RSAException extends Exception {

    public RSAException(String msg) {
        super(msg);
    }
}
