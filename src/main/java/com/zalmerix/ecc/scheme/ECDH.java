package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;

import java.math.BigInteger;
import java.util.Random;

/**
 * <p/>
 * EC Diffie-Hellman transform (mode 5), IEEE 1363 ECSVDP-DH: init takes {own ECPrivateKey, peer
 * ECPublicKey} on the same curve; the final call returns the x coordinate of s·W as big-endian
 * bytes of the field length.
 */
public class ECDH extends CryptoTransform {
  protected ECParams params;
  protected BigInteger exp;
  protected ECA point;

  public ECDH() {
    super("ECDH");
  }

  protected ECDH(String name) {
    super(name);
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 5 || args == null || args.length != 2 || !(args[0] instanceof ECPrivateKey)
        || !(args[1] instanceof ECPublicKey)) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    params = curve(args);
    exp = new BigInteger(1, ((ECPrivateKey) args[0]).getExp());
    point = ECKeyGen.toPoint(params, ((ECPublicKey) args[1]).getPoint());
    super.init(mode, args, random);
  }

  public void reset() {
    super.reset();
    exp = null;
    point = null;
  }

  public int outputSize(int inputLength, boolean atFinish) {
    return atFinish ? (params.getSize() + 7) >>> 3 : 0;
  }

  public boolean isIncremental() {
    return false;
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode != 5 || !atFinish) {
      throw new IllegalStateException("not initialized");
    }
    return x(point.multiply(exp), out, outOff);
  }

  /**
   * The parameters of the keys, which must all be on one curve.
   */
  static ECParams curve(Object[] keys) {
    ECParams p = ((ECKey) keys[0]).getECParams();
    for (int i = 1; i < keys.length; i++) {
      if (keys[i] != null && !p.equals(((ECKey) keys[i]).getECParams())) {
        throw new IllegalArgumentException("keys on different curves");
      }
    }
    return p;
  }

  /**
   * Writes the x coordinate of the point as field-length bytes and returns their number.
   */
  static int x(ECA p, byte[] out, int outOff) {
    if (p.isInfinity()) {
      throw new IllegalArgumentException("shared point is infinity");
    }
    byte[] x = p.getX().toBytes();
    System.arraycopy(x, 0, out, outOff, x.length);
    return x.length;
  }
}
