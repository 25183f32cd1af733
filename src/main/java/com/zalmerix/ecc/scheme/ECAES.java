package com.zalmerix.ecc.scheme;

/**
 * <p/>
 * The ECAES mode of the ECC cipher. Nothing in the code tells it apart from ECIES, so it runs the
 * same scheme under its own name.
 */
public class ECAES extends ECIES {
  public ECAES() {
    super("ECAES");
  }
}
