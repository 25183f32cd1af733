package com.zalmerix.ecc.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHPrivateKeySpec;

/**
 * An X9.42 Diffie-Hellman private key: the value and p, g of DHPrivateKeySpec, plus the subgroup
 * order q, the cofactor j and the validation seed and counter (seed null and counter -1 when
 * absent).
 */
public class X942PrivateKeySpec extends DHPrivateKeySpec {
  private BigInteger q;
  private BigInteger j;
  private BigInteger seed;
  private int counter;

  public X942PrivateKeySpec(BigInteger x, BigInteger p, BigInteger g, BigInteger q, BigInteger j,
                           BigInteger seed, int counter) {
    super(x, p, g);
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
