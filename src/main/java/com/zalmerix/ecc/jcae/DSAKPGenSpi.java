/*
 * Generates DSA key pairs. initialize(int) records a size and clears any stored parameters.
 * generateKeyPair then builds parameters once with generateParameters and keeps them for later
 * pairs. Each pair draws x in 1 to q-1, computes y = g^x mod p, and wraps both values in the key
 * classes of DSAKeyFactorySpi.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.Hash;
import com.zalmerix.ecc.util.Conversion;

import org.bouncycastle.crypto.Digest;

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

/**
 * DSA key pair generator. Keys are made on given DSAParameterSpec parameters (with a 160-bit q)
 * or, after initialize(keysize), on parameters generated per FIPS 186-2 (512 to 1024 bits in
 * steps of 64, default 1024).
 */
public final class DSAKPGenSpi extends KeyPairGeneratorSpi {
  private int keySize = 1024;
  private DSAParameterSpec params;
  private SecureRandom random;

  public void initialize(int keysize, SecureRandom random) {
    // Only multiples of 64 in range pass: 768 is accepted, while 700 fails the remainder test.
    if (keysize < 512 || keysize > 1024 || keysize % 64 != 0) {
      throw new InvalidParameterException("key size must be 512 to 1024 in steps of 64");
    }
    this.keySize = keysize;
    this.params = null;
    this.random = random;
  }

  public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(spec instanceof DSAParameterSpec)) {
      throw new InvalidAlgorithmParameterException("not DSA parameters");
    }
    if (((DSAParameterSpec) spec).getQ().bitLength() != 160) {
      throw new InvalidAlgorithmParameterException("q must be 160 bits");
    }
    this.params = (DSAParameterSpec) spec;
    this.random = random;
  }

  public KeyPair generateKeyPair() {
    if (random == null) {
      random = new SecureRandom();
    }
    if (params == null) {
      // Parameters are cached here, so every later pair reuses the same p, q and g.
      params = generateParameters(keySize, random);
    }
    BigInteger p = params.getP();
    BigInteger q = params.getQ();
    BigInteger g = params.getG();
    BigInteger x;
    do {
      // Draws q.bitLength() random bits and retries on zero or any value not below q.
      x = new BigInteger(q.bitLength(), random);
    } while (x.signum() == 0 || x.compareTo(q) >= 0);
    BigInteger y = g.modPow(x, p);
    return new KeyPair(new DSAKeyFactorySpi._DSAPublicKey(new DSAPublicKeySpec(y, p, q, g)),
                       new DSAKeyFactorySpi._DSAPrivateKey(new DSAPrivateKeySpec(x, p, q, g)));
  }

  /**
   * Generates p of the given size (a multiple of 64), a 160-bit q dividing p - 1 and g of order
   * q, following FIPS 186-2 appendix 2 with SHA-1.
   */
  static DSAParameterSpec generateParameters(int size, SecureRandom random) {
    Digest sha = Hash.createDigest("SHA-1");
    BigInteger two160 = BigInteger.ONE.shiftLeft(160);
    // For size 1024, n = 6 and b = 63. That gives six full 160-bit blocks plus 63 bits of a
    // seventh, 1023 bits before the top bit is set.
    int n = (size - 1) / 160;
    int b = (size - 1) % 160;
    BigInteger p = null;
    BigInteger q;
    do {
      BigInteger seed = new BigInteger(160, random);
      BigInteger u = sha1(sha, seed, two160).xor(sha1(sha, seed.add(BigInteger.ONE), two160));
      // Setting bits 159 and 0 makes q an odd 160-bit number. A composite q restarts the loop with
      // a new seed.
      q = u.setBit(159).setBit(0);
      if (!q.isProbablePrime(80)) {
        continue;
      }
      int offset = 2;
      // Each of up to 4096 attempts moves offset past the n + 1 hash inputs used by the previous
      // one.
      for (int counter = 0; counter < 4096; counter++, offset += n + 1) {
        BigInteger w = BigInteger.ZERO;
        for (int k = 0; k <= n; k++) {
          BigInteger v = sha1(sha, seed.add(BigInteger.valueOf(offset + k)), two160);
          if (k == n) {
            v = v.mod(BigInteger.ONE.shiftLeft(b));
          }
          w = w.add(v.shiftLeft(160 * k));
        }
        BigInteger x = w.setBit(size - 1);
        BigInteger c = x.mod(q.shiftLeft(1));
        // With c = x mod 2q, subtracting c - 1 makes p congruent to 1 mod 2q, so q divides p - 1.
        // A result that falls below size bits is rejected.
        p = x.subtract(c.subtract(BigInteger.ONE));
        if (p.bitLength() == size && p.isProbablePrime(80)) {
          break;
        }
        p = null;
      }
    } while (p == null);
    BigInteger e = p.subtract(BigInteger.ONE).divide(q);
    BigInteger g;
    BigInteger h = BigInteger.valueOf(2);
    // h^((p-1)/q) is 1 or has order q, so h counts up from 2 until it is not 1.
    while ((g = h.modPow(e, p)).equals(BigInteger.ONE)) {
      h = h.add(BigInteger.ONE);
    }
    return new DSAParameterSpec(p, q, g);
  }

  /**
   * SHA-1 of (value mod 2^160) as a 160-bit string, read as an integer.
   */
  private static BigInteger sha1(Digest sha, BigInteger value, BigInteger two160) {
    // Reducing mod 2^160 wraps seed + offset within 160 bits before 20 bytes are hashed.
    sha.update(Conversion.extendArray(value.mod(two160).toByteArray(), 20), 0, 20);
    byte[] out = new byte[20];
    sha.doFinal(out, 0);
    return new BigInteger(1, out);
  }
}
