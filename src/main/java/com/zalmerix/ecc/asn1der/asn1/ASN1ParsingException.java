package com.zalmerix.ecc.asn1der.asn1;

/**
 * Thrown when DER input cannot be decoded into the expected structure.
 */
public class ASN1ParsingException extends Exception {
  public ASN1ParsingException(String msg) {
    super(msg);
  }
}
