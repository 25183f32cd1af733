package com.zalmerix.ecc.scheme;

import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Random;

/**
 * <p/>
 * HMAC transform (mode 5), Bouncy Castle's HMac over the named hash. The final call returns the
 * MAC and starts a new one under the same key.
 */
public class HMAC extends CryptoTransform {
  private HMac mac;

  public HMAC() {
    super("HMAC");
  }

  /**
   * Initializes the MAC.
   *
   * @param mode must be 5
   * @param args String hash name (e.g. SHA-1, MD5, SHA256) and byte[] key
   */
  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 5 || args == null || args.length < 2 || !(args[0] instanceof String)
        || !(args[1] instanceof byte[])) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    super.init(mode, args, random);
    mac = new HMac(Hash.createDigest((String) args[0]));
    mac.init(new KeyParameter((byte[]) args[1]));
  }

  public void reset() {
    super.reset();
    mac = null;
  }

  public int outputSize(int inputLength, boolean atFinish) {
    if (mac == null) {
      throw new IllegalStateException("not initialized");
    }
    return atFinish ? mac.getMacSize() : 0;
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mac == null) {
      throw new IllegalStateException("not initialized");
    }
    if (in != null) {
      mac.update(in, inOff, inLen);
    }
    return atFinish ? mac.doFinal(out, outOff) : 0;
  }
}
