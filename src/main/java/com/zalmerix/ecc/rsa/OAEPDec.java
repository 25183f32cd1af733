package com.zalmerix.ecc.rsa;

/**
 * The OAEPDec class performs the OAEP decoding
 * operations.
 */
public final class OAEPDec extends OAEP {

  /**
   *  Main constructor.
   */
  public OAEPDec() {
    super("EME-OAEP-Decode");
  }

  /**
   * Return the output size of this transform given the provided input
   * size: the input length less twice the label hash length and one.
   *
   * @param inputLength the length of the encoded input
   * @param finalBlock the last block is to be processed
   * @return the size of the output, never negative.
   * @exception IllegalStateException if the transform has not been
   *            initialized properly.
   */
  public int outputSize(int inputLength, boolean finalBlock)  {
    if (mode != 5) {
      throw new IllegalStateException("wrong mode.");
    }
    // Largest possible message, reached when the zero padding is empty; the result is clamped at
    // zero for short inputs.
    int size =   inputLength-2*labelHash.length-1;
    return (size < 0 ? 0 : size);
  }

  /**
   * Perform a transformation of an input byte array using the current
   * settings of this CryptoTransform.
   * <p>
   * @param inBuf the byte array to be processed.
   * @param inOffset the offset in the in byte array where the encoded data starts.
   * @param inLength the length of the data to be transfomed.
   * @param outBuf the byte array where the decoded data will be
   *               copied.
   * @param outOffset the offset in the out byte array where the
   *               decoded data will be outputed.
   * @param finalBlock if false, an IllegalArgumentException is thrown
   *                since all data is assumed to be in a byte array.
   * @return the number of decoded bytes.
   * @exception IllegalArgumentException in case the input is too short,
   *            not final, or cannot be decoded.
   * @exception IllegalStateException in case the mode is not 5.
   */
  public int transform(byte[] inBuf, int inOffset, int inLength,
                       byte[] outBuf, int outOffset, boolean finalBlock)
    throws IllegalArgumentException, IllegalStateException {

    if (mode != 5) {
      throw new IllegalStateException("wrong mode");
    }
    // The shortest valid input is the seed and the label hash, each one hash length long, plus the
    // 0x01 byte.
    if (inLength < 2*labelHash.length+1 || !finalBlock) {
      throw new IllegalArgumentException
        ("decoding error");
    }

    // Input layout: maskedSeed (one hash length) followed by maskedDB (the rest).
    byte[] maskedSeed = new byte[labelHash.length];
    byte[] maskedDB = new byte[inLength - labelHash.length];
    System.arraycopy(inBuf, inOffset,
                     maskedSeed, 0, maskedSeed.length);
    System.arraycopy(inBuf, inOffset + labelHash.length,
                     maskedDB, 0, maskedDB.length);
    // Order matters: the seed is unmasked first with a mask from maskedDB, then DB is unmasked
    // with a mask from the seed.
    byte[] seed = applyMask(maskedSeed, maskedDB, maskedSeed.length);
    byte[] db = applyMask(maskedDB, seed, maskedDB.length);
    // bad collects every failure without branching; any nonzero value after the scan means reject.
    int bad = 0;
    for (int j = 0; j < labelHash.length; j++)
      bad |= (db[j] ^ labelHash[j]) & 0xff;

    // skip the ps by detecting the 0x01, examining every byte
    int index = 0;
    int looking = 1;
    // Every byte is examined with the same work. isZero and isOne are each 0 or 1 because b is
    // 0..255. While looking, zeros are skipped, the first 0x01 stores its position in index and
    // clears looking, and any other byte sets bad.
    for (int j = labelHash.length; j < db.length; j++) {
      int b = db[j] & 0xff;
      int isZero = (b - 1) >>> 31;
      int isOne = ((b ^ 0x01) - 1) >>> 31;
      index |= (-(looking & isOne)) & j;
      bad |= looking & (isZero ^ 1) & (isOne ^ 1);
      looking &= isZero;
    }
    // If no 0x01 was found, looking is still 1 and the input is rejected.
    bad |= looking;
    // One message covers every failure, so the caller cannot tell which check failed.
    if (bad != 0)
      throw new IllegalArgumentException
        ("decoding error");
    int i = index + 1; // skip the 01

    // Example: inLength 127 with a 32-byte hash gives a 95-byte db. With no padding, 0x01 sits at
    // index 32 and 62 bytes are output, the same as outputSize(127).
    System.arraycopy(db, i, outBuf, outOffset, db.length-i);

    return db.length-i;
  }


}
