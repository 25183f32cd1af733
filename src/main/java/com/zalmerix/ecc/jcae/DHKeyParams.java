/*
 * Stores Diffie-Hellman values p and g and a private value length l. zeroize overwrites all three
 * and sets the flag that both isZeroized and testZeroizationState return.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;

import java.math.BigInteger;

/**
 * The Diffie-Hellman domain parameters a key holds: prime p, base g and private value length l
 * (0 when not given).
 */
class DHKeyParams implements Zeroizeable {
  private BigInteger p;
  private BigInteger g;
  private int l;
  private boolean zeroized = false;

  DHKeyParams(BigInteger p, BigInteger g, int l) {
    this.p = p;
    this.g = g;
    this.l = l;
  }

  DHKeyParams(BigInteger p, BigInteger g) {
    this(p, g, 0);
  }

  BigInteger getP() {
    return p;
  }

  BigInteger getG() {
    return g;
  }

  int getL() {
    return l;
  }

  public String toString() {
    // p and g print in hexadecimal and l in decimal, so p = 23, g = 5, l = 0 gives [ P: 17 G: 5 L:
    // 0 ].
    return "[ P: " + p.toString(16) + " G: " + g.toString(16) + " L: " + l + " ]";
  }

  public boolean isZeroized() {
    return zeroized;
  }

  public boolean testZeroizationState() {
    return zeroized;
  }

  public boolean canReuse() {
    return false;
  }

  public void zeroize() throws FIPSException {
    p = BigInteger.ZERO;
    g = BigInteger.ZERO;
    l = 0;
    zeroized = true;
  }
}
