package com.zalmerix.ecc.fips;

/**
 * <p/>
 * An object holding secret or key material that can be wiped.
 */
public interface Zeroizeable {
  /**
   * Overwrites the secret material.
   */
  void zeroize() throws FIPSException;

  /**
   * Tells whether zeroize has run.
   */
  boolean isZeroized();

  /**
   * Checks that the secret material is really wiped.
   */
  boolean testZeroizationState();

  /**
   * Tells whether the object may be used after zeroization.
   */
  boolean canReuse();
}
