package com.zalmerix.ecc.jcae;

/**
 * <p/>
 * PKCS#1 v1.5 signature with MD5.
 */
public final class RSASignMD5Spi extends RSASignCoreSpi
{
  public RSASignMD5Spi()
  {
    super(false, "MD5", 16);
  }
}
