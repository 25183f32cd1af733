package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

/**
 * <p/>
 * Key derivation function over a hash: the output is H(Z || C || otherInfo) ||
 * H(Z || C+1 || otherInfo) || ..., with C a four-byte big-endian counter (or C placed before Z
 * when the order flag is false).
 */
public class KDF extends CryptoTransform {
  private String hashName;
  private CryptoTransform hash;
  private byte[] z;
  private byte[] otherInfo;
  private byte[] counter;
  private boolean counterAfterZ;

  /**
   * Constructs a KDF over SHA-1.
   */
  public KDF() {
    this("SHA-1");
  }

  /**
   * Constructs a KDF over the named hash transform.
   */
  public KDF(String hashName) {
    super("KDF");
    this.hashName = hashName;
  }

  /**
   * Initializes the KDF.
   *
   * @param mode   must be 5
   * @param args   byte[] Z, byte[] otherInfo (may be null), byte[4] start counter, Boolean
   *               (true: the counter follows Z)
   * @param random not used
   */
  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 5 || args == null || args.length < 4) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    super.init(mode, args, random);
    z = (byte[]) args[0];
    otherInfo = (byte[]) args[1];
    counter = ((byte[]) args[2]).clone();
    counterAfterZ = ((Boolean) args[3]).booleanValue();
    if (hash == null) {
      hash = (CryptoTransform) CryptoManager.getInstance(TYPE, hashName);
    }
    hash.init(5, null, null);
  }

  public void reset() {
    super.reset();
    z = null;
    otherInfo = null;
  }

  /**
   * The output length is the requested length.
   */
  public int outputSize(int inputLength, boolean atFinish) {
    return inputLength;
  }

  public boolean isIncremental() {
    return false;
  }

  /**
   * Writes inLen bytes of output, or fills the output array when inLen is 0.
   */
  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode != 5) {
      throw new IllegalStateException("not initialized");
    }
    int length = inLen > 0 ? inLen : out.length - outOff;
    int done = 0;
    while (done < length) {
      if (counterAfterZ) {
        hash.transform(z, 0, z.length, false);
        hash.transform(counter, 0, counter.length, false);
      } else {
        hash.transform(counter, 0, counter.length, false);
        hash.transform(z, 0, z.length, false);
      }
      if (otherInfo != null) {
        hash.transform(otherInfo, 0, otherInfo.length, false);
      }
      byte[] block = hash.transform(null, 0, 0, true);
      int n = Math.min(block.length, length - done);
      System.arraycopy(block, 0, out, outOff + done, n);
      done += n;
      for (int i = counter.length - 1; i >= 0 && ++counter[i] == 0; i--) {
      }
    }
    return length;
  }
}
