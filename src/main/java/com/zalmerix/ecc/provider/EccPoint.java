package com.zalmerix.ecc.provider;

import java.math.BigInteger;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

/**
 * A point on an elliptic curve, with the scalar multiplication shared by all point types.
 * The constructors do not check that the point is on the curve.
 */
public abstract class EccPoint implements ECA
{
    protected FF x, y;
    protected ECCurve curve;
    protected boolean infinite = false;

    public EccPoint() {}

    public EccPoint(FF x, FF y, ECCurve curve)
    {
	setCoordinates(x, y, curve);
    }

    protected void setCoordinates(FF x, FF y, ECCurve curve)
    {
	this.x = x;
	this.y = y;
	this.curve = curve;
    }

    /** Make an affine point of this point's type. */
    protected abstract EccPoint createPoint(FF x, FF y, ECCurve curve);

    /** This point with affine coordinates. */
    protected ECA normalize()
    {
	return this;
    }

    public FF getX() { return x; }

    public FF getY() { return y; }

    public boolean isInfinity() { return infinite; }

    public ECA subtract(ECA p)
    {
	return add(p.negate());
    }

    /**
     * The table for multiply: P, 3P, 5P, 7P, 9P, then their negatives, so index i+5 is -table[i].
     */
    protected ECA[] precompute(ECA p)
    {
	ECA[] table = new ECA[10];
	ECA p2 = p.twice();
	table[0] = p;
	for (int i = 1; i <= 4; i++)
	    table[i] = table[i-1].add(p2);
	for (int i = 0; i <= 4; i++)
	    table[i+5] = table[i].negate();
	return table;
    }

    /**
     * k times this point, left to right over k recoded into signed odd digits +-1 .. +-9
     * separated by zeros.
     */
    public ECA multiply(BigInteger k)
    {
	if (k.signum() < 0)
	    return negate().multiply(k.negate());
	if (infinite || k.signum() == 0)
	    return infinity();
	int[] d = new int[k.bitLength() + 1];
	int n = 0;
	while (k.signum() > 0) {
	    int digit = 0;
	    if (k.testBit(0)) {
		int r = k.intValue() & 31;
		if (r <= 9)
		    digit = r;
		else if (r >= 23)
		    digit = r - 32;
		else
		    digit = ((r & 15) >= 8) ? (r & 15) - 16 : (r & 15);
		k = k.subtract(BigInteger.valueOf(digit));
	    }
	    d[n++] = digit;
	    k = k.shiftRight(1);
	}
	ECA[] table = precompute(this);
	ECA r = infinity();
	for (int i = n - 1; i >= 0; i--) {
	    r = r.twice();
	    if (d[i] > 0)
		r = r.add(table[(d[i] - 1) / 2]);
	    else if (d[i] < 0)
		r = r.add(table[(-d[i] - 1) / 2 + 5]);
	}
	return ((EccPoint)r).normalize();
    }

    public boolean equals(Object o)
    {
	if (!(o instanceof EccPoint))
	    return false;
	EccPoint p = (EccPoint)o;
	if (infinite || p.infinite)
	    return infinite == p.infinite;
	return x.equals(p.x) && y.equals(p.y);
    }

    public int hashCode()
    {
	return infinite ? 0 : x.hashCode();
    }

    public String toString()
    {
	if (infinite)
	    return "(infinity)";
	return "(" + x + ", " + y + ")";
    }
}
