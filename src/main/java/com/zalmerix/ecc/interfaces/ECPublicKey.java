package com.zalmerix.ecc.interfaces;

/**
 * An elliptic curve public key.
 */
public interface ECPublicKey extends ECKey
{
    PointParams getPoint();

    byte[] getX();

    byte[] getY();
}
