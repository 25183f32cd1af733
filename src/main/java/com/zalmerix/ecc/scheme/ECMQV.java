package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;

import java.math.BigInteger;
import java.util.Random;

/**
 * <p/>
 * EC MQV transform (mode 5), IEEE 1363 ECSVDP-MQV: init takes {own static ECPrivateKey, own
 * ephemeral ECPrivateKey, peer static ECPublicKey, peer ephemeral ECPublicKey} on one curve. With
 * h = ceil(bits(n)/2) and t(P) = (x(P) mod 2^h) + 2^h, the final call returns the x coordinate of
 * e·(V' + t(V')·W'), e = (u + t(V)·s) mod n, where V = u·G is the own ephemeral public point.
 */
public class ECMQV extends ECDH {
  private BigInteger ephemeral;
  private ECA ownEphemeral;
  private ECA peerEphemeral;

  public ECMQV() {
    super("ECMQV");
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 5 || args == null || args.length != 4 || !(args[0] instanceof ECPrivateKey)
        || !(args[1] instanceof ECPrivateKey) || !(args[2] instanceof ECPublicKey)
        || !(args[3] instanceof ECPublicKey)) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    super.init(mode, new Object[] {args[0], args[2]}, random);
    curve(args);
    ephemeral = new BigInteger(1, ((ECPrivateKey) args[1]).getExp());
    ownEphemeral = ECKeyGen.toPoint(params, params.getPoint()).multiply(ephemeral);
    peerEphemeral = ECKeyGen.toPoint(params, ((ECPublicKey) args[3]).getPoint());
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode != 5 || !atFinish) {
      throw new IllegalStateException("not initialized");
    }
    BigInteger n = new BigInteger(1, params.getPointOrder());
    int h = (n.bitLength() + 1) / 2;
    BigInteger e = t(ownEphemeral, h).multiply(exp).add(ephemeral).mod(n);
    ECA p = peerEphemeral.add(point.multiply(t(peerEphemeral, h)));
    return x(p.multiply(e), out, outOff);
  }

  private static BigInteger t(ECA p, int h) {
    return new BigInteger(1, p.getX().toBytes()).mod(BigInteger.ONE.shiftLeft(h)).setBit(h);
  }
}
