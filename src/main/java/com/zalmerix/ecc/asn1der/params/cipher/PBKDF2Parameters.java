/*
 * Reads and writes the PBKDF2 parameter SEQUENCE: salt and iterationCount are always present. The
 * optional keyLength and prf are read only when the next element's tag says they are there.
 * Encoding writes only the fields that are not null, in the same order.
 */
package com.zalmerix.ecc.asn1der.params.cipher;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;

/**
 * PKCS#5 v2 PBKDF2-params ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER,
 * keyLength INTEGER OPTIONAL, prf AlgorithmIdentifier DEFAULT hmacWithSHA1 }. The salt is the
 * specified (OCTET STRING) alternative only.
 */
public class PBKDF2Parameters extends ASN1Sequence {
  ASN1OctetString salt;
  ASN1Integer iterationCount;
  ASN1Integer keyLength;
  AlgorithmIdentifier prf;

  /**
   * keyLength and prf stay null, meaning absent, until decode finds them.
   */
  public PBKDF2Parameters() {
    salt = new ASN1OctetString();
    iterationCount = new ASN1Integer();
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    salt.decode(decoder);
    iterationCount.decode(decoder);
    // Clearing both here keeps a decode into a reused object from carrying over an earlier
    // keyLength or prf.
    keyLength = null;
    prf = null;
    // peekTag clears the constructed bit, so 2 means an INTEGER and 16 a SEQUENCE; an absent
    // element leaves the field null.
    if (decoder.peekTag() == 2) {
      keyLength = new ASN1Integer();
      keyLength.decode(decoder);
    }
    if (decoder.peekTag() == 16) {
      prf = new AlgorithmIdentifier();
      prf.decode(decoder);
    }
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    salt.encode(encoder);
    iterationCount.encode(encoder);
    if (keyLength != null) {
      keyLength.encode(encoder);
    }
    if (prf != null) {
      prf.encode(encoder);
    }
  }
}
