/*
 * Message digest that only passes "SHA-512" to the MD constructor.
 */
package com.zalmerix.ecc.jcae;

public final class SHA512Spi extends MD {

  public SHA512Spi()
  {
    super("SHA-512");
  }
}
