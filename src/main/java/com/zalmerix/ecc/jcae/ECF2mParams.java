/*
 * Pairs the library's binary-field parameter spec with the javax F2mParams interface, exposing the
 * coordinates of the point from getPoint through getGx and getGy.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.F2mParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.F2mParams;

public final class ECF2mParams
    extends F2mParameterSpec
    implements F2mParams,
               AlgorithmParameterSpec

{
    public ECF2mParams(byte[] a, byte[] b, byte[] seed, 
                byte[] p, byte[] r, byte[] m,
                int size, int h, int[] basis, String oid)
    {
        // Arguments pass through in order, with null inserted before oid.
        super(a, b, seed, p, r, m, size, h, basis, null, oid);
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
