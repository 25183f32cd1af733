package com.zalmerix.ecc;

/**
 * The coefficients a and b of an elliptic curve: y^2 = x^3 + ax + b over Fp, or
 * y^2 + xy = x^3 + ax^2 + b over F2m.
 */
public class ECCurve
{
    private FF a, b;

    public ECCurve(FF a, FF b)
    {
	this.a = a;
	this.b = b;
    }

    public FF a()
    {
	return a;
    }

    public FF b()
    {
	return b;
    }
}
