package com.zalmerix.ecc.scheme;

import java.util.Random;

/**
 * <p/>
 * Implementation of the ARC4 stream cipher, compatible with RC4.
 */
public final class ARC4 extends CryptoTransform {
  /**
   * Contains the key bytes.
   */
  private byte[] keyBytes;

  /**
   * Contains the latest i index that was used.
   */
  private int indexI;

  /**
   * Contains the latest j index that was used.
   */
  private int indexJ;

  /**
   * The state table used in the encryption process.
   */
  private int[] stateTable = new int[256];

  /**
   * This bit mask is used to shorten integers according to the size of the state table.
   */
  private int indexMask;

  /**
   * Constructs an ARC4 object.
   */
  public ARC4() {
    super("ARC4");
  }

  /**
   * Resets this object and drops the key.
   */
  public void reset() {
    super.reset();
    keyBytes = null;
  }


  /**
   * Initializes this object for transforming using the ARC4 algorithm.
   *
   * @param mode   the transform type, 3 or 4
   * @param args   additional information (parameters) needed to initialize this operation; the first element is the key
   * @param random random number generator, can be null.
   */
  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 3 && mode != 4) {
      throw new IllegalArgumentException("wrong mode");
    }

    reset();

    super.init(mode, args, random);
    byte[] in = (byte[]) args[0];     // key

    keyBytes = new byte[in.length];
    System.arraycopy(in, 0, keyBytes, 0, keyBytes.length);
    if (!ExportLevel.isKeySizeAllowed(getAlgorithm(), keyBytes.length * 8)) {
      throw new IllegalArgumentException("Export restriction: key too large.");
    }
    keySchedule();
  }


  /**
   * Returns the size of the output byte buffer required for transforming
   * inputLength bytes of input text.
   */
  public int outputSize(int inputLength, boolean atFinish) {
    return inputLength;
  }


  /**
   * Transforms a buffer.
   *
   * @param in            contains the input data.
   * @param inOff         the offset in the input to start at.
   * @param inLen         the length of the input to transform.
   * @param out           contains the output data.
   * @param outOff        the offset in the output to start at.
   * @param atFinish      finish transforming after transforming input.
   * @return the length of the output data.
   * @throws IllegalStateException if the cipher has not been initialized
   */
  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish) throws IllegalArgumentException, IllegalStateException {

    if (mode == 0) {
      throw new IllegalStateException("wrong mode.");
    }


    int b;

    int outLen = inLen;

    byte[] inCopy = in;

    int internalInOffset = inOff;


    if (outLen > 0) {

      // If in aliases out, then
      // copy in buffer to temporary buffer
      // and reset internalInOffset.
      if (in == out) {
        inCopy = new byte[inLen];
        System.arraycopy(in, inOff, inCopy, 0, inLen);
        internalInOffset = 0;
      }

      for (int i = 0; i < inLen; i++) {

        indexI = (indexI + 1) & indexMask;
        indexJ = (indexJ + stateTable[indexI]) & indexMask;

        b = stateTable[indexI];
        stateTable[indexI] = stateTable[indexJ];
        stateTable[indexJ] = b;

        b = (stateTable[indexJ] + stateTable[indexI]) & indexMask;

        out[outOff++] = (byte) (inCopy[internalInOffset++] ^ stateTable[b]);
      }
    }

    if (atFinish) {
      keySchedule();
    }
    return outLen;
  }


  /**
   * Runs the key schedule, initializing the state table from the key and resetting the indices.
   */
  private void keySchedule() {
    indexMask = -1 >>> -((stateTable.length + 31) / 32);

    int n;

    for (int i = 0; i < stateTable.length; i++) {
      stateTable[i] = i;
    }

    int len = keyBytes.length;

    indexJ = 0;
    indexI = 0;
    for (int i = 0; i < stateTable.length; i++) {
      indexJ = (indexJ + stateTable[i] + ((int) keyBytes[indexI++] & 0xFF)) & indexMask;
      n = stateTable[i];
      stateTable[i] = stateTable[indexJ];
      stateTable[indexJ] = n;
      indexI = indexI % len;
    }
    indexI = 0;
    indexJ = 0;
  }
}
