/*
 * Reads and writes the RC5 parameter SEQUENCE as three INTEGERs in order, followed by an optional
 * OCTET STRING iv. The iv is decoded only when the next tag is 4, and it is encoded only when it
 * is not null.
 */
package com.zalmerix.ecc.asn1der.params.cipher;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * RC5-CBC-Parameters ::= SEQUENCE { version INTEGER (16), rounds INTEGER,
 * blockSizeInBits INTEGER, iv OCTET STRING OPTIONAL }
 */
public class RC5Parameters extends ASN1Sequence {
  ASN1Integer version;
  ASN1Integer rounds;
  ASN1Integer blockSizeInBits;
  ASN1OctetString iv;

  /**
   * iv starts as null, so a newly built object encodes without it.
   */
  public RC5Parameters() {
    version = new ASN1Integer();
    rounds = new ASN1Integer();
    blockSizeInBits = new ASN1Integer();
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    version.decode(decoder);
    rounds.decode(decoder);
    blockSizeInBits.decode(decoder);
    // The reset keeps an iv from an earlier decode from surviving input that has none, so an
    // absent iv comes back out as absent when encoded.
    iv = null;
    if (decoder.peekTag() == 4) {
      iv = new ASN1OctetString();
      iv.decode(decoder);
    }
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    version.encode(encoder);
    rounds.encode(encoder);
    blockSizeInBits.encode(encoder);
    if (iv != null) {
      iv.encode(encoder);
    }
  }
}
