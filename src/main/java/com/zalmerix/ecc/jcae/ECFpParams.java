/*
 * Pairs the library's prime-field parameter spec with the javax FpParams interface, adding getters
 * for the coordinates of the point from getPoint.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.FpParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.FpParams;

public final class ECFpParams
    extends FpParameterSpec
    implements FpParams,
               AlgorithmParameterSpec

{
    public ECFpParams(byte[] p, byte[] a, byte[] b, byte[] s, byte[] gx, byte[] gy, int h, 
                byte[] r, String oid)
    {
        // Arguments pass through in order, with null inserted before oid.
        super(p, a, b, s, gx, gy, h, r, null, oid);
    }

    public byte[] getGx()
    {
        return getPoint().getX();
    }

    public byte[] getGy()
    {
        return getPoint().getY();
    }
}
