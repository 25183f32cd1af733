package com.zalmerix.ecc.jcae;

/**
 * Secret key factory of DESX keys.
 */
public final class DESXSecretKeyFactorySpi extends RawSecretKeyFactorySpi
{
  public DESXSecretKeyFactorySpi()
  {
    super("DESX", javax.security.spec.DESXKeySpec.class, new int[] {24});
  }
}
