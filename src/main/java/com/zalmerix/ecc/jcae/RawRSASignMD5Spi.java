package com.zalmerix.ecc.jcae;

/**
 * <p/>
 * Raw RSA over the zero-padded MD5 digest.
 */
public final class RawRSASignMD5Spi extends RSASignCoreSpi
{
  public RawRSASignMD5Spi()
  {
    super(true, "MD5", 16);
  }
}
