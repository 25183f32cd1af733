/*
 * Message digest that only passes "SHA-384" to the MD constructor.
 */
package com.zalmerix.ecc.jcae;

public final class SHA384Spi extends MD {

  public SHA384Spi()
  {
    super("SHA-384");
  }
}
