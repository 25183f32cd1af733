package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;

/**
 * Point on a prime-field curve in Jacobian projective coordinates: (X,Y,Z) stands for the affine
 * point (X/Z^2, Y/Z^3), and Z = 0 marks the point at infinity. Keeping Z lets add and twice work
 * without a field inversion per operation.
 */
public class FpProjPoint extends com.zalmerix.ecc.provider.FpPoint
{

    /**
     * The Z-coordinate of the point in projective coordinates.
     */
    protected FF z;

    /**
     * True when Z is one, i.e. the point is held in affine form.
     */
    protected boolean normalized = false;

    /**
     * Construct FpPoint on an elliptic curve without the
     * associated (X,Y) coordinates. Use with caution.
     *
     */
    public FpProjPoint() {}

    /**
     * Construct FpPoint on an elliptic curve with
     * specified (X,Y) coordinates.
     *
     * @param x the FF with the X-coordinate.
     * @param y the FF with the Y-coordinate.
     * @param curve the FpCurve
     */
    public FpProjPoint(FF x, FF y, ECCurve curve) {
	// Affine input, so Z is one and add and twice can take their cheaper normalized branches.
	setCoordinates(x, y, curve);
	z = x.one();
	normalized = true;
    }

    /**
     *  Construct FpPoint on an elliptic curve with
     * specified coordinates.
     *
     * @param x the FF with the X-coordinate.
     * @param y the FF with the Y-coordinate.
     * @param z the FF with the Z-coordinate.
     * @param curve the FpCurve
     */
    public FpProjPoint(FF x, FF y, FF z, ECCurve curve) {
	super(x, y, curve);
	this.z = z;
	// A zero Z makes the point infinite whatever X and Y hold, and a Z of one marks it as affine.
	if (this.z.equals(z.zero()))
	    infinite = true;
	if (this.z.equals(z.one()))
	    normalized = true;
    }

    /**
     * Points made through this hook are always affine, with Z set to one.
     */
    protected EccPoint createPoint(FF x, FF y, ECCurve curve) {
        return new FpProjPoint(x, y, curve);
    }

    /**
     * The ClassCastException is caught by equals, which then reports false for other point types.
     */
    protected FpProjPoint toProjPoint(Object o) {
	if (o instanceof FpProjPoint)
	    return (FpProjPoint)o;
	else throw new ClassCastException();
    }

    /**
     * Generate the infinity point, written as (0:0:0).
     *
     * @return FpProjPoint holding the infinity point.
     */
    public ECA infinity() {
	FF value = x.zero();
	return new FpProjPoint(value, value, value, curve);
    }

    /**
     * Return the X-coordinate of the point. If point is expressed
     * in projective representation, normalize it first.
     *
     * @return the FF with the X-coordinate.
     */
    public FF getX() {
	// Each call on a non-normalized point performs a field inversion; the normalized result is not
	// stored back.
	if (!normalized) return normalize().getX();
	else return x;
    }


    /**
     * Return the Y-coordinate of the point. If point is expressed
     * in projective representation, normalize it first.
     *
     * @return the FF with the Y-coordinate.
     */
    public FF getY() {
	if (!normalized) return normalize().getY();
	else return y;
    }

    /**
     * Compare this point with another to determine equality of value.
     * Two projective points are equal if they map to the same
     * affine coordinates.
     *
     * @param o the object to compare.
     * @return true if two ecc points are equal in value.
     */
    public boolean equals(Object o) {
	try {
	    FpProjPoint f = toProjPoint(o);
	    if (infinite != f.infinite) return false;
	    // When both points are affine, the inherited comparison of X and Y applies directly.
	    if (normalized & f.normalized) return super.equals(o);
	    // Cross-multiplied test X1*Z2^2 == X2*Z1^2, then Y1*Z2^3 == Y2*Z1^3. This matches affine
	    // equality without any inversion.
	    FF W = z.square();
	    FF I = f.z.square();
	    boolean result = (x.multiply(I).equals(f.x.multiply(W)));
	    if (result)
		result = (y.multiply(I.multiply(f.z)).equals(f.y.multiply(W.multiply
												(z))));
	    return result;
	} catch (ClassCastException e) {return false; }
    }

    /**
     * Hash of the affine X, so that points equal in different projective forms hash alike.
     */
    public int hashCode() {
	return infinite ? 0 : getX().hashCode();
    }

