/*
 * Encodes a pentanomial basis as a SEQUENCE of three INTEGER exponents, written and read in the
 * order k1, k2, k3. The default constructor prepares blank integers for decoding. The Integer
 * constructor unboxes each argument, so a null argument throws NullPointerException.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * Pentanomial basis: a SEQUENCE of the three exponents k1, k2 and k3.
 */

public class Pentanomial extends ASN1Sequence
{
  ASN1Integer k1, k2, k3;

  public Pentanomial()
  {
    k1 = new ASN1Integer();
    k2 = new ASN1Integer();
    k3 = new ASN1Integer();
  }

  public void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException
      {
    k1.decode(decoder);
    k2.decode(decoder);
    k3.decode(decoder);
  }

  public void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException
      {
    k1.encode(encoder);
    k2.encode(encoder);
    k3.encode(encoder);
  }

  public Pentanomial(Integer k1, Integer k2,Integer k3) {

    this.k1 = new ASN1Integer(k1.intValue());
    this.k2 = new ASN1Integer(k2.intValue());
    this.k3 = new ASN1Integer(k3.intValue());
  }
  
  /**
   * Index 0 gives k1 and 1 gives k2; any other index, negative ones included, gives k3.
   */
  public ASN1Integer getTerm(int i) {
    if(i == 0) {
      return k1;
    } else if(i == 1) {
      return k2;
    } else return k3;
  }
}
