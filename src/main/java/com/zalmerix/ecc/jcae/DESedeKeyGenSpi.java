/*
 * Generates DESede keys. Each call runs the DESKEYGEN transform for a fresh key, and for 112-bit
 * keys the third part is overwritten with the first before the bytes are wrapped as a DESede
 * SecretKeySpec.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede key generator backed by the DESKEYGEN transform: 168 bits (three keys, default) or
 * 112 bits (the third key equals the first).
 */
public class DESedeKeyGenSpi extends KeyGeneratorSpi
{
  private CryptoTransform transform =
    (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "DESKEYGEN");
  private SecureRandom random;
  /**
   * Only 112 or 168 once set; engineInit(SecureRandom) and the spec form reset it to 168.
   */
  private int keySize = 168;

  protected SecretKey engineGenerateKey()
  {
    transform.init(5, new Object[] {"DESede", new boolean[] {true, true}}, random);
    byte[] key = (byte[])transform.transformToObject(null, 0, 0, true);
    // Copies bytes 0..7 over bytes 16..23, so a 24-byte key K1 K2 K3 becomes K1 K2 K1; this relies
    // on the transform returning at least 24 bytes.
    if (keySize == 112)
      System.arraycopy(key, 0, key, 16, 8);
    return new SecretKeySpec(key, "DESede");
  }

  protected void engineInit(int keysize, SecureRandom random)
  {
    if (keysize != 112 && keysize != 168)
      throw new IllegalArgumentException("Key length must be 112 or 168 for DESede.");
    this.keySize = keysize;
    this.random = random;
  }

  protected void engineInit(SecureRandom random)
  {
    engineInit(168, random);
  }

  /**
   * The spec is ignored; this behaves like engineInit(random).
   */
  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
  {
    engineInit(168, random);
  }
}
