package com.zalmerix.ecc;

import java.math.BigInteger;

import com.zalmerix.ecc.provider.F2mElement;
import com.zalmerix.ecc.provider.FpElement;

/**
 * Makes the elements of one finite field: a prime field ("FP") or a binary field with a
 * polynomial basis ("F2M").
 */
public class FFFactory
{
    private boolean binary;
    private BigInteger modulus;	// the prime, or the reduction polynomial
    private int m;

    /**
     * A new factory of the given field type, "FP" or "F2M".
     */
    public static FFFactory getInstance(String type)
	throws NoSuchECTypeException
    {
	FFFactory f = new FFFactory();
	if ("F2M".equals(type))
	    f.binary = true;
	else if (!"FP".equals(type))
	    throw new NoSuchECTypeException("unknown field type " + type);
	return f;
    }

    /**
     * Set the field. Fp: m1 is the prime, m2 is null. F2m: m1 is the degree m and m2 the middle
     * exponents of the reduction polynomial, each as 4 big-endian bytes.
     */
    public void setField(byte[] m1, byte[][] m2)
	throws NoSuchECTypeException
    {
	modulus = new BigInteger(1, m1);
	if (!binary)
	    return;
	if (m2 == null)
	    throw new NoSuchECTypeException("normal basis not supported");
	m = modulus.intValue();
	modulus = BigInteger.ONE.setBit(m);
	for (int i = 0; i < m2.length; i++)
	    modulus = modulus.setBit(new BigInteger(1, m2[i]).intValue());
    }

    /** A field element from big-endian bytes. */
    public FF fromBytes(byte[] b)
    {
	if (binary)
	    return new F2mElement(new BigInteger(1, b), m, modulus);
	return new FpElement(new BigInteger(1, b), modulus);
    }

    /** True if the bytes hold a value of the field (Fp: below p; F2m: at most m bits). */
    public boolean isInField(byte[] b)
    {
	BigInteger v = new BigInteger(1, b);
	if (binary)
	    return v.bitLength() <= m;
	return v.compareTo(modulus) < 0;
    }
}
