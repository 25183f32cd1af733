package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * CCM* mode: CTR encryption combined with a CBC-MAC.
 */
public class CCMSTAR extends CryptoTransform {
  /**
   * This cipher used in CBC-MAC encryption process.
   */
  private CryptoTransform macCipher;
  /**
   * The AES cipher used internally in CTR mode when calculating the symmetric keystream.
   */
  private CryptoTransform ctrCipher;

  /**
   * The length of message.
   */
  private int msgLen;
  /**
   * The block size is 16 bytes for AES.
   */
  private static int blockSize = 16;
  /**
   * The size of MAC value. The valid sizes are: 0, 4, 6, 8, 10, 12, 14, 16.
   */
  private int macSize;
  /**
   * The name of the underlying cipher such as AES.
   */
  private String cipherName;
  /**
   * The byte array containing a nonce value of length from 7 to 13 octets.
   */
  private byte[] nonce;
  /**
   * The byte array used in CBCMAC encryption process.
   */
  private byte[] associatedData;
  /**
   * The first block of IV in CTR mode which included the length of nonce
   * and flags.
   */
  private byte[] flagsBlock = new byte[blockSize];
  /**
   * The second counter block in CTR mode.
   */
  private byte[] counterBlock = new byte[blockSize];
  /**
   * The MAC mask value used in CCM* mode.
   */
  private byte[] macMask = new byte[blockSize];
  /**
   * The symmetric key used for encryption and authentication.
   */
  private byte[] key;
  /**
   * Collects the input data that is needed for the MAC.
   */
  private ByteArrayOutputStream buffer;
  /**
   * This value indicates how much data was already processed, in octets.
   */
  private int processed;

  /**
   * A block of all zeroes.
   */
  private static final byte[] zeroBlock = {0x0, 0x0, 0x0, 0x0,
                                           0x0, 0x0, 0x0, 0x0,
                                           0x0, 0x0, 0x0, 0x0,
                                           0x0, 0x0, 0x0, 0x0};
  /**
   * Zero-input, used to generate mac mask.
   */
  private static final byte[] zeroInput = zeroBlock;

  /**
   * Creates a new CCMSTAR instance.
   */
  public CCMSTAR() {
    super("CCMSTAR");
  }


  public void reset() {
    super.reset();

    // cleanup secrets
    Arrays.fill(flagsBlock, (byte) 0);
    Arrays.fill(counterBlock, (byte) 0);
    Arrays.fill(macMask, (byte) 0);

    macCipher = ctrCipher = null;
    msgLen = 0;
    key = null;
    cipherName = null;
    nonce = null;
    associatedData = null;

    processed = 0;
    macSize = 0;

    buffer = null;
  }

  /**
   * Initializes an CCMSTAR operation.
   *
   * @param mode          the transform type, 3 or 4
   * @param args          Array of input parameters. It must be a five element array with
   *                      following elements: First element is a String containing cipher name. Second element is a byte array
   *                      containing a nonce value of length from 7 to 13 octets. Third element contains optional authentication data.
   *                      Fourth element is the key and fifth element is an integer containing a length of MAC in bytes.
   * @param rand          random number generator, can be null.
   * @throws IllegalArgumentException if the mode or any of the specified args is invalid.
   */
  public void init(int mode, Object[] args, Random rand) throws IllegalArgumentException {
    msgLen = 0;
    Object[] cipherArgs = new Object[4];
    if ((mode != 3) && (mode != 4)) {
      failArgument("wrong mode");
    }
    try {
      reset();
      super.init(mode, args, rand);
      cipherName = (String) args[0];
      if (!cipherName.equals("AES")) {
        failArgument("Wrong cipher mode.");
      }

      nonce = (byte[]) args[1];
      if ((nonce.length > 13) || (nonce.length < 7)) {
        failArgument("Invalid nonce value.");
      }

      associatedData = (byte[]) args[2];
      if (associatedData != null && associatedData.length == 0) {
        associatedData = null;
      }

      byte[] keyBytes = (byte[]) args[3];
      if (keyBytes == null) {
        failArgument("Invalid key");
      }
      key = new byte[keyBytes.length];
      System.arraycopy(keyBytes, 0, key, 0, keyBytes.length);

      macSize = ((Integer) args[4]).intValue();
      if (((macSize & 0x1) == 0x1) ||
          (macSize > 16) ||
          (macSize == 0x2)) {
        failArgument("Invalid mac size.");
      }
      if (macSize > 0) {
        if (mode == 3) {
          msgLen = msgLen + macSize;
        } else {
          msgLen = msgLen - macSize;
        }

        macCipher = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, cipherName);
        cipherArgs[0] = "CBC";
        cipherArgs[1] = new Integer(128);
        cipherArgs[2] = key;
        cipherArgs[3] = zeroBlock;
        macCipher.init(3, cipherArgs, rand);
      }

      initCounterBlocks();
      ctrCipher = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, cipherName);
      cipherArgs[0] = "CTR";
      cipherArgs[1] = new Integer((15 - nonce.length) * 8);
      cipherArgs[2] = key;
      cipherArgs[3] = macSize == 0 ? counterBlock : flagsBlock;
      ctrCipher.init(mode, cipherArgs, rand);

