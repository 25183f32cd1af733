package com.zalmerix.ecc.provider;

import java.math.BigInteger;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.util.Conversion;

/**
 * An element of the binary field F2m in a polynomial basis: bit i of the value is the
 * coefficient of x^i, reduced by a trinomial or pentanomial of degree m.
 */
public final class F2mElement extends FF
{
    private final BigInteger v, poly;
    private final int m;

    /**
     * @param poly the reduction polynomial, bit m set.
     */
    public F2mElement(BigInteger v, int m, BigInteger poly)
    {
	this.m = m;
	this.poly = poly;
	// Clear bits from the top down, so any value lands below degree m.
	for (int i = v.bitLength() - 1; i >= m; i--)
	    if (v.testBit(i))
		v = v.xor(poly.shiftLeft(i - m));
	this.v = v;
    }

    private F2mElement make(BigInteger w)
    {
	return new F2mElement(w, m, poly);
    }

    public FF zero() { return make(BigInteger.ZERO); }

    public FF one() { return make(BigInteger.ONE); }

    public FF add(FF b) { return make(v.xor(((F2mElement)b).v)); }

    public FF subtract(FF b) { return add(b); }

    public FF multiply(FF b)
    {
	BigInteger w = ((F2mElement)b).v;
	BigInteger r = BigInteger.ZERO;
	// Horner from the top bit of w, reducing after each shift so r stays below degree m.
	for (int i = w.bitLength() - 1; i >= 0; i--) {
	    r = r.shiftLeft(1);
	    if (r.testBit(m))
		r = r.xor(poly);
	    if (w.testBit(i))
		r = r.xor(v);
	}
	return make(r);
    }

    public FF square() { return multiply(this); }

    /**
     * Inverse by the extended Euclidean algorithm on polynomials over GF(2).
     */
    public FF inverse()
    {
	if (v.signum() == 0)
	    throw new ArithmeticException("zero has no inverse");
	BigInteger u = v, w = poly, g1 = BigInteger.ONE, g2 = BigInteger.ZERO;
	while (!u.equals(BigInteger.ONE)) {
	    int j = u.bitLength() - w.bitLength();
	    if (j < 0) {
		BigInteger t = u; u = w; w = t;
		t = g1; g1 = g2; g2 = t;
		j = -j;
	    }
	    u = u.xor(w.shiftLeft(j));
	    g1 = g1.xor(g2.shiftLeft(j));
	}
	return make(g1);
    }

    public FF fromBytes(byte[] b) { return make(new BigInteger(1, b)); }

    public byte[] toBytes()
    {
	return Conversion.extendArray(v.toByteArray(), (m + 7) >>> 3);
    }

    public boolean equals(Object o)
    {
	return (o instanceof F2mElement) && v.equals(((F2mElement)o).v) && poly.equals(((F2mElement)o).poly);
    }

    public int hashCode() { return v.hashCode(); }

    public String toString() { return v.toString(16); }
}
