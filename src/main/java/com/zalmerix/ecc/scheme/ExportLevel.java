package com.zalmerix.ecc.scheme;

/**
 * <p/>
 * Export restrictions on key sizes. No limit is configured, so every key size is allowed.
 */
public final class ExportLevel {
  private ExportLevel() {
  }

  /**
   * Tells whether a key of the given size may be used with the algorithm.
   */
  public static boolean isKeySizeAllowed(String algorithm, int keyBits) {
    return true;
  }
}
