package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

/**
 * NoHash class is a transform that does not perform any hash on
 * a byte array. This is to be used carefully!!! It can be used with
 * a transform like EMSA_NoHash where the hash of the byte array
 * is passed to the transform directly.
 */
public class NoHash extends CryptoTransform {

  /**
   * Digest length fixed at init; every non-null input must be exactly this long.
   */
  int length = 0;
  byte[] buffer = null;


  /**
   *  Constructor.
   */
  public NoHash() {
    super("NoHash");
  }

  /**
   *  Reset to allow further usage.
   */
  public void reset() {
    super.reset();
    // Restores the default name, since init replaces it with the given name.
    algorithmName = "NoHash";
    // reset the buffer
    length = 0;
    // Wipes the stored bytes but keeps the array, so a later init with the same length can reuse
    // it.
    if (buffer != null) {
      for (int i=0; i<buffer.length; i++)
        buffer[i] = 0;
    }
  }

  /**
   * Initialize this transform with respect to a mode and parameters.
   *
   * @param mode the mode of operation. It must be 5.
   * @param params the parameters for this init method. The first parameter
   *        is the string for the "hash". It means here simply the name.
   *        The second parameter is the length as an Integer. This length
   *        is validated in transform.
   * @param random this parameter is not used.
   * @exception IllegalArgumentException thrown in case of incorrect params.
   */
  public void init(int mode, Object[] params, Random random)
               throws IllegalArgumentException {
    reset();
    super.init(mode, params, random);
    if (mode != 5 || params == null
         || params.length < 2) {
      throw new IllegalArgumentException("wrong params.");
    }
    String name = (String)params[0];
    // getAlgorithm then reports the given name rather than NoHash.
    algorithmName = new String(name);
    // params[1] must be an Integer; any entries beyond it are ignored.
    length = ((Integer)params[1]).intValue();
    if (buffer == null || buffer.length != length) {
      buffer = new byte[length];
    }
  }

  /**
   * Perform a transformation of an input byte array using the current
   * settings of this CryptoTransform. The input is stored unchanged and
   * copied out on the final block.
   *
   * @param inBuf byte array to be transformed, or null.
   * @param inOffset the offest in the input byte array to start the transform.
   * @param inLength the length of the data to be transformed.
   * @param outBuf the byte array where the data will be copied.
   * @param outOffset the offset in the output array where the data will be copied.
   * @param finalBlock is this block the final block to transform.
   * @return the number of bytes copied into outBuf, 0 if nothing was copied.
   * @exception IllegalStateException in case the mode is not 5.
   * @exception IllegalArgumentException in case the input length differs
   *            from the initialized length.
   */
  public int transform(byte[] inBuf, int inOffset, int inLength,
                       byte[] outBuf, int outOffset, boolean finalBlock)
       throws IllegalArgumentException, IllegalStateException {
    if (mode != 5) {
      throw new IllegalStateException("wrong mode.");
    }

    // Each non-null input replaces the stored bytes rather than appending, so only the last input
    // is kept. A null inBuf leaves the stored bytes as they are, so a final call can copy them out
    // without new input.
    if (inBuf != null) {
      if (inLength != length)
        throw new IllegalArgumentException("wrong params.");
      System.arraycopy(inBuf, inOffset, buffer, 0, length);
    }
    // Non-final calls and a null outBuf copy nothing out.
    if (outBuf == null || !finalBlock)
      return 0;

    System.arraycopy(buffer, 0, outBuf, outOffset, length);

    return length;
  }

  /**
   * Return the output size of this transform given the provided input
   * size and action. For this transform, the input size is ignored
   * because it is simply the length.
   *
   * @param inputLength the input length, ignored
   * @param finalBlock the last block is processed
   * @return the size of the output. If not the final block, it is 0.
   * @exception IllegalStateException if the transform has not been
   *            initialized properly.
   */
  public int outputSize(int inputLength, boolean finalBlock)
       throws IllegalStateException  {
    if (mode != 5) {
      throw new IllegalStateException("not initialized.");
    }
    return (finalBlock ? length : 0);
  }

}
