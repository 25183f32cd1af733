package com.zalmerix.ecc.jcae;

/**
 * Secret key factory of DES keys.
 */
public final class DESSecretKeyFactorySpi extends RawSecretKeyFactorySpi
{
  public DESSecretKeyFactorySpi()
  {
    super("DES", javax.crypto.spec.DESKeySpec.class, new int[] {8});
  }
}
