/*
 * Message digest SPI that runs the library's MD5 transform through MD.
 */
package com.zalmerix.ecc.jcae;

public final class MD5Spi extends MD {

  public MD5Spi()
  {
    super("MD5");
  }
}
