package com.zalmerix.ecc.interfaces;

/**
 * The parameters of a curve over a prime field.
 */
public interface FpParams extends ECParams
{
    /** A copy of the prime. */
    byte[] getPrime();
}
