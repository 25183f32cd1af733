package com.zalmerix.ecc.jcae;

/**
 * <p/>
 * Raw RSA over the zero-padded SHA-1 digest.
 */
public final class RawRSASignSHA1Spi extends RSASignCoreSpi
{
  public RawRSASignSHA1Spi()
  {
    super(true, "SHA-1", 20);
  }
}
