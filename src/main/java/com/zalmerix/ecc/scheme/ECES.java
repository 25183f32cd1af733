package com.zalmerix.ecc.scheme;

/**
 * <p/>
 * The ECES mode of the ECC cipher. Nothing in the code tells it apart from ECIES, so it runs the
 * same scheme under its own name.
 */
public class ECES extends ECIES {
  public ECES() {
    super("ECES");
  }
}
