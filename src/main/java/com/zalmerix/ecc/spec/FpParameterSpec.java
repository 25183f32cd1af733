package com.zalmerix.ecc.spec;

import java.math.BigInteger;
import java.util.Arrays;

import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.util.Conversion;

/**
 * The parameters of a curve y^2 = x^3 + ax + b over the prime field Fp. The size is the bit
 * length of the prime.
 */
public class FpParameterSpec extends FFParameterSpec implements FpParams
{
    private byte[] prime;

    public FpParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
			   int cofactor, byte[] prime, String name, String oid)
    {
	super(a, b, seed, gx, gy, order, cofactor, new BigInteger(1, prime).bitLength(), name, oid);
	this.prime = Conversion.extendArray(prime, (getSize() + 7) >>> 3);
    }

    public byte[] getPrime() { return prime.clone(); }

    public boolean equals(Object o)
    {
	return (o instanceof FpParameterSpec) && super.equals(o) && Arrays.equals(prime, ((FpParameterSpec)o).prime);
    }
}
