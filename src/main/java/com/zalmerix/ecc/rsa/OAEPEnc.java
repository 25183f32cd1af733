package com.zalmerix.ecc.rsa;

/**
 * The OAEPEnc class performs the OAEP encoding
 * operations.
 */
public final class OAEPEnc extends OAEP implements outputSizeSelectable {

  /**
   *  Main constructor.
   */
  public OAEPEnc() {
    super("EME-OAEP-Encode");
  }


  /**
   * Return the output size of this transform given the provided input
   * size: the input length plus twice the label hash length and one.
   *
   * @param inputLength the length of the message to encode
   * @param finalBlock the last block is to be processed
   * @return the size of the output.
   * @exception IllegalStateException if the transform has not been
   *            initialized properly.
   */
  public int outputSize(int inputLength, boolean finalBlock)  {
    if (mode != 5) {
      throw new IllegalStateException("wrong mode.");
    }
    // Minimum output for this input, with empty padding; transform itself fills all available
    // output space.
    return inputLength+2*labelHash.length+1;
  }

  /**
   * Perform a transformation of an input byte array using the current
   * settings of this CryptoTransform.
   * <p>
   * @param inBuf the byte array to be processed.
   * @param inOffset the offset in the in byte array where the data starts.
   * @param inLength the length of the data to be transfomed.
   * @param outBuf the byte array where the encoded data will be
   *               copied; it is filled from outOffset to its end.
   * @param outOffset the offset in the out byte array where the
   *               encoded data will be outputed.
   * @param finalBlock if false, an IllegalArgumentException is thrown
   *                since all data is assumed to be in a byte array.
   * @return the number of encoded bytes.
   * @exception IllegalArgumentException in case the message is too long
   *            or the block is not final.
   * @exception IllegalStateException in case the mode is not 5.
   */
  public int transform(byte[] inBuf, int inOffset, int inLength,
                       byte[] outBuf, int outOffset, boolean finalBlock)
    throws IllegalArgumentException, IllegalStateException {

    if (mode != 5) {
      throw new IllegalStateException("wrong mode");
    }
    // n = space available in the output array.
    int n = outBuf.length - outOffset;
    // Checked before the length test, so a non-final call always fails with this message.
    if (!finalBlock) {
      throw new IllegalArgumentException
        ("need all msg.");
    }
    // The message must leave room for the seed, the label hash and the 0x01 byte.
    if (inLength > n - 2*labelHash.length - 1)
      throw new IllegalArgumentException
           ("msg too long.");

    // add the padding to the msg
    int pad = n - inLength - 2*labelHash.length - 1;
    // ps is all zero bytes from array creation, and its length makes db exactly n minus one hash
    // length. Example: n = 127, a 32-byte hash and 10 input bytes give pad = 52 and db = 32 + 52 +
    // 1 + 10 = 95.
    byte[] ps = new byte[pad];
    byte[] db = new byte[labelHash.length + ps.length + inLength +1];
    int zeroOffset = 0;
    // db = labelHash || zero padding || 0x01 || message
    System.arraycopy(labelHash, 0, db, zeroOffset,
                     labelHash.length);
    zeroOffset += labelHash.length;
    if (ps.length > 0) {
      System.arraycopy(ps, 0, db, zeroOffset, ps.length);
      zeroOffset += ps.length;
    }
    db[zeroOffset++] = (byte)0x01;
    System.arraycopy(inBuf, inOffset, db, zeroOffset, inLength);

    // and mask it
    byte[] seed = new byte[labelHash.length];
    // A fresh random seed is drawn on every call, the same length as the label hash.
    random.nextBytes(seed);
    // DB is masked from the seed, then the seed is masked from maskedDB; decoding undoes these
    // steps in reverse order.
    byte[] maskedDB = applyMask(db, seed, n - labelHash.length);
    // apply maskedDB to seed
    byte[] maskedSeed = applyMask(seed, maskedDB, labelHash.length);
    // outputs
    System.arraycopy(maskedSeed, 0, outBuf, outOffset, maskedSeed.length);
    outOffset += maskedSeed.length;
    System.arraycopy(maskedDB, 0, outBuf, outOffset, maskedDB.length);
    // Returns n, the whole remaining buffer, which is larger than outputSize whenever padding was
    // added.
    return n;
  }

  /**
   * Largest message that fits in outLength bytes; 0 when outLength is below twice the hash length
   * plus one.
   */
  public int maxIn(int outLength) {
    int ret = outLength - 2*labelHash.length - 1;
    if (ret < 0) ret = 0;
    return ret;
  }

  
}
