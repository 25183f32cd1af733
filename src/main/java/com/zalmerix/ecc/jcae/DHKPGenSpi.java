package com.zalmerix.ecc.jcae;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Diffie-Hellman key pair generator. Keys are made on given DHParameterSpec parameters (x of l
 * bits when l is given, else 1 < x < p - 1) or, after initialize(keysize), on parameters
 * generated as for DSA (a prime p of keysize bits, a multiple of 64 from 512, default 1024, and
 * g of a 160-bit prime order q, x below q).
 */
public final class DHKPGenSpi extends KeyPairGeneratorSpi {
  private int keySize = 1024;
  private DHParameterSpec params;
  private SecureRandom random;

  public void initialize(int keysize, SecureRandom random) {
    if (keysize < 512 || keysize % 64 != 0) {
      throw new InvalidParameterException("key size must be a multiple of 64 from 512");
    }
    this.keySize = keysize;
    this.params = null;
    this.random = random;
  }

  public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(spec instanceof DHParameterSpec)) {
      throw new InvalidAlgorithmParameterException("not DH parameters");
    }
    this.params = (DHParameterSpec) spec;
    this.random = random;
  }

  public KeyPair generateKeyPair() {
    if (random == null) {
      random = new SecureRandom();
    }
    BigInteger x;
    if (params == null) {
      DSAParameterSpec dsa = DSAKPGenSpi.generateParameters(keySize, random);
      BigInteger p = dsa.getP();
      BigInteger q = dsa.getQ();
      BigInteger g = dsa.getG();
      do {
        x = new BigInteger(q.bitLength(), random);
      } while (x.signum() == 0 || x.compareTo(q) >= 0);
      return new KeyPair(new DHPublicKeyImpl(new DSAPublicKeySpec(g.modPow(x, p), p, q, g)),
                         new DHPrivateKeyImpl(new DSAPrivateKeySpec(x, p, q, g)));
    }
    BigInteger p = params.getP();
    BigInteger g = params.getG();
    int l = params.getL();
    do {
      x = (l > 0) ? new BigInteger(l, random).setBit(l - 1)
                  : new BigInteger(p.bitLength() - 1, random);
    } while (x.compareTo(BigInteger.ONE) <= 0 || x.compareTo(p.subtract(BigInteger.ONE)) >= 0);
    return new KeyPair(new DHPublicKeyImpl(new DHPublicKeySpec(g.modPow(x, p), p, g)),
                       new DHPrivateKeyImpl(new DHPrivateKeySpec(x, p, g)));
  }
}
