package com.zalmerix.ecc.asn1der.asn1;

/**
 * SEQUENCE: the contents are the elements' encodings in order.
 */
public abstract class ASN1Sequence extends ASN1Object {
  public byte typeTag() {
    return 16;
  }

  protected boolean isConstructed() {
    return true;
  }
}
