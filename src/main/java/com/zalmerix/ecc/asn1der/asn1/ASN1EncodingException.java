package com.zalmerix.ecc.asn1der.asn1;

/**
 * Thrown when an object cannot be written as DER.
 */
public class ASN1EncodingException extends Exception {
  public ASN1EncodingException(String msg) {
    super(msg);
  }
}
