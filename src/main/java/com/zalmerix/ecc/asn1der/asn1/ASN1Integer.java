package com.zalmerix.ecc.asn1der.asn1;

import java.math.BigInteger;

/**
 * INTEGER, held as a BigInteger (null until decoded when built empty).
 */
public class ASN1Integer extends ASN1Object {
  public static final BigInteger ZERO = BigInteger.ZERO;

  private BigInteger value;

  public ASN1Integer() {
  }

  public ASN1Integer(BigInteger value) {
    this.value = value;
  }

  public ASN1Integer(int value) {
    this.value = BigInteger.valueOf(value);
  }

  /**
   * The bytes are an unsigned big-endian magnitude.
   */
  public ASN1Integer(byte[] magnitude) {
    this.value = new BigInteger(1, magnitude);
  }

  public byte typeTag() {
    return 2;
  }

  public BigInteger getValue() {
    return value;
  }

  /**
   * The content octets: minimal two's complement, with a leading 00 where the top bit is set.
   */
  public byte[] getBytes() {
    return value.toByteArray();
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    if (value == null) {
      throw new ASN1EncodingException("INTEGER without a value");
    }
    encoder.write(value.toByteArray());
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    byte[] b = decoder.rest();
    if (b.length == 0) {
      throw new ASN1ParsingException("empty INTEGER");
    }
    value = new BigInteger(b);
  }
}
