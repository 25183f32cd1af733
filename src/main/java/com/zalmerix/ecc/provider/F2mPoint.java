package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

/**
 * A point in affine coordinates on a curve y^2 + xy = x^3 + ax^2 + b over a binary field.
 */
public class F2mPoint extends EccPoint
{
    public F2mPoint(FF x, FF y, ECCurve curve)
    {
	super(x, y, curve);
    }

    protected EccPoint createPoint(FF x, FF y, ECCurve curve)
    {
	return new F2mPoint(x, y, curve);
    }

    public ECA infinity()
    {
	FF zero = x.zero();
	F2mPoint p = new F2mPoint(zero, zero, curve);
	p.infinite = true;
	return p;
    }

    /** -(x, y) = (x, x + y). */
    public ECA negate()
    {
	if (infinite)
	    return this;
	return new F2mPoint(x, x.add(y), curve);
    }

    public ECA add(ECA q)
    {
	F2mPoint p = (F2mPoint)q;
	if (infinite)
	    return p;
	if (p.infinite)
	    return this;
	FF dx = x.add(p.x);
	// Equal x: the same point (double it) or its negative (sum is infinity).
	if (dx.equals(x.zero()))
	    return y.equals(p.y) ? twice() : infinity();
	FF l = y.add(p.y).multiply(dx.inverse());
	FF x3 = l.square().add(l).add(dx).add(curve.a());
	FF y3 = l.multiply(x.add(x3)).add(x3).add(y);
	return new F2mPoint(x3, y3, curve);
    }

    public ECA twice()
    {
	if (infinite || x.equals(x.zero()))
	    return infinity();
	FF l = x.add(y.multiply(x.inverse()));
	FF x3 = l.square().add(l).add(curve.a());
	FF y3 = x.square().add(l.add(l.one()).multiply(x3));
	return new F2mPoint(x3, y3, curve);
    }
}
