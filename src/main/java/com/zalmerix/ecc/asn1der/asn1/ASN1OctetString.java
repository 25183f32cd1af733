package com.zalmerix.ecc.asn1der.asn1;

/**
 * OCTET STRING.
 */
public class ASN1OctetString extends ASN1Object {
  private byte[] value;

  public ASN1OctetString() {
    value = new byte[0];
  }

  public ASN1OctetString(byte[] value) {
    this.value = value;
  }

  /**
   * An empty holder for decoding a value of the given expected length.
   */
  public ASN1OctetString(int expectedLength) {
    this();
  }

  public byte typeTag() {
    return 4;
  }

  public byte[] getOctets() {
    return value;
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    encoder.write(value);
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    value = decoder.rest();
  }
}
