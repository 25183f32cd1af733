package com.zalmerix.ecc.asn1der.asn1;

/**
 * Decodes DER held in a byte array.
 */
public class ASN1ByteDecoder extends ASN1Decoder {
  public ASN1ByteDecoder(byte[] b) {
    super(b, 0, b.length);
  }

  ASN1ByteDecoder(byte[] b, int off, int limit) {
    super(b, off, limit);
  }
}
