package com.zalmerix.ecc.jcae;

/**
 * <p/>
 * PKCS#1 v1.5 signature with MD2.
 */
public final class RSASignMD2Spi extends RSASignCoreSpi
{
  public RSASignMD2Spi()
  {
    super(false, "MD2", 16);
  }
}
