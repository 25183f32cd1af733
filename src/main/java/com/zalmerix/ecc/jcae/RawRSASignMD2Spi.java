package com.zalmerix.ecc.jcae;

/**
 * <p/>
 * Raw RSA over the zero-padded MD2 digest.
 */
public final class RawRSASignMD2Spi extends RSASignCoreSpi
{
  public RawRSASignMD2Spi()
  {
    super(true, "MD2", 16);
  }
}
