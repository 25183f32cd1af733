package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;

import java.math.BigInteger;

/**
 * X9.42 Diffie-Hellman domain parameters of a key: p, g, the subgroup order q (whose bit length
 * is the private value length), the cofactor j and the validation seed and counter (seed null and
 * counter -1 when absent).
 */
class X942KeyParams extends DHKeyParams {
  private BigInteger q;
  private BigInteger j;
  private BigInteger seed;
  private int counter;

  X942KeyParams(BigInteger p, BigInteger g, BigInteger q, BigInteger j, BigInteger seed,
                int counter) {
    super(p, g, q.bitLength());
    this.q = q;
    this.j = j;
    this.seed = seed;
    this.counter = counter;
  }

  BigInteger getQ() {
    return q;
  }

  BigInteger getJ() {
    return j;
  }

  BigInteger getSeed() {
    return seed;
  }

  int getCounter() {
    return counter;
  }

  public void zeroize() throws FIPSException {
    super.zeroize();
    q = BigInteger.ZERO;
    j = null;
    seed = null;
  }
}
