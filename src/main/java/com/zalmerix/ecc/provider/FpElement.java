/*
 * Holds a value kept in the range 0 to p-1; every operation builds a new element, and the
 * constructor reduces the raw BigInteger result, so the operations never reduce by themselves.
 */
package com.zalmerix.ecc.provider;

import java.math.BigInteger;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.util.Conversion;

/**
 * An element of the prime field Fp.
 */
public final class FpElement extends FF
{
    private final BigInteger v, p;

    public FpElement(BigInteger v, BigInteger p)
    {
	// mod always gives a result in 0 to p-1, even for a negative value, so with p = 7, subtracting
	// 5 from 3 gives 5.
	this.v = v.mod(p);
	this.p = p;
    }

    private BigInteger val(FF b)
    {
	return ((FpElement)b).v;
    }

    public FF zero() { return new FpElement(BigInteger.ZERO, p); }

    public FF one() { return new FpElement(BigInteger.ONE, p); }

    public FF add(FF b) { return new FpElement(v.add(val(b)), p); }

    public FF subtract(FF b) { return new FpElement(v.subtract(val(b)), p); }

    public FF multiply(FF b) { return new FpElement(v.multiply(val(b)), p); }

    public FF square() { return new FpElement(v.multiply(v), p); }

    /**
     * modInverse throws ArithmeticException for zero.
     */
    public FF inverse() { return new FpElement(v.modInverse(p), p); }

    public FF fromBytes(byte[] b) { return new FpElement(new BigInteger(1, b), p); }

    public byte[] toBytes()
    {
	// With a 256-bit p, the length is 32 bytes.
	return Conversion.extendArray(v.toByteArray(), (p.bitLength() + 7) >>> 3);
    }

    public boolean equals(Object o)
    {
	return (o instanceof FpElement) && v.equals(((FpElement)o).v) && p.equals(((FpElement)o).p);
    }

    public int hashCode() { return v.hashCode(); }

    public String toString() { return v.toString(16); }
}
