package com.zalmerix.ecc.scheme;

import org.bouncycastle.crypto.params.DESParameters;

import java.security.SecureRandom;
import java.util.Random;

/**
 * <p/>
 * DES family key generator (mode 5). The init arguments are {"DES", "DESede" or "DESX",
 * boolean[] {set odd parity, refuse weak keys}}; the final call returns a new key of 8, 24 or 24
 * bytes. Parity and the weak key test apply to the DES keys, not to the DESX whitening keys.
 */
public final class DESKeyGen extends CryptoTransform {
  private int length, desLength;
  private boolean parity, noWeak;

  public DESKeyGen() {
    super("DESKEYGEN");
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 5 || args == null || args.length < 2 || !(args[1] instanceof boolean[])) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    if ("DES".equals(args[0])) {
      length = desLength = 8;
    } else if ("DESede".equals(args[0])) {
      length = desLength = 24;
    } else if ("DESX".equals(args[0])) {
      length = 24;
      desLength = 8;
    } else {
      throw new IllegalArgumentException("unknown key type " + args[0]);
    }
    parity = ((boolean[]) args[1])[0];
    noWeak = ((boolean[]) args[1])[1];
    super.init(mode, args, random != null ? random : new SecureRandom());
  }

  public int outputSize(int inputLength, boolean atFinish) {
    return length;
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode != 5) {
      throw new IllegalStateException("not initialized");
    }
    byte[] key = new byte[length];
    boolean weak;
    do {
      random.nextBytes(key);
      if (parity) {
        byte[] des = new byte[desLength];
        System.arraycopy(key, 0, des, 0, desLength);
        DESParameters.setOddParity(des);
        System.arraycopy(des, 0, key, 0, desLength);
      }
      weak = false;
      for (int i = 0; i < desLength; i += 8) {
        weak |= noWeak && DESParameters.isWeakKey(key, i);
      }
    } while (weak);
    System.arraycopy(key, 0, out, outOff, length);
    return length;
  }
}