    /**
     * Returns the String representation of this point.
     *
     * @return ECC point in textual form.
     */
    public java.lang.String toString() {
	if (!normalized) return normalize().toString();
	else return super.toString();
    }

    /**
     * Normalize this point, i.e. return it with Z equal to one.
     *
     * For projective coordinates, the point (X,Y,Z) represents the
     * affine point (X/Z^2,Y/Z^3).
     *
     * @return an ECA in affine coordinates.
     */
    protected ECA normalize() {
	// (0:0:0) has no affine form, so infinity is returned as (0:0:0) marked normalized, which
	// getX, getY and toString then take as it is.
	if (infinite) { FpProjPoint p = (FpProjPoint)infinity(); p.normalized = true; return p; }
	if (normalized) return this;

	// One inversion W = 1/Z gives x = X*W^2 and y = Y*W^3.
	FF W = z.inverse();
	FF I = W.square();
	return new FpProjPoint(x.multiply(I), y.multiply(W.multiply(I)), curve);
    }

    /**
     * Precompute the group elements used for point multiplication.
     * The method computes P, 3P, 5P, 7P, 9P in affine form, followed
     * by their negatives.
     *
     * @return ECA [], the 10 precomputed points.
     */
    protected ECA [] precompute(ECA p) {
	// Layout: 0..4 hold P, 3P, 5P, 7P, 9P, and 5..9 hold their negatives in the same order, so
	// index i+5 is always -table[i].
	ECA [] table = new ECA[10];
	ECA p2 = p.twice();
	table[0] = p;
	table[1] = p.add(p2);
	table[2] = table[1].add(p2);
	table[3] = table[2].add(p2);
	table[4] = table[3].add(p2);

	// The Z values of the five points, used for the normalizing constants.
	FF z0 = ((FpProjPoint)table[0]).z;
	FF z1 = ((FpProjPoint)table[1]).z;
	FF z2 = ((FpProjPoint)table[2]).z;
	FF z3 = ((FpProjPoint)table[3]).z;
	FF z4 = ((FpProjPoint)table[4]).z;
	// Shared partial products of the five Z values: r000 = z0*z1, r00 = z2*z3, r0 = z2*z3*z4. A
	// single inversion of z0*z1*z2*z3*z4 then serves all five points instead of five inversions.
	FF r000 = z0.multiply(z1);
	FF r00 = z2.multiply(z3);
	FF r0 = r00.multiply(z4);
	FF Z0 = r000.multiply(r0).inverse();
	FF Z1 = null;

	// Normalize points by multiplying in a common factor.
	for (int i=0; i <= 4; i++) {
	    switch (i) {
	    // Z1 becomes the product of the other four Z values, so Z0*Z1 is the inverse of table[i]'s
	    // Z. For i = 0 it is z1*z2*z3*z4.
	    case 0: Z1 = z1.multiply(r0); break;
	    case 1: Z1 = z0.multiply(r0); break;
	    case 2: Z1 = r000.multiply(z3).multiply(z4); break;
	    case 3: Z1 = r000.multiply(z2).multiply(z4); break;
	    case 4: Z1 = r000.multiply(r00);
	    }
	    FF Z = Z0.multiply(Z1);
	    FF Z_ = Z.square();
	    // The raw fields are scaled by Z^2 and Z^3 as in normalize; getX would trigger a separate
	    // inversion.
	    FF x = ((EccPoint)table[i]).x.multiply(Z_);
	    FF y = ((EccPoint)table[i]).y.multiply(Z_.multiply(Z));
	    table[i] = new FpProjPoint(x, y, curve);
	    // Compute the negative of each point also.
	    table[i+5] = table[i].negate();
	}
	return table;
    }

    /**
     * Negate this point.
     *
     * @return an ECA holding the negative of this point.
     */
    public ECA negate() {
	// Y carries a factor of Z^3, so negating Y alone negates the affine y; Z is kept and the
	// representation stays the same.
	return new FpProjPoint(x, x.zero().subtract(y), z, curve);
    }

