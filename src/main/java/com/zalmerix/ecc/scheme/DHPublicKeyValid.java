package com.zalmerix.ecc.scheme;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Random;

/**
 * <p/>
 * Checks a Diffie-Hellman public value (mode 5). init takes {BigInteger p, BigInteger q}, q the
 * subgroup order or null; the input is the public value y as big-endian bytes. The final
 * transformToObject call returns Boolean.TRUE when 1 < y < p - 1 and, if q is given,
 * y^q mod p = 1.
 */
public class DHPublicKeyValid extends CryptoTransform {
  private BigInteger p;
  private BigInteger q;
  private ByteArrayOutputStream value = new ByteArrayOutputStream();

  public DHPublicKeyValid() {
    super("DHPublicKeyValid");
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 5 || args == null || args.length != 2 || args[0] == null) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    super.init(mode, args, random);
    p = (BigInteger) args[0];
    q = (BigInteger) args[1];
    value.reset();
  }

  public int outputSize(int inputLength, boolean atFinish) {
    return atFinish ? 1 : 0;
  }

  /**
   * Writes 1 for a valid value and 0 otherwise at the final call.
   */
  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode != 5) {
      throw new IllegalStateException("not initialized");
    }
    if (in != null) {
      value.write(in, inOff, inLen);
    }
    if (!atFinish) {
      return 0;
    }
    BigInteger y = new BigInteger(1, value.toByteArray());
    value.reset();
    boolean valid = y.compareTo(BigInteger.ONE) > 0 && y.compareTo(p.subtract(BigInteger.ONE)) < 0
        && (q == null || y.modPow(q, p).equals(BigInteger.ONE));
    out[outOff] = (byte) (valid ? 1 : 0);
    return 1;
  }

  public Object transformToObject(byte[] in, int inOff, int inLen, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    byte[] out = transform(in, inOff, inLen, atFinish);
    return atFinish ? Boolean.valueOf(out[0] == 1) : null;
  }
}
