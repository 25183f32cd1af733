/*
 * Pairs a field-type OID with parameters for that field type. Decoding picks the parameter type
 * from the OID it has just read: an INTEGER for PRIME_FIELD, ECParameters for
 * CHARACTERISTIC_TWO_FIELD, and a parsing failure for anything else. The choice constructor
 * assigns one of the shared static OIDs.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.asn1der.asn1.ASN1Object;

/**
 * FieldID SEQUENCE: the field type OID followed by the parameters of that
 * field type.
 */

public class FieldID extends ASN1Sequence {

  ASN1ObjectIdentifier fieldType;

  /**
   * Stays null after the default constructor until decodeContents creates it.
   */
  ASN1Object parameters;

  public static ASN1ObjectIdentifier PRIME_FIELD =
      new ASN1ObjectIdentifier("1.2.840.10045.1.1");

  public static ASN1ObjectIdentifier CHARACTERISTIC_TWO_FIELD =
      new ASN1ObjectIdentifier("1.2.840.10045.1.2");

  public FieldID() {
    fieldType = new ASN1ObjectIdentifier();
  }

  public FieldID(int fieldChoice, ASN1Object params) {
    // Only 1 selects the prime field; 2 or any other value selects characteristic-two.
    if (fieldChoice == 1) {
      fieldType = PRIME_FIELD;
    } else
      fieldType = CHARACTERISTIC_TWO_FIELD;

    // A null params leaves parameters null.
    if (params != null)
      this.parameters = params;
  }

  public void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    fieldType.decode(decoder);
    if (fieldType.equals(PRIME_FIELD)) {
      parameters = new ASN1Integer();
    } else if (fieldType.equals(CHARACTERISTIC_TWO_FIELD)) {
      parameters = new ECParameters();
    } else
      throw new ASN1ParsingException("Decoding failed");

    // This must follow the OID read, because the OID decides which type is decoded here.
    parameters.decode(decoder);
  }

  public void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    fieldType.encode(encoder);
    // parameters must be set before encoding.
    parameters.encode(encoder);
  }

   public ASN1ObjectIdentifier getFieldType() {
    return fieldType;
  }

  public ASN1Object getParameters() {
    return parameters;
  }

}
