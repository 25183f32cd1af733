package com.zalmerix.ecc.interfaces;

/**
 * A point on an elliptic curve.
 */
public interface PointParams
{
    byte[] getX();

    byte[] getY();

    /**
     * The encoded point.
     * @param format 2 compressed, 6 hybrid, any other value uncompressed.
     */
    byte[] getEncoded(int format);

    /** A point of the same curve decoded from its encoding. */
    PointParams getDecoded(byte[] encoded, int offset, int len);
}
