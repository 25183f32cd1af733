/*
 * Generates random AES keys: engineInit picks the size and the random source, and
 * engineGenerateKey fills that many bits with random bytes and wraps them as an AES SecretKeySpec.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES key generator: 128 (default), 192 or 256 bit keys.
 */
public class AESKeyGenSpi extends KeyGeneratorSpi
{
  private SecureRandom random;
  /**
   * Stays 128 unless engineInit(int, SecureRandom) accepts another size; both other init forms
   * reset it to 128.
   */
  private int keySize = 128;

  protected SecretKey engineGenerateKey()
  {
    // keySize/8 bytes, e.g. 192 bits gives 24; with no random given, a new SecureRandom is made
    // for each key.
    byte[] key = new byte[keySize/8];
    (random != null ? random : new SecureRandom()).nextBytes(key);
    return new SecretKeySpec(key, "AES");
  }

  protected void engineInit(int keysize, SecureRandom random)
  {
    if (keysize != 128 && keysize != 192 && keysize != 256)
      throw new InvalidParameterException("Key size must be 128, 192 or 256.");
    this.keySize = keysize;
    this.random = random;
  }

  protected void engineInit(SecureRandom random)
  {
    engineInit(128, random);
  }

  /**
   * The spec is ignored; this behaves like engineInit(random).
   */
  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
  {
    engineInit(128, random);
  }
}
