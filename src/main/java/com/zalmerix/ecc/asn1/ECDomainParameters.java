/*
 * Models the explicit EC domain parameters as a six-member SEQUENCE. decodeContents and
 * encodeContents walk the members in the same order, so encoded output decodes back into matching
 * fields. The empty constructor creates blank members to be filled by decoding. The other two
 * constructors build prime or characteristic-two parameters and differ only in the FieldID they
 * create. Getters return the member objects themselves, so changes made through them alter later
 * encodings.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * ECDomainParameters SEQUENCE: version, field id, curve coefficients, base
 * point, order and cofactor.
 */

public class ECDomainParameters extends ASN1Sequence {
  ASN1Integer version;
  FieldID fieldId;
  CurveCoefficients curve;
  ASN1OctetString base;
  ASN1Integer order;
  ASN1Integer cofactor;

  /**
   * Decoding fills these objects in place, so every member must exist before decodeContents runs.
   */
  public ECDomainParameters() {
    version = new ASN1Integer();
    fieldId = new FieldID();
    curve = new CurveCoefficients();
    base = new ASN1OctetString();
    order = new ASN1Integer();
    cofactor = new ASN1Integer();
  }

  // Prime field parameters.
  public
    ECDomainParameters(int version, byte[] a, byte[] b, byte[] seed,
      byte[] base, byte[] order, Integer cofactor, byte[] prime) {
    super();
    this.version = new ASN1Integer(version);
    // Choice 1 makes FieldID use PRIME_FIELD, with the prime carried as an INTEGER.
    this.fieldId = new FieldID(1, new ASN1Integer(prime));
    this.curve = new CurveCoefficients(a, b, seed);
    this.base = new ASN1OctetString(base);
    this.order = new ASN1Integer(order);
    // cofactor is unboxed here, so a null cofactor throws NullPointerException.
    this.cofactor = new ASN1Integer(cofactor.intValue());
  }

  // Characteristic-two field parameters; the basis choice is 1 without
  // parameters, 2 with one exponent and 3 with a pentanomial.
  public
    ECDomainParameters(int version, byte[] a, byte[] b, byte[] seed,
      byte[] base, byte[] order, Integer cofactor, Integer fieldLength,
      Integer[] kValues) {
    super();
    ASN1Integer fLen = new ASN1Integer(fieldLength.intValue());
    ECParameters ecParam = null;
    // An array with two or more entries must hold at least three, and only the first three are
    // used.
    if (kValues == null) {
      ecParam = new ECParameters(fLen, 1, new ASN1Null());
    } else if (kValues.length == 1) {
      ecParam =
          new ECParameters(fLen, 2, new ASN1Integer(kValues[0]
              .intValue()));
    } else {
      ecParam =
          new ECParameters(fLen, 3, new Pentanomial(
              kValues[0], kValues[1], kValues[2]));
    }

    this.version = new ASN1Integer(version);
    // Choice 2 makes FieldID use CHARACTERISTIC_TWO_FIELD, with ecParam as its parameters.
    this.fieldId = new FieldID(2, ecParam);
    this.curve = new CurveCoefficients(a, b, seed);
    this.base = new ASN1OctetString(base);
    this.order = new ASN1Integer(order);
    this.cofactor = new ASN1Integer(cofactor.intValue());
  }

  /**
   * This order must match encodeContents exactly, or the members will be read from the wrong
   * elements.
   */
  public void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    version.decode(decoder);
    fieldId.decode(decoder);
    curve.decode(decoder);
    base.decode(decoder);
    order.decode(decoder);
    cofactor.decode(decoder);
  }

  public void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    version.encode(encoder);
    fieldId.encode(encoder);
    curve.encode(encoder);
    base.encode(encoder);
    order.encode(encoder);
    cofactor.encode(encoder);
  }

  public FieldID getFieldId() {
    return fieldId;
  }

  public CurveCoefficients getCurve() {
    return curve;
  }

  public ASN1OctetString getBase() {
    return base;
  }

  public ASN1Integer getOrder() {
    return order;
  }

  public ASN1Integer getCofactor() {
    return cofactor;
  }

}
