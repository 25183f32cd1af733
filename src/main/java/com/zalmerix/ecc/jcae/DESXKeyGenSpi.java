package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESX key generator backed by the DESKEYGEN transform: a 24-byte key (DES key and two whitening
 * keys); the size is given as 192 or as the 118 effective bits DESXCipherSpi reports.
 */
public class DESXKeyGenSpi extends KeyGeneratorSpi
{
  private CryptoTransform transform =
    (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "DESKEYGEN");
  private SecureRandom random;

  protected SecretKey engineGenerateKey()
  {
    transform.init(5, new Object[] {"DESX", new boolean[] {true, true}}, random);
    return new SecretKeySpec((byte[])transform.transformToObject(null, 0, 0, true), "DESX");
  }

  protected void engineInit(int keysize, SecureRandom random)
  {
    if (keysize != 192 && keysize != 118)
      throw new IllegalArgumentException("Key length must be 192 for DESX.");
    this.random = random;
  }

  protected void engineInit(SecureRandom random)
  {
    engineInit(192, random);
  }

  /**
   * The spec is ignored; this behaves like engineInit(random).
   */
  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
  {
    engineInit(192, random);
  }
}
