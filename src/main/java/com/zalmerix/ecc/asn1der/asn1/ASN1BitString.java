/*
 * Holds a BIT STRING as whole octets. Encoding writes a zero unused-bits byte before the value,
 * and decoding requires that leading zero and strips it off.
 */
package com.zalmerix.ecc.asn1der.asn1;

/**
 * BIT STRING of whole octets (no unused bits).
 */
public class ASN1BitString extends ASN1Object {
  private byte[] value;

  public ASN1BitString() {
    value = new byte[0];
  }

  public ASN1BitString(byte[] value) {
    this.value = value;
  }

  public byte typeTag() {
    return 3;
  }

  public byte[] getBytes() {
    return value;
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    encoder.write(0);
    encoder.write(value);
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    byte[] b = decoder.rest();
    // Empty contents or a nonzero first byte are rejected. For example, contents 00 AB CD decode
    // to the value AB CD.
    if (b.length == 0 || b[0] != 0) {
      throw new ASN1ParsingException("BIT STRING not of whole octets");
    }
    value = new byte[b.length - 1];
    System.arraycopy(b, 1, value, 0, value.length);
  }
}
