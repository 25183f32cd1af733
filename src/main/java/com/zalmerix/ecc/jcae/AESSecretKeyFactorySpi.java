package com.zalmerix.ecc.jcae;

/**
 * Secret key factory of AES keys.
 */
public final class AESSecretKeyFactorySpi extends RawSecretKeyFactorySpi
{
  public AESSecretKeyFactorySpi()
  {
    super("AES", null, new int[] {16, 24, 32});
  }
}
