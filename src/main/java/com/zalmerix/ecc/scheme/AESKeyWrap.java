/*
 * Wraps (mode 3) or unwraps (mode 4) key data made of 8-byte blocks with AES, adding or checking
 * one 8-byte integrity block. init copies a 128-, 192- or 256-bit key, and transform sends the
 * work to wrap or unwrap. Each of those gets an AES ECB cipher from CryptoManager and
 * re-initializes it for every 16-byte step. Every transform call ends in reset, which zeroes the
 * key, so init must run again before the next operation.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

public final class AESKeyWrap extends CryptoTransform {

  /**
   * Private copy of the caller's key; reset zeroes it in place.
   */
  private byte[] key;
  /**
   * AES engine for the current wrap or unwrap; reset releases it.
   */
  private CryptoTransform cipher;

  public AESKeyWrap() {
    super("AESKeyWrap");
  }

  public void init(int mode, Object[] params, Random rand) throws IllegalArgumentException {
    if (mode != 3 && mode != 4) {
      throw new IllegalArgumentException("Wrong mode.");
    }

    reset();

    if (params[2] instanceof byte[]) {
      byte[] keyBytes = (byte[]) params[2];
      // 16 bytes give 128 bits, 24 give 192 and 32 give 256; any other length is rejected.
      int bits = keyBytes.length * 8;
      if (bits == 128 || bits == 192 || bits == 256) {
        key = new byte[keyBytes.length];
        System.arraycopy(keyBytes, 0, key, 0, key.length);
      } else {
        throw new IllegalArgumentException("Invalid key size");
      }
    } else {
      throw new IllegalArgumentException("Invalid key");
    }

    super.init(mode, params, rand);
  }


  /**
   * Sizes the output with outputSize, so wrapping 16 bytes gives 24 and unwrapping 24 gives 16;
   * the input must be whole 8-byte blocks passed in one final call.
   */
  public byte[] transform(byte[] in, int inOff, int inLen, boolean last) throws IllegalArgumentException, IllegalStateException {
    try {
      if ((mode != 3) && (mode != 4)) {
        throw new IllegalStateException("Not initialized.");
      }
      if (!last) {
        throw new IllegalArgumentException("AES Key Wrap is not incremental");
      }
      if ((inLen % 8) != 0) {
        throw new IllegalArgumentException("Block size incorrect");
      }

      byte[] out = new byte[outputSize(inLen, true)];
      transform(in, inOff, inLen, out, 0, true);
      return out;
    } finally {
      reset();
    }
  }


  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean last) throws IllegalArgumentException, IllegalStateException {
    try {
      if ((mode != 3) && (mode != 4)) {
        throw new IllegalStateException("Not initialized.");
      }

      if (!last) {
        throw new IllegalStateException("AES Key Wrap is not incremental");
      }

      // ECB with block size 128, the stored key and no IV.
      Object[] aesParams = {"ECB", new Integer(128), key, null};
      if (mode == 4) {
        return unwrap(in, inOff, inLen, out, outOff, aesParams);
      }

      return wrap(in, inOff, inLen, out, outOff, aesParams);
    } finally {
      reset();
    }
  }


  /**
   * The first input block is the integrity value A and the rest are the data blocks R. The steps
   * run backwards from counter 6n down to 1. Each step XORs the counter into A, decrypts A||R[i],
   * and splits the result into a new A and R[i].
   */
  private int unwrap(byte[] in, int inOff, int inLen, byte[] out, int outOff, Object[] aesParams) {
    int blocks = inLen / 8;
    blocks--;
    byte[] a = getBlock(in, inOff);
    byte[][] r = new byte[blocks][];
    for (int i = 0; i < blocks; i++) {
      r[i] = getBlock(in, inOff + 8 * (i + 1));
    }

    byte[] next = new byte[16];

    try {
      cipher = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "AES");

      // six passes over the blocks, in reverse order of wrapping
      for (int j = 5; j >= 0; j--) {
        for (int i = blocks - 1; i >= 0; i--) {
          // With n=2 blocks, the first step (j=5, i=1) uses counter 2*5+1+1=12 and the last uses
          // 1.
          xorCounter(a, blocks * j + i + 1);
          concat(next, a, r[i]);
          cipher.init(4, aesParams, null);
          byte[] tmp = cipher.transform(next, 0, next.length, true);

          copyBlock(tmp, a);
          copyTrailing(tmp, r[i]);
          wipe(tmp);
          tmp = null;
        }
      }


      // the recovered integrity block must equal the default IV
      int diff = 0;
      for (int i = 0; i < a.length; i++) {
        // Collects differences over all 8 bytes before deciding, with no early exit.
        diff |= a[i] ^ (byte) 0xA6;
      }
      boolean ok = diff == 0;


      if (!ok) {
        throw new IllegalStateException("Unwrap checksum failed");
      }


      int idx = outOff;
      for (int i = 0; i < blocks; i++) {
        byte[] b = r[i];
        for (int k = 0; k < 8; k++) {
          out[idx++] = b[k];
        }
      }
    } finally {
      wipe(a);
      wipeAll(r);
      wipe(next);
    }

    // For example, 24 input bytes yield 16 bytes of key data.
    blocks = inLen - 8;
    return blocks;
  }

  /**
   * A starts at the default value and 6n steps follow. Each step encrypts A||R[i], takes the high
   * 8 bytes XORed with counter n*j+i+1 as the new A, and the low 8 bytes as the new R[i]. The
   * output is A followed by every R block.
   */
  private int wrap(byte[] in, int inOff, int inLen, byte[] out, int outOff, Object[] aesParams) {
    cipher = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "AES");
    int blocks = inLen / 8;
    byte[] a = defaultIv();
    byte[][] r = new byte[blocks][];

    for (int i = 0; i < blocks; i++) {
      r[i] = getBlock(in, inOff + 8 * i);
    }

    byte[] next = new byte[16];
    try {
      // six passes over all blocks
      for (int j = 0; j < 6; j++) {
        for (int i = 0; i < blocks; i++) {
          concat(next, a, r[i]);

          cipher.init(3, aesParams, null);
          byte[] tmp = cipher.transform(next, 0, next.length, true);
          copyBlock(tmp, a);
          xorCounter(a, blocks * j + i + 1);

          copyTrailing(tmp, r[i]);
          wipe(tmp);
          tmp = null;
        }
      }

      int idx = outOff;
      for (int i = 0; i < 8; i++) {
        out[idx++] = a[i];
        // A is zeroed as each byte is copied out.
        a[i] = 0;
      }

      for (int i = 0; i < blocks; i++) {
        byte[] b = r[i];
        for (int k = 0; k < 8; k++) {
          out[idx++] = b[k];
        }
      }
    } finally {
      wipe(a);
      wipeAll(r);
      wipe(next);
    }

    inLen += 8;

    return inLen;
  }


  public boolean isIncremental() {
    return false;
  }

  /**
   * Wrapping adds 8 bytes and unwrapping removes 8; any other mode throws.
   */
  public int outputSize(int inLen, boolean last) throws IllegalStateException {
    if (mode == 4) {
      return inLen - 8;
    }
    if (mode == 3) {
      return inLen + 8;
    }
    throw new IllegalStateException("Not initialized");
  }

  protected static void wipe(byte[] a) {
    if (a != null) {
      for (int i = a.length - 1; i >= 0; i--) {
        a[i] = 0;
      }
    }
  }

  protected static void wipeAll(byte[][] a) {
    if (a != null) {
      for (int i = a.length - 1; i >= 0; i--) {
        wipe(a[i]);
      }
    }
  }

  private static byte[] defaultIv() {
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = (byte) 0xA6;
    }
    return iv;
  }

  private static void copyBlock(byte[] src, byte[] dst) {
    for (int i = 0; i < 8; i++) {
      dst[i] = src[i];
    }
  }

  /**
   * Takes the low 8 bytes of a 16-byte AES output.
   */
  private static void copyTrailing(byte[] src, byte[] dst) {
    for (int i = 0, j = src.length - 8; i < 8; i++, j++) {
      dst[i] = src[j];
    }
  }

  private static void concat(byte[] out, byte[] in1, byte[] in2) {
    int idx = 0;
    for (int i = 0; i < in1.length; i++) {
      out[idx++] = in1[i];
    }
    for (int i = 0; i < in2.length; i++) {
      out[idx++] = in2[i];
    }
  }

  private static final byte[] getBlock(byte[] in, int off) {
    byte[] out = new byte[8];
    int i = off;
    for (int j = 0; j < 8; j++, i++) {
      out[j] = in[i];
    }

    return out;
  }

  /**
   * XORs the counter big-endian into the end of the block. Counter 258 (0x0102) XORs 0x02 into
   * byte 7 and 0x01 into byte 6, then stops once the remaining bits are zero.
   */
  private static void xorCounter(byte[] in, int ctr) {
    for (int i = in.length - 1; (i >= 0) && (ctr != 0); i--) {
      in[i] ^= (byte) ctr;
      ctr >>>= 8;
    }
  }

  /**
   * Zeroes the key array rather than dropping it, so the key bytes no longer stay in memory.
   */
  public void reset() {
    super.reset();
    wipe(key);
    if (cipher != null) {
      cipher.reset();
      cipher = null;
    }
  }
}
