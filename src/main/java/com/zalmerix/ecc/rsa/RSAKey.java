package com.zalmerix.ecc.rsa;

/**
 * <p/>
 * An RSA key of this library, public or private, as the primitives take it.
 */
public interface RSAKey {
}
