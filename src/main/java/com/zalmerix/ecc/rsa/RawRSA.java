package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

/**
 * Hashes the input with a named hash transform and left-pads the digest with zeros
 * to fill the output buffer.
 *
 */
public final class RawRSA extends CryptoTransform implements outputSizeSelectable {

  private CryptoTransform hashTransform;

  public RawRSA() {
    super("RawRSA");
  }

  /**
   * Resets transform and hashTransform.    
   */
  public void reset() {
    super.reset();
    if (hashTransform != null) {
      hashTransform.reset();
    }
  }

  /**
   * @param mode the mode the transform is in, must be 5 (hash)
   * @param params params[0] must be the name of the CryptoTransform to 
   * use as the hashTransform. A new hashTransform is created only if none was
   * set before or its algorithm differs. params[1] may hold the Object[] params
   * for the hashTransform.
   * @param random passed on to the hashTransform
   * @throws IllegalArgumentException if params == null or the mode is wrong
   */
  public void init(int mode, Object[] params, Random random) throws IllegalArgumentException {
    // Resets first, so a failed init does not leave the old hash state behind.
    reset();
    super.init(mode, params, random);

    if ((mode == 5) && (params != null)) {
      String transForm = (String) params[0];
      // The existing hash transform is reused when the algorithm name matches. Otherwise a new one
      // is created.
      if ((hashTransform == null) || (!hashTransform.getAlgorithm().equals(transForm))) {
        hashTransform = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, transForm);
      }

      Object[] transFormParams = null;

      // The nested hash parameters are used only when they are an Object[]. Otherwise null is
      // passed.
      if ((params.length >= 2) && params[1] instanceof Object[]) {
        transFormParams = (Object[]) params[1];
      }

      hashTransform.init(5, transFormParams, random);
    } else {
      throw new IllegalArgumentException("wrong params");
    }
  }

  /**
   * @return inputLen
   */
  public int outputSize(int inputLen, boolean doFinal) {
    if (this.mode != 5) {
      throw new IllegalStateException("wrong mode.");
    }
    // Echoes inputLen, not the digest size.
    return inputLen;
  }

  /**
   * newLen:= hash output size
   * outLen >= newLen
   * copy from in to out starting with outOffset
   * fill the rest with zeros.
   */
  public int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset, boolean doFinal) throws IllegalArgumentException, IllegalStateException {
    if (this.mode != 5) {
      throw new IllegalStateException("wrong mode");
    }

    if (!doFinal) {
      hashTransform.transform(in, inOffset, inLen, false);
      return 0;
    }

    byte[] Z = hashTransform.transform(in, inOffset, inLen, true);
    int newLen = Z.length;

    if (out != null) {
      // fill with zeros (outFill bytes starting at outOffset).
      int outFill = out.length - outOffset - newLen;
      if (outFill >= 0) {
        for (int i = outOffset; i < outOffset + outFill;) {
          out[i++] = 0;
        }
        // copy message representation
        System.arraycopy(Z, 0, out, outOffset + outFill, newLen);
        return out.length - outOffset;
      } else {
        throw new IllegalArgumentException("buffer too small.");
      }
    }
    // With a null out, the digest is computed and discarded, and 0 is returned.
    return 0;
  }

  /** check that the hash output fits into the given size.
   * @param minimum int
   * @return int
   */
  public int maxIn(int minimum) {
    // Throws when the digest is longer than minimum. Otherwise it returns minimum unchanged.
    if ((hashTransform != null) && (hashTransform.outputSize(0, true) > minimum)) {
      throw new IllegalArgumentException("hash digests exceeds intended output size.");
    }
    return minimum;
  }
}
