/*
 * Holds one of three alternatives for EC parameters: explicit domain parameters, a named-curve
 * OID, or an implicit NULL. Each constructor sets exactly one of them, and the empty constructor
 * sets none so decoding can fill one. typeTag and encodeContents check the members in the same
 * order (explicit, named, implicit), so if more than one were set the first one would win.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1Choice;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;

public class ECParametersChoice extends ASN1Choice {
  ECDomainParameters explicitParams;

  ASN1ObjectIdentifier namedCurve;

  ASN1Null implicitCA;

  public ECParametersChoice() {
    
  }
  
  /**
   * The tag comes from the active member, and the result is 0 when none is set.
   */
  public byte typeTag() {
    // Return the tag of the active choice
    if (explicitParams != null) {
      return explicitParams.typeTag();
    } else if (namedCurve != null) {
      return namedCurve.typeTag();
    } else if (implicitCA != null) {
      return implicitCA.typeTag(); 
    } else {
      return 0;
    }
  }
  
  public ECParametersChoice(ECDomainParameters explicitParams) {
    this.explicitParams = explicitParams;
  }

  /**
   * The string is taken as the dotted OID of a named curve.
   */
  public ECParametersChoice(String namedParams) {

    namedCurve = new ASN1ObjectIdentifier(namedParams);
  }

  public ECDomainParameters getExplicitParams() {
    return explicitParams;
  }

  public ASN1ObjectIdentifier getNamedCurve() {
    return namedCurve;
  }

  public ECParametersChoice(ASN1Null implicitCA) {
    this.implicitCA = implicitCA;
  }


  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    // Encoding fails when no alternative is set.
    if (explicitParams != null) {
      explicitParams.encode(encoder);
    } else if (namedCurve != null) {
      namedCurve.encode(encoder);
    } else if (implicitCA != null) {
      implicitCA.encode(encoder);
    } else
      throw new ASN1EncodingException(" Encoding failed ");
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    // tags: 16 SEQUENCE, 6 OBJECT IDENTIFIER, 5 NULL
    if (decoder.peekTag() == 16) {
      explicitParams = new ECDomainParameters();
      explicitParams.decode(decoder);
    } else if (decoder.peekTag() == 6) {
      namedCurve = new ASN1ObjectIdentifier();
      namedCurve.decode(decoder);
    } else if (decoder.peekTag() == 5) {
      implicitCA = new ASN1Null();
      implicitCA.decode(decoder);
    } else
      throw new ASN1ParsingException("Decoding failed");

  }

}