    /**
     * Add a point in projective coordinates to this point.
     *
     * @param q the ECA to add to this point.
     * @return an ECA holding the sum.
     */
    public ECA add(ECA q) {
	FpProjPoint p = toProjPoint(q);
	// Infinity is the identity, so the other operand is returned unchanged.
	if (infinite) return p;
	if (p.infinite) return this;

	FF F = x.zero();
	FF U_, S_;

	// U_ = X1*Z2^2 and S_ = Y1*Z2^3 bring this point to the other's scale. When the other point
	// has Z = 1, these products are skipped.
	if (!p.normalized) {
	    FF I = p.z.square(); // Z2^2
	    U_ = x.multiply(I); // U_ = X1 * Z2^2
	    FF ZBUFF2 = I.multiply(p.z); // Z2^3
	    S_ = y.multiply(ZBUFF2); // S_ = Y1 * Z2^3
	} else {
	    U_ = x;
	    S_ = y;
	}

	FF U, S;
	if (!normalized) {
	    FF W = z.square(); // Z1^2
	    U = p.x.multiply(W);  // U = X2 * Z1^2
	    FF ZBUFF2 = z.multiply(W); // Z1^3
	    S = p.y.multiply(ZBUFF2);  // S = Y2 * Z1^3
	} else {
	    U = p.x;
	    S = p.y;
	}

	// If both differences are zero, the points are equal and the chord formula would divide by
	// zero, so doubling is used instead. If only U is zero, the points are negatives of each other
	// and the sum is infinity.
	U = U.subtract(U_);
	S = S.subtract(S_);
	if (U.equals(F))
	    if (S.equals(F))
		// Like-points require point doubling.
		return twice();
	    else return infinity();

	// Z3 = Z1*Z2*U, leaving out any Z factor that is one.
	FF Z = U;
	if (!p.normalized) Z = Z.multiply(p.z);
	if (!normalized) Z = z.multiply(Z); // Z3 = Z1 * Z2 * U

	FF IB = U.square(); // U^2
	FF UIB = U_.multiply(IB); // U_ * U^2
	FF XBUFF = U.multiply(IB); // U^3
	FF X3 = S.square().subtract(XBUFF).subtract(UIB.add(UIB)); // S^2 - U^3 - 2 U_ U^2
	FF SXBUFF = XBUFF.multiply(S_); // S_ * U^3
	FF Y3 = UIB.subtract(X3).multiply(S).subtract(SXBUFF); // S (U_ U^2 - X3) - S_ U^3
	return new FpProjPoint(X3, Y3, Z, curve);
    }

    /**
     * Subtract another point from this point.
     *
     * @param  p the ECA to subtract from this point.
     * @return an ECA holding the result.
     */
    public ECA subtract(ECA p) {
	return add(p.negate());
    }

    /**
     * Double this point in projective coordinates.
     *
     * @return an ECA holding the doubled point.
     */
    public ECA twice() {
	// Doubling infinity gives infinity.
	if (infinite) return this;

	// a is scaled by Z^4 so that N = 3X^2 + aZ^4; when Z is one, the scaling is skipped.
	FF curveA = curve.a();
	if (!normalized) {
	    FF W = z.square();
	    curveA = curveA.multiply(W.square()); // aZ^4
	}
	FF M = curveA;
	FF XBUFF = x.square();
	M = M.add(XBUFF);
	M = M.add(XBUFF);
	FF N = M.add(XBUFF); // N = aZ^4 + 3X^2
	FF T;
	if (!normalized) {
	    T = y.multiply(z);
	    T = T.add(T); // T = Z3 = 2YZ
	} else {
	    T = y.add(y); // T = Z3 = 2Y
	}

	FF I = y.square(); // Y^2
	FF XBUFF2 = x.multiply(I);
	XBUFF2 = XBUFF2.add(XBUFF2); // XBUFF2 = 2XY^2
	XBUFF2 = XBUFF2.add(XBUFF2); // XBUFF2 = 4XY^2
	FF X3 = N.square().subtract(XBUFF2).subtract(XBUFF2); // X3 = N^2 - 8XY^2
	FF Y3 = XBUFF2.subtract(X3).multiply(N);
	FF Y4 = I.square();
	Y4 = Y4.add(Y4);
	Y4 = Y4.add(Y4); // 4Y^4
	Y3 = Y3.subtract(Y4.add(Y4)); // Y3 = N(4XY^2 - X3) - 8Y^4
	// Z3 = 2YZ. When Y is zero, Z3 is zero and the constructor marks the result infinite.
	return new FpProjPoint(X3, Y3, T, curve);
    }

}
