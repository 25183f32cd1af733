/*
 * Passes the name SHA-1 to the MD base constructor.
 */
package com.zalmerix.ecc.jcae;

public final class SHA1Spi extends MD {

  public SHA1Spi()
  {
    super("SHA-1");
  }
}
