package com.zalmerix.ecc.interfaces;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The domain parameters of an elliptic curve. Byte values are big-endian.
 */
public interface ECParams extends AlgorithmParameterSpec
{
    /** The field size in bits. */
    int getSize();

    byte[] getA();

    byte[] getB();

    /** The seed the curve was generated from, or null. */
    byte[] getSeed();

    /** The base point. */
    PointParams getPoint();

    byte[] getPointOrder();

    int getCofactor();

    /** The OID of a named curve, or null. */
    String getOID();
}
