package com.zalmerix.ecc.interfaces;

/**
 * An elliptic curve private key.
 */
public interface ECPrivateKey extends ECKey
{
    /** The private value, big-endian. */
    byte[] getExp();
}
