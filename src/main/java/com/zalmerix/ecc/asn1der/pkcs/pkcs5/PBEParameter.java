/*
 * Reads and writes the PKCS#5 v1.5 PBE parameter SEQUENCE as an OCTET STRING salt followed by an
 * INTEGER iteration count. The fields are decoded and encoded in that order through the same
 * decoder or encoder.
 */
package com.zalmerix.ecc.asn1der.pkcs.pkcs5;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * PKCS#5 v1.5 PBEParameter ::= SEQUENCE { salt OCTET STRING (SIZE(8)), iterationCount INTEGER }
 */
public class PBEParameter extends ASN1Sequence {
  ASN1OctetString salt;
  ASN1Integer iterationCount;

  public PBEParameter() {
    salt = new ASN1OctetString();
    iterationCount = new ASN1Integer();
  }

  /**
   * The salt array is stored by reference, so later changes to the caller's array show up in
   * getSalt and in the encoding.
   */
  public PBEParameter(byte[] salt, int iterationCount) {
    this.salt = new ASN1OctetString(salt);
    this.iterationCount = new ASN1Integer(iterationCount);
  }

  public byte[] getSalt() {
    return salt.getOctets();
  }

  /**
   * intValue keeps only the low 32 bits of the decoded INTEGER; before a decode or the
   * two-argument constructor, the value is null.
   */
  public int getIterationCount() {
    return iterationCount.getValue().intValue();
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    salt.decode(decoder);
    iterationCount.decode(decoder);
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    salt.encode(encoder);
    iterationCount.encode(encoder);
  }
}
