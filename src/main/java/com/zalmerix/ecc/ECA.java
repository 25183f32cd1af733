package com.zalmerix.ecc;

import java.math.BigInteger;

/**
 * Arithmetic on the points of an elliptic curve.
 */
public interface ECA
{
    ECA add(ECA p);

    ECA subtract(ECA p);

    ECA twice();

    ECA negate();

    /** The point at infinity of this point's curve. */
    ECA infinity();

    boolean isInfinity();

    /** k times this point. */
    ECA multiply(BigInteger k);

    /** The affine x coordinate; not defined for the point at infinity. */
    FF getX();

    /** The affine y coordinate; not defined for the point at infinity. */
    FF getY();
}