      if (macSize > 0) {
        ctrCipher.transform(zeroInput, 0, zeroInput.length, macMask, 0, false);
      }
    } catch (Exception e) {
      failArgument(e.getMessage());
    }
  }

  /**
   * Encrypts and authenticates (mode 3) or decrypts and verifies (mode 4) a buffer.
   * When a MAC is used, decryption collects the input and processes it all when
   * <code>last</code> is true.
   *
   * @param in               contains the input data.
   * @param inOff            the offset in the input to start at.
   * @param inLen            the length of the input to transform.
   * @param out              contains the output data.
   * @param outOff           the offset in the output to start at.
   * @param last             true if this is the final piece of input.
   * @return the number of output bytes.
   * @throws IllegalArgumentException If input or output parameters are illegal, or the MAC does not match.
   * @throws IllegalStateException    If the object wasn't initialized.
   */
  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last) throws IllegalArgumentException, IllegalStateException {

    try {
      if ((mode != 3) && (mode != 4)) {
        failState("Not initialized");
      }

      if ((inLen < 0) | (inOff < 0) | (outOff < 0)) {
        failArgument("inLen must be >=0.");
      }

      if (inLen >= 0 &&
              ((in == null) ||
                      ((inLen + inOff) > in.length))) {
        failArgument("Invalid argument for in");
      }

      if (mode == 3) {
        if (inLen >= 0) {
          if (macSize == 0) {
            if (out == null) {
              failArgument("Null output");
            } else if (out.length < inLen) {
              failArgument("output buffer too small");
            }
          } else if (!last) {
            if (out == null) {
              failArgument("Null output");
            } else if (out.length < inLen) {
              failArgument("output buffer too small");
            }
          } else if (last == true) {
            if (out == null) {
              failArgument("Null output");
            } else if ((mode == 3) && (out.length < (inLen + macSize))) {
              failArgument("output buffer too small");
            } else if ((mode == 4) && (out.length < (inLen - macSize))) {
              failArgument("output buffer too small");
            }
          }
        }

        processChunk(in, inOff, inLen, out, outOff, last);
        return outputSize(inLen, last);
      } else if (macSize == 0) {
        return transformPlain(in, inOff, inLen, out, outOff, last);
      }
      return transformAuthenticated(in, inOff, inLen, out, outOff, last);
    } catch (RuntimeException e) {
      reset();
      throw e;
    } finally {
      // allow re-use of this object only in chunk mode.
      if (last) {
        reset();
      }
    }
  }

  private int transformPlain(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last) {
    if (out == null) {
      failArgument("Null output");
    }
    if ((outOff + inLen) > out.length) {
      failArgument("Output buffer is too short");
    }
    if (!last && ((inLen % blockSize) != 0)) {
      failArgument("Only final use can contain blocks shorter than " + blockSize);
    }

    return ctrCipher.transform(in, inOff, inLen, out, outOff, last);
  }

  /**
   * This method puts input to internal store and after last block is fully
   * collected, it is decrypted and authenticated.
   */
  private int transformAuthenticated(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last) {
    msgLen += inLen;
    if (buffer == null) {
      buffer = new ByteArrayOutputStream(blockSize * 4);
    }
    buffer.write(in, inOff, inLen);
    if (last) {
      // checks
      if ((out == null && msgLen != 0) || (out != null && outOff + msgLen > out.length)) {
        failArgument("Output buffer is too short or does not exist");
      }
      int size = buffer.size() - macSize;
      if (size < 0) {
        failArgument("Message len cannot be less than 0");
      }
      if (size != msgLen) {
        failState("outsize should be equal to input-macLen");
      }

      int totalSize = ((msgLen + blockSize - 1) / blockSize) * blockSize;
      byte[] buf = buffer.toByteArray();
      byte[] toEnc = new byte[totalSize];
      byte[] res = new byte[totalSize];
      System.arraycopy(buf, 0, toEnc, 0, msgLen);

      for (int i = 0; i < toEnc.length; i += blockSize) {
        ctrCipher.transform(toEnc, i, blockSize, res, i, false);
      }
      byte[] resmac = computeMac(res, 0, msgLen);
      byte[] tmp = new byte[blockSize];

      System.arraycopy(resmac, resmac.length - blockSize, tmp, 0, blockSize);
      resmac = tmp;

      // apply mask to mac value
      for (int i = 0; i < resmac.length && i < macMask.length; i++) {
        resmac[i] = (byte) (resmac[i] ^ macMask[i]);
      }

      int diff = 0;
      for (int i = 0; i < macSize; i++) {
        diff |= buf[size + i] ^ resmac[i];
      }
      if (diff != 0) {
        failArgument("MAC not matched.");
      }
      if (size > 0) {
        System.arraycopy(res, 0, out, outOff, size);
      }
      return size;
    }
    return 0;
  }

  private void failState(String s) {
    reset();
    throw new IllegalStateException(s);
  }

  private void failArgument(String s) {
    reset();
    throw new IllegalArgumentException(s);
  }

  private void processChunk(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean lastBlocks) {
    if (macSize > 0) {
      if (buffer == null) {
        buffer = new ByteArrayOutputStream(inLen);
      }
      buffer.write(in, inOff, inLen);

      processed += inLen;
      msgLen += inLen;

      if (lastBlocks) {
        // append the masked MAC after the ciphertext
        byte[] mac = cbcMac(buffer.toByteArray());
        byte[] tmp = new byte[macSize];

        for (int i = 0; i < macSize && i < blockSize; i++) {
          tmp[i] = mac[mac.length - blockSize + i];
          tmp[i] = (byte) (tmp[i] ^ macMask[i]);
        }
        System.arraycopy(tmp, 0, out, outOff + inLen, macSize);
      }
    }
    ctrCipher.transform(in, inOff, inLen, out, outOff, lastBlocks);
    msgLen -= inLen;
  }

  private byte[] cbcMac(byte[] input) {
    return computeMac(input, 0, input.length);
  }

  /**
   * Compute the cbc-mac like it is described in CCM* specs
   */
  private byte[] computeMac(byte[] input, int offset, int length) {
    ByteArrayOutputStream msg = new ByteArrayOutputStream(length);
    ByteArrayOutputStream firstBlock = new ByteArrayOutputStream(blockSize);
    byte[] C;
    byte flags = (byte) 0;
    byte[] lenEncoded;
    msg.write(input, offset, length);

    // calculate flags
    if (associatedData != null && associatedData.length > 0) {
      flags |= (byte) (1 << 6);
    }

    flags |= (((macSize - 2) / 2) << 3);
    flags = (byte) (flags | (15 - nonce.length - 1));
    firstBlock.write(flags);
    firstBlock.write(nonce, 0, nonce.length);
    lenEncoded = intToBytes(msg.size(), 15 - nonce.length);
    firstBlock.write(lenEncoded, 0, lenEncoded.length);

    C = macCipher.transform(firstBlock.toByteArray(), 0, blockSize, false);
    firstBlock.reset();

    // AD present
    if (associatedData != null && associatedData.length > 0) {
      int remaining;
      int p;
      int maxstuff;
      if (associatedData.length < 0xFF00) {
        lenEncoded = intToBytes(associatedData.length, 2);
      } else {
        lenEncoded = intToBytes(associatedData.length, 6);
        lenEncoded[0] = (byte) 0xFF;
        lenEncoded[1] = (byte) 0xFE;
      }

      firstBlock.write(lenEncoded, 0, lenEncoded.length);
      maxstuff = blockSize - firstBlock.size();
      remaining = associatedData.length;

      p = 0;
      while (remaining > maxstuff) {
        remaining -= maxstuff;
        firstBlock.write(associatedData, p, maxstuff);
        p += maxstuff;
        macCipher.transform(firstBlock.toByteArray(), 0, firstBlock.size(), false);
        firstBlock.reset();
        maxstuff = blockSize;
      }
      firstBlock.write(associatedData, p, remaining);

      while (firstBlock.size() < blockSize) {
        firstBlock.write(0);
      }

      C = macCipher.transform(firstBlock.toByteArray(), 0, blockSize, false);
    }

    if (msg.size() != 0) {
      while ((msg.size() % blockSize) != 0) {
        msg.write(0);
      }

      C = macCipher.transform(msg.toByteArray(), 0, msg.size(), true);
    }
    return C;
  }

  /**
   * Returns the recommended maximum number of input bytes that should be used.
   * This method always returns 1.
   */
  public int inputSize() {
    return 1;
  }

  private void initCounterBlocks() {
    byte flags = (byte) 0;

    flags = (byte) (flags | (15 - nonce.length - 1));

    // init first block
    flagsBlock[0] = flags;
    System.arraycopy(nonce, 0, flagsBlock, 1, nonce.length);
    Arrays.fill(flagsBlock, nonce.length + 1, flagsBlock.length, (byte) 0);
    // init second block
    System.arraycopy(flagsBlock, 0, counterBlock, 0, flagsBlock.length);
    counterBlock[counterBlock.length - 1]++;
  }

  private byte[] intToBytes(int is, int len) {

    return Conversion.extendArray(Conversion.HexString2OS(Integer.toHexString(is)), len);
  }

  /**
   * Returns the size of the output byte buffer required for transforming
   * inputLength bytes of input text.
   */
  public int outputSize(int inputLength, boolean atFinish) {
    if (mode == 3) {
      if (!atFinish) {
        if (macSize > 0) {
          return inputLength;
        }
        return inputLength;
      } else {
        return macSize > 0 ? msgLen + inputLength : inputLength;
      }
    }
    if (!atFinish) {
      return macSize > 0 ? 0 : inputLength;
    }
    int size = msgLen + inputLength;
    if (size < 0) {
      size = 0;
    }
    return size;
  }
}
