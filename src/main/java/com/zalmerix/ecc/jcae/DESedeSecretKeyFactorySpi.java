package com.zalmerix.ecc.jcae;

/**
 * Secret key factory of DESede keys.
 */
public final class DESedeSecretKeyFactorySpi extends RawSecretKeyFactorySpi
{
  public DESedeSecretKeyFactorySpi()
  {
    super("DESede", javax.crypto.spec.DESedeKeySpec.class, new int[] {24});
  }
}
