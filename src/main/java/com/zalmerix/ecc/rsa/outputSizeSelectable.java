package com.zalmerix.ecc.rsa;

/**
 * <p/>
 * An encoding whose largest input depends on the size of its output.
 */
public interface outputSizeSelectable {
  /**
   * Returns the largest input length for the given output length.
   */
  int maxIn(int outLength);
}
