/*
 * Writes no content octets and, when decoding, throws if the element's contents decoder still
 * holds any byte.
 */
package com.zalmerix.ecc.asn1der.asn1;

/**
 * NULL (05 00).
 */
public class ASN1Null extends ASN1Object {
  public ASN1Null() {
  }

  public byte typeTag() {
    return 5;
  }

  protected void encodeContents(ASN1Encoder encoder) {
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    if (!decoder.atEnd()) {
      throw new ASN1ParsingException("NULL with contents");
    }
  }
}
