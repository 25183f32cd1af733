package com.zalmerix.ecc;

/**
 * An element of a finite field (a prime field Fp or a binary field F2m). Elements are immutable:
 * every operation returns a new element of the same field.
 */
public abstract class FF
{
    /** The zero element of this element's field. */
    public abstract FF zero();

    /** The unit element of this element's field. */
    public abstract FF one();

    public abstract FF add(FF b);

    public abstract FF subtract(FF b);

    public abstract FF multiply(FF b);

    public abstract FF square();

    /**
     * The multiplicative inverse.
     * @exception ArithmeticException for the zero element.
     */
    public abstract FF inverse();

    /**
     * A new element of the same field from big-endian bytes (any length, leading zeros allowed).
     */
    public abstract FF fromBytes(byte[] b);

    /**
     * This element as a fresh big-endian array of ceil(field bits / 8) bytes.
     */
    public abstract byte[] toBytes();
}
