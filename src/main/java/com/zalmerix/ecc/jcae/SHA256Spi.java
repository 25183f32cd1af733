/*
 * Message digest that only passes "SHA-256" to the MD constructor.
 */
package com.zalmerix.ecc.jcae;

public final class SHA256Spi extends MD {

  public SHA256Spi()
  {
    super("SHA-256");
  }
}
