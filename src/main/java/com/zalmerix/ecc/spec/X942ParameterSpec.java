package com.zalmerix.ecc.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * ANSI X9.42 Diffie-Hellman domain parameters: p, g and the private value length of
 * DHParameterSpec, plus the subgroup order q, the cofactor j and the validation seed and
 * counter (seed null and counter -1 when absent).
 */
public class X942ParameterSpec extends DHParameterSpec {
  private BigInteger q;
  private BigInteger j;
  private BigInteger seed;
  private int counter;

  public X942ParameterSpec(BigInteger p, BigInteger g, BigInteger q, BigInteger j,
                           BigInteger seed, int counter, int l) {
    super(p, g, l);
    this.q = q;
    this.j = j;
    this.seed = seed;
    this.counter = counter;
  }

  public BigInteger getQ() {
    return q;
  }

  public BigInteger getJ() {
    return j;
  }

  public BigInteger getSeed() {
    return seed;
  }

  public int getCounter() {
    return counter;
  }
}
