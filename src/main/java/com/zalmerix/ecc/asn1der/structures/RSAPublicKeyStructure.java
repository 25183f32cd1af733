/*
 * Reads and writes the PKCS#1 RSA public key SEQUENCE: the modulus INTEGER and then the public
 * exponent INTEGER, in that order, through one decoder or encoder.
 */
package com.zalmerix.ecc.asn1der.structures;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * PKCS#1 RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }
 */
public class RSAPublicKeyStructure extends ASN1Sequence {
  ASN1Integer modulus;
  ASN1Integer publicExponent;

  /**
   * Both values stay null until decode fills them, so the getters return null before that.
   */
  public RSAPublicKeyStructure() {
    modulus = new ASN1Integer();
    publicExponent = new ASN1Integer();
  }

  /**
   * Values are written in minimal two's complement, so a modulus whose top bit is set gets a
   * leading zero byte: 0x80 encodes as 02 02 00 80.
   */
  public RSAPublicKeyStructure(BigInteger modulus, BigInteger publicExponent) {
    this.modulus = new ASN1Integer(modulus);
    this.publicExponent = new ASN1Integer(publicExponent);
  }

  public BigInteger getModulus() {
    return modulus.getValue();
  }

  public BigInteger getPublicExponent() {
    return publicExponent.getValue();
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    modulus.decode(decoder);
    publicExponent.decode(decoder);
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    modulus.encode(encoder);
    publicExponent.encode(encoder);
  }
}
