package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.asn1.DSASigCodec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Random;

/**
 * <p/>
 * DSA signature transform (FIPS 186) with a 160-bit subgroup order. Mode 1 signs, mode 2
 * verifies; init takes {p, q, g, x} or {p, q, g, y} as big-endian two's-complement bytes.
 * Non-final calls feed the message, which is hashed with SHA-1 (hash mode 2) or is the 20-byte
 * digest itself (hash mode 1). The final call in mode 1 returns the DER SEQUENCE {r, s};
 * verify checks such a signature over the input fed so far. Either ends the message, so the
 * transform can be used again with the same key.
 */
public class DSA extends CryptoTransform {
  private BigInteger p;
  private BigInteger q;
  private BigInteger g;
  private BigInteger key;
  private CryptoTransform hash;
  private ByteArrayOutputStream digest = new ByteArrayOutputStream();

  public DSA() {
    super("DSA");
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if ((mode != 1 && mode != 2) || args == null || args.length != 4 || (mode == 1 && random == null)) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    p = new BigInteger((byte[]) args[0]);
    q = new BigInteger((byte[]) args[1]);
    g = new BigInteger((byte[]) args[2]);
    key = new BigInteger((byte[]) args[3]);
    if (q.bitLength() != 160) {
      throw new IllegalArgumentException("q must be 160 bits");
    }
    super.init(mode, args, random);
    if (hashMode == 2) {
      hash = (CryptoTransform) CryptoManager.getInstance(TYPE, "SHA-1");
      hash.init(5, null, null);
    }
    digest.reset();
  }

  public void reset() {
    super.reset();
    hash = null;
    digest.reset();
  }

  /**
   * A final signing call gives at most 48 bytes: SEQUENCE of two INTEGERs of up to 21 bytes.
   */
  public int outputSize(int inputLength, boolean atFinish) {
    return (atFinish && mode == 1) ? 48 : 0;
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode != 1 && mode != 2) {
      throw new IllegalStateException("not initialized");
    }
    update(in, inOff, inLen);
    if (!atFinish) {
      return 0;
    }
    if (mode != 1) {
      throw new IllegalStateException("not initialized for signing");
    }
    BigInteger h = messageDigest();
    BigInteger r, s;
    do {
      BigInteger k;
      do {
        k = new BigInteger(160, random);
      } while (k.signum() == 0 || k.compareTo(q) >= 0);
      r = g.modPow(k, p).mod(q);
      s = k.modInverse(q).multiply(h.add(key.multiply(r))).mod(q);
    } while (r.signum() == 0 || s.signum() == 0);
    byte[] rs = new byte[40];
    try {
      System.arraycopy(Conversion.I2OSP(r, 20), 0, rs, 0, 20);
      System.arraycopy(Conversion.I2OSP(s, 20), 0, rs, 20, 20);
    } catch (ConversionException e) {
      throw new IllegalStateException(e.getMessage());
    }
    DSASigCodec codec = new DSASigCodec();
    codec.init(1, null);
    byte[] der = (byte[]) codec.codecToObject(rs, 0, rs.length, true)[1];
    System.arraycopy(der, 0, out, outOff, der.length);
    return der.length;
  }

  public boolean verify(byte[] sig, int sigOff, int sigLen) {
    if (mode != 2) {
      throw new IllegalStateException("not initialized for verification");
    }
    BigInteger h = messageDigest();
    Object[] rs;
    try {
      DSASigCodec codec = new DSASigCodec();
      codec.init(2, null);
      rs = codec.codecToObject(sig, sigOff, sigLen, true);
    } catch (IllegalArgumentException e) {
      return false;
    }
    BigInteger r = new BigInteger(1, (byte[]) rs[1]);
    BigInteger s = new BigInteger(1, (byte[]) rs[2]);
    if (r.signum() == 0 || r.compareTo(q) >= 0 || s.signum() == 0 || s.compareTo(q) >= 0) {
      return false;
    }
    BigInteger w = s.modInverse(q);
    BigInteger u1 = h.multiply(w).mod(q);
    BigInteger u2 = r.multiply(w).mod(q);
    BigInteger v = g.modPow(u1, p).multiply(key.modPow(u2, p)).mod(p).mod(q);
    return v.equals(r);
  }

  private void update(byte[] in, int inOff, int inLen) {
    if (in == null || inLen == 0) {
      return;
    }
    if (hashMode == 2) {
      hash.transform(in, inOff, inLen, false);
    } else {
      digest.write(in, inOff, inLen);
    }
  }

  /**
   * Ends the message and returns its digest as an integer; the hash starts anew.
   */
  private BigInteger messageDigest() {
    byte[] h;
    if (hashMode == 2) {
      h = hash.transform(null, 0, 0, true);
    } else {
      h = digest.toByteArray();
      digest.reset();
      if (h.length != 20) {
        throw new IllegalArgumentException("raw DSA input must be a 20-byte digest");
      }
    }
    return new BigInteger(1, h);
  }
}
