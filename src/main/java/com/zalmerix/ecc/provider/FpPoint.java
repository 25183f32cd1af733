package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

/**
 * A point on a curve y^2 = x^3 + ax + b over a prime field. The arithmetic is done in
 * projective coordinates by FpProjPoint.
 */
public abstract class FpPoint extends EccPoint
{
    public FpPoint() {}

    public FpPoint(FF x, FF y, ECCurve curve)
    {
	super(x, y, curve);
    }
}
