package com.zalmerix.ecc.asn1der.asn1;

/**
 * CHOICE: no element of its own; the contents are the active alternative's element.
 */
public abstract class ASN1Choice extends ASN1Object {
  void encodeElement(ASN1Encoder encoder) throws ASN1EncodingException {
    encodeContents(encoder);
  }

  void decodeElement(ASN1Decoder decoder) throws ASN1ParsingException {
    decodeContents(decoder);
  }
}
