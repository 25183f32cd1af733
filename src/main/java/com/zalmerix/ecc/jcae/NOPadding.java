package com.zalmerix.ecc.jcae;

import javax.crypto.IllegalBlockSizeException;

/**
 * Implementation of NO Padding
 */
public class NOPadding extends Padding
{
  public static final String ALGORITHM_NAME = "NoPadding";
  public NOPadding(int blockSize)
  {
    super(ALGORITHM_NAME, blockSize);
  }

  public int pad(byte[] bytes, int offset, int length)
    throws IllegalBlockSizeException
  {
    // The length must be a whole multiple of blockSize, otherwise the call throws. A length of 0 passes.
    if (length % blockSize != 0)
    {
      throw new IllegalBlockSizeException("Invalid block size");
    }
    // No padding bytes are ever added.
    return 0;
  }

  public int padLength(int length)
  {
    return 0;
  }

  public int unpad(byte[] bytes, int offset, int length)
  {
    // Nothing is ever removed on unpad.
    return 0;
  }
}
