package com.zalmerix.ecc.spec;

import java.util.Arrays;

import com.zalmerix.ecc.interfaces.F2mParams;

/**
 * The parameters of a curve y^2 + xy = x^3 + ax^2 + b over the binary field F2m with a
 * trinomial or pentanomial basis.
 */
public class F2mParameterSpec extends FFParameterSpec implements F2mParams
{
    private int[] basis;

    /**
     * @param degree m, the field size in bits.
     * @param basis the middle exponents of the reduction polynomial, or null for a normal basis.
     */
    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order,
			    int cofactor, int degree, int[] basis, String name, String oid)
    {
	super(a, b, seed, gx, gy, order, cofactor, degree, name, oid);
	if (basis != null && basis.length != 1 && basis.length != 3)
	    throw new IllegalArgumentException("basis not recognized");
	this.basis = basis == null ? null : basis.clone();
    }

    public int[] getBasis() { return basis == null ? null : basis.clone(); }

    public int basisType()
    {
	if (basis == null)
	    return 0;
	return basis.length == 1 ? 1 : 2;
    }

    public boolean equals(Object o)
    {
	return (o instanceof F2mParameterSpec) && super.equals(o) && Arrays.equals(basis, ((F2mParameterSpec)o).basis);
    }
}
