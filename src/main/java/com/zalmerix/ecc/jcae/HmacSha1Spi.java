/*
 * HMAC SPI whose constructor fixes the hash to SHA-1.
 */
package com.zalmerix.ecc.jcae;

public final class HmacSha1Spi extends HmacSpi
{
  public HmacSha1Spi()
  {
    super("SHA-1");
  }
}
