/*
 * HMAC SPI whose constructor fixes the hash to MD5.
 */
package com.zalmerix.ecc.jcae;

public final class HmacMD5Spi extends HmacSpi
{
  public HmacMD5Spi()
  {
    super("MD5");
  }
}
