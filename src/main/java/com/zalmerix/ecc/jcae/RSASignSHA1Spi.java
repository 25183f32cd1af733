package com.zalmerix.ecc.jcae;

/**
 * <p/>
 * PKCS#1 v1.5 signature with SHA-1.
 */
public final class RSASignSHA1Spi extends RSASignCoreSpi
{
  public RSASignSHA1Spi()
  {
    super(false, "SHA-1", 20);
  }
}
