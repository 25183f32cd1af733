package com.zalmerix.ecc.spec;

import java.math.BigInteger;
import java.util.Arrays;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.util.Conversion;

/**
 * The parameters of an elliptic curve over a finite field. The field values a, b, gx and gy are
 * kept at the field's byte length and the order without leading zeros, whatever sign bytes or
 * padding the input had. The getters return copies.
 */
public abstract class FFParameterSpec implements ECParams
{
    private byte[] a, b, seed, gx, gy, order;
    private int cofactor, size;
    private String name, oid;

    protected FFParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
			      int cofactor, int size, String name, String oid)
    {
	this.size = size;
	int len = (size + 7) >>> 3;
	this.a = Conversion.extendArray(a, len);
	this.b = Conversion.extendArray(b, len);
	this.seed = seed == null ? null : seed.clone();
	this.gx = Conversion.extendArray(gx, len);
	this.gy = Conversion.extendArray(gy, len);
	this.order = Conversion.extendArray(order, (new BigInteger(1, order).bitLength() + 7) >>> 3);
	this.cofactor = cofactor;
	this.name = name;
	this.oid = oid;
    }

    public int getSize() { return size; }

    public byte[] getA() { return a.clone(); }

    public byte[] getB() { return b.clone(); }

    public byte[] getSeed() { return seed == null ? null : seed.clone(); }

    /** A new PointSpec for the base point. */
    public PointParams getPoint()
    {
	return new PointSpec(gx, gy, this);
    }

    public byte[] getPointOrder() { return order.clone(); }

    public int getCofactor() { return cofactor; }

    /** The curve's name, or null. */
    public String getName() { return name; }

    public String getOID() { return oid; }

    /** Equal curve values; names, OIDs and seeds are not compared. */
    public boolean equals(Object o)
    {
	if (!(o instanceof FFParameterSpec))
	    return false;
	FFParameterSpec p = (FFParameterSpec)o;
	return size == p.size && cofactor == p.cofactor && Arrays.equals(a, p.a)
	    && Arrays.equals(b, p.b) && Arrays.equals(gx, p.gx) && Arrays.equals(gy, p.gy)
	    && Arrays.equals(order, p.order);
    }

    public int hashCode()
    {
	return Arrays.hashCode(order);
    }

    public String toString()
    {
	return "[ Curve = " + (name != null ? name : oid) + " size: " + size + " order: "
	    + new BigInteger(1, order).toString(16) + " cf: " + cofactor + " ]";
    }
}
