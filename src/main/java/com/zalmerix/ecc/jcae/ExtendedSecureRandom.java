package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.util.DRBG;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * <p/>
 * A SecureRandom whose engine may also be a deterministic random bit generator (SP 800-90).
 */
public class ExtendedSecureRandom extends SecureRandom {
  protected ExtendedSecureRandom(ExtendedSecureRandomSpi spi, Provider provider) {
    super(spi, provider);
  }

  /**
   * SecureRandom engine with the DRBG operations: instantiate with a seeding source, nonce and
   * personalization string, generate with additional input, and reseed.
   */
  public static abstract class ExtendedSecureRandomSpi extends SecureRandomSpi {
    protected abstract void initDrbg(boolean predictionResistance, DRBG.SeedingSource source,
        byte[] nonce, byte[] personalization);

    protected abstract void nextBytesDrbg(byte[] buffer, byte[] additionalInput);

    /**
     * Reseeds; a null additional input reseeds without extra input.
     */
    protected abstract void reseedDrbg(byte[] additionalInput);
  }
}
