/*
 * Produces random HMAC-MD5 secret keys of keySize/8 bytes, 64 bytes by default. engineInit stores
 * the random source and the size in bits. The overloads taking only a SecureRandom or a parameter
 * spec reset the size to 512 bits.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of JCAE style Key Generation
 */
public class HmacMD5KeyGenSpi extends KeyGeneratorSpi
{
  private SecureRandom random;
  private int keySize = 512;

  protected SecretKey engineGenerateKey()
  {
    // Integer division drops leftover bits: a keysize of 100 gives a 12-byte key.
    byte[] key = new byte[keySize/8];
    // KeyGenerator may call this without init, so random can still be null.
    (random != null ? random : new SecureRandom()).nextBytes(key);
    return new SecretKeySpec(key,"HmacMD5");
  }

  protected void engineInit(int keysize, SecureRandom random)
  {
    this.random = random;
    this.keySize = keysize;
  }

  protected void engineInit(SecureRandom random)
  {
    engineInit(512, random);
  }

  protected void engineInit(AlgorithmParameterSpec algParams,
    SecureRandom random) throws InvalidAlgorithmParameterException
  {
    engineInit(512, random);
  }
}
