package com.zalmerix.ecc.codec;

/**
 * Raw key codec: the encoding is the key bytes themselves. Decoding reports the curve given to
 * init ("ImplicitlyCA" when none) in slot 1 and the key bytes in slot 2.
 */
public class RawECKeyCodec extends ECCodec {
  private String label;

  RawECKeyCodec(String label) {
    super("RAW");
    this.label = label;
  }

  public String getType() {
    return label;
  }

  public int outputSize() {
    return mode == 1 ? 2 : 3;
  }

  protected void initResult(int n) {
    super.initResult(n);
    result[0] = label;
  }

  private byte[] key() {
    byte[] key = new byte[doff];
    System.arraycopy(data, 0, key, 0, doff);
    return key;
  }

  protected void encode() {
    initResult(2);
    result[1] = key();
  }

  protected void decode() {
    initResult(3);
    result[1] = curve == null ? "ImplicitlyCA" : curve[0];
    result[2] = key();
  }

  public static class PrivateKey extends RawECKeyCodec {
    public PrivateKey() {
      super("ECPrivateKey");
    }
  }

  public static class PublicKey extends RawECKeyCodec {
    public PublicKey() {
      super("ECPublicKey");
    }
  }
}
