package com.zalmerix.ecc.interfaces;

/**
 * The parameters of a curve over a binary field.
 */
public interface F2mParams extends ECParams
{
    /**
     * The middle exponents of the reduction polynomial, descending: one for a trinomial, three
     * for a pentanomial, null for a normal basis.
     */
    int[] getBasis();

    /** 0 for a normal basis, 1 for a trinomial, 2 for a pentanomial. */
    int basisType();
}
