/*
 * Applies an RSA public key: after checkRange against n, calc returns input^e mod n, and it throws
 * RSAException when no key is set, which is the state after reset.
 */
package com.zalmerix.ecc.rsa;

import java.math.BigInteger;

/**
 * Implements the RSA encryption primitive.
 */
public final class RSAEP extends RSAPrimitive {

    /**
     * Replaced by setKey and cleared by reset.
     */
    RSAPublicKey publicKey;

    public RSAEP(RSAPublicKey pub) {
        publicKey = pub;
    }

    public void reset() {
        publicKey = null;
    }

    public void setKey(RSAKey key) {
        if (key instanceof RSAPublicKey) {
            publicKey = (RSAPublicKey) key;
        } else {
            throw new IllegalArgumentException("not public key.");
        }
    }

    public BigInteger calc(BigInteger input)
            throws RSAException {
        if (publicKey == null) {
            throw new RSAException("no public key.");
        }
        checkRange(input, publicKey.n());
        return input.modPow(publicKey.e(), publicKey.n());
    }
}
