package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.spec.SharedInfoParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.util.Random;

/**
 * <p/>
 * EC integrated encryption (SEC 1 ECIES with XOR encryption and HMAC-SHA1), one-shot. Mode 3
 * encrypts to {ECPublicKey Q, ...}: ephemeral k, R = k·G, Z = x(k·Q), K = KDF-SHA1(Z, SharedInfo1)
 * of the message length plus 20 bytes, C = M xor K1, T = HMAC-SHA1(K2, C || SharedInfo2); the
 * output is R (point compression from the SystemConfig) || C || T. Mode 4 decrypts with
 * {ECPrivateKey d, ...}, Z = x(d·R), and refuses a wrong tag. The optional second argument is a
 * SharedInfoParameterSpec (SharedInfo1, SharedInfo2) or null, the optional third a Boolean
 * backwards-compatibility flag, which is accepted and changes nothing here.
 */
public class ECIES extends CryptoTransform {
  private static final int MAC_LENGTH = 20;
  private ECKey key;
  private byte[] sharedInfo1;
  private byte[] sharedInfo2;

  public ECIES() {
    super("ECIES");
  }

  protected ECIES(String name) {
    super(name);
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (args == null || args.length < 1 || args.length > 3
        || !(mode == 3 ? args[0] instanceof ECPublicKey && random != null : mode == 4 && args[0] instanceof ECPrivateKey)
        || (args.length > 1 && args[1] != null && !(args[1] instanceof SharedInfoParameterSpec))) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    super.init(mode, args, random);
    key = (ECKey) args[0];
    byte[][] info = (args.length > 1 && args[1] != null) ? ((SharedInfoParameterSpec) args[1]).getSharedInfo() : null;
    // copies: the cipher zeroizes its spec after each doFinal, while this transform stays initialized
    sharedInfo1 = (info != null && info.length > 0 && info[0] != null) ? info[0].clone() : null;
    sharedInfo2 = (info != null && info.length > 1 && info[1] != null) ? info[1].clone() : null;
  }

  public void reset() {
    // one-shot, no message state: the key and mode stay for the next message of this init
  }

  public boolean isIncremental() {
    return false;
  }

  /**
   * Encryption adds the uncompressed point and the tag; decryption takes off the shortest point
   * encoding (compressed) and the tag.
   */
  public int outputSize(int inputLength, boolean atFinish) {
    if (mode != 3 && mode != 4) {
      throw new IllegalStateException("not initialized");
    }
    int n = (key.getECParams().getSize() + 7) >>> 3;
    return mode == 3 ? inputLength + 2 * n + 1 + MAC_LENGTH : Math.max(0, inputLength - n - 1 - MAC_LENGTH);
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if ((mode != 3 && mode != 4) || !atFinish) {
      throw new IllegalStateException("not initialized");
    }
    ECParams params = key.getECParams();
    int n = (params.getSize() + 7) >>> 3;
    byte[] z = new byte[n];
    if (mode == 3) {
      BigInteger order = new BigInteger(1, params.getPointOrder()), k;
      do {
        k = new BigInteger(order.bitLength(), random);
      } while (k.signum() == 0 || k.compareTo(order) >= 0);
      ECDH.x(ECKeyGen.toPoint(params, ((ECPublicKey) key).getPoint()).multiply(k), z, 0);
      ECA r = ECKeyGen.toPoint(params, params.getPoint()).multiply(k);
      byte[] rBytes = new PointSpec(r.getX().toBytes(), r.getY().toBytes(), params)
          .getEncoded(SystemConfig.getConfig().getPtCompression());
      System.arraycopy(rBytes, 0, out, outOff, rBytes.length);
      byte[] k1 = crypt(z, in, inOff, inLen, out, outOff + rBytes.length);
      mac(k1, out, outOff + rBytes.length, inLen, out, outOff + rBytes.length + inLen);
      return rBytes.length + inLen + MAC_LENGTH;
    }
    int rLen = (in[inOff] == 2 || in[inOff] == 3) ? n + 1 : 2 * n + 1;
    int cLen = inLen - rLen - MAC_LENGTH;
    if (cLen < 0) {
      throw new IllegalArgumentException("input too short");
    }
    PointParams r = params.getPoint().getDecoded(in, inOff, rLen);
    ECDH.x(ECKeyGen.toPoint(params, r).multiply(new BigInteger(1, ((ECPrivateKey) key).getExp())), z, 0);
    byte[] tag = new byte[MAC_LENGTH];
    byte[] k2 = crypt(z, in, inOff + rLen, cLen, null, 0);
    mac(k2, in, inOff + rLen, cLen, tag, 0);
    int diff = 0;
    for (int i = 0; i < MAC_LENGTH; i++) {
      diff |= tag[i] ^ in[inOff + rLen + cLen + i];
    }
    if (diff != 0) {
      throw new IllegalArgumentException("MAC check failed");
    }
    crypt(z, in, inOff + rLen, cLen, out, outOff);
    return cLen;
  }

  /**
   * Derives K1 || K2 from Z, XORs K1 onto the input into out (if out is given) and returns K2.
   */
  private byte[] crypt(byte[] z, byte[] in, int inOff, int len, byte[] out, int outOff) {
    CryptoTransform kdf = (CryptoTransform) CryptoManager.getInstance(TYPE, "KDF");
    kdf.init(5, new Object[] {z, sharedInfo1, new byte[] {0, 0, 0, 1}, Boolean.TRUE}, null);
    byte[] k = kdf.transform(null, 0, len + MAC_LENGTH, true);
    for (int i = 0; out != null && i < len; i++) {
      out[outOff + i] = (byte) (in[inOff + i] ^ k[i]);
    }
    byte[] k2 = new byte[MAC_LENGTH];
    System.arraycopy(k, len, k2, 0, MAC_LENGTH);
    return k2;
  }

  private void mac(byte[] k2, byte[] c, int cOff, int cLen, byte[] out, int outOff) {
    CryptoTransform hmac = (CryptoTransform) CryptoManager.getInstance(TYPE, "HMAC");
    hmac.init(5, new Object[] {"SHA-1", k2}, null);
    hmac.transform(c, cOff, cLen, false);
    if (sharedInfo2 != null) {
      hmac.transform(sharedInfo2, 0, sharedInfo2.length, false);
    }
    hmac.transform(null, 0, 0, out, outOff, true);
  }
}
