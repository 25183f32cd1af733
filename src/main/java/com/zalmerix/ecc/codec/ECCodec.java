package com.zalmerix.ecc.codec;

/**
 * Codec of an elliptic-curve object; the init parameters describe the curve (null for
 * implicitlyCA, {oid} for a named curve, else the explicit parameter array).
 */
public abstract class ECCodec extends CryptoCodec {
  protected Object[] curve;

  protected ECCodec(String format) {
    super(format);
  }

  public void init(int mode, Object[] params) {
    super.init(mode, params);
    curve = params;
  }

  /**
   * The label slot.
   */
  public int outputSize() {
    return 1;
  }
}
