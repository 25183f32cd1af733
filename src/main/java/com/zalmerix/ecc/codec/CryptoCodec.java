package com.zalmerix.ecc.codec;

import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

/**
 * Converts between an internal representation and an external encoding. init picks the mode
 * (1 encode, 2 decode) and the parameters; codecToObject collects input and, when done, runs
 * encode or decode and returns the result array, whose slot 0 is a label.
 */
public abstract class CryptoCodec {
  public static final Class TYPE = CryptoCodec.class;

  protected int mode;
  /** input collected so far, held from index 0 */
  protected byte[] data = new byte[0];
  /** number of bytes of data in use */
  protected int doff;
  protected Object[] result;

  private String format;

  protected CryptoCodec(String format) {
    this.format = format;
  }

  /**
   * The codec registered as kind + "/Raw" for format SystemConfig.RAW, else kind + "/Asn1".
   */
  public static CryptoCodec getInstance(String kind, int format) {
    return (CryptoCodec) CryptoManager.getInstance(TYPE,
        kind + (format == SystemConfig.RAW ? "/Raw" : "/Asn1"));
  }

  public String getFormat() {
    return format;
  }

  /**
   * The kind this codec is registered under, without the format suffix.
   */
  public abstract String getType();

  public void init(int mode, Object[] params) {
    this.mode = mode;
    doff = 0;
    result = null;
  }

  public Object[] codecToObject(byte[] in, boolean done) {
    return in == null ? codecToObject(null, 0, 0, done) : codecToObject(in, 0, in.length, done);
  }

  /**
   * Appends in[off..off+len); when done, encodes or decodes everything collected and returns
   * the result, else returns null.
   */
  public Object[] codecToObject(byte[] in, int off, int len, boolean done) {
    if (in != null && len > 0) {
      if (doff + len > data.length) {
        byte[] grown = new byte[doff + len];
        System.arraycopy(data, 0, grown, 0, doff);
        data = grown;
      }
      System.arraycopy(in, off, data, doff, len);
      doff += len;
    }
    if (!done) {
      return null;
    }
    if (mode == 1) {
      encode();
    } else if (mode == 2) {
      decode();
    } else {
      throw new IllegalStateException("not initialized.");
    }
    doff = 0;
    return result;
  }

  public abstract int outputSize();

  protected void initResult(int n) {
    result = new Object[n];
  }

  protected abstract void encode();

  protected abstract void decode();
}
