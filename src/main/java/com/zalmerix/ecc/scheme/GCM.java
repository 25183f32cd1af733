package com.zalmerix.ecc.scheme;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Random;

/**
 * <p/>
 * AES in Galois/Counter mode (mode 3 encrypts and appends the tag, 4 decrypts and checks it). The
 * init arguments are {"AES", byte[] IV, byte[] additional data or null, Integer tag length in
 * bytes, byte[] key}. The arithmetic is Bouncy Castle's.
 */
public final class GCM extends CryptoTransform {
  private GCMBlockCipher gcm;

  public GCM() {
    super("GCM");
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if ((mode != 3 && mode != 4) || args == null || args.length < 5 || !"AES".equals(args[0])
        || !(args[1] instanceof byte[]) || !(args[3] instanceof Integer) || !(args[4] instanceof byte[])) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    // a new cipher per init: the SPI re-inits with the same IV after every message
    gcm = new GCMBlockCipher(new AESEngine());
    gcm.init(mode == 3, new AEADParameters(new KeyParameter((byte[]) args[4]),
        ((Integer) args[3]).intValue() * 8, (byte[]) args[1], (byte[]) args[2]));
    super.init(mode, args, random);
  }

  public int outputSize(int inputLength, boolean atFinish) {
    return atFinish ? gcm.getOutputSize(inputLength) : gcm.getUpdateOutputSize(inputLength);
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode == 0) {
      throw new IllegalStateException("not initialized");
    }
    int len = inLen > 0 ? gcm.processBytes(in, inOff, inLen, out, outOff) : 0;
    if (atFinish) {
      try {
        len += gcm.doFinal(out, outOff + len);
      } catch (InvalidCipherTextException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    return len;
  }
}
