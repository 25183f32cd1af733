/*
 * Message digest SPI that runs the library's MD2 transform through MD.
 */
package com.zalmerix.ecc.jcae;

public final class MD2Spi extends MD {

  public MD2Spi()
  {
    super("MD2");
  }
}
