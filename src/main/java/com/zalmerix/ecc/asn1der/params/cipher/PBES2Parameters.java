/*
 * Reads and writes the PBES2 parameter SEQUENCE as two AlgorithmIdentifier values in a fixed
 * order. Both decode and encode pass one shared decoder or encoder to the two fields in turn, so
 * keyDerivationFunc must consume its element before encryptionScheme reads the next one.
 */
package com.zalmerix.ecc.asn1der.params.cipher;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;

/**
 * PKCS#5 v2 PBES2-params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier,
 * encryptionScheme AlgorithmIdentifier }
 */
public class PBES2Parameters extends ASN1Sequence {
  AlgorithmIdentifier keyDerivationFunc;
  AlgorithmIdentifier encryptionScheme;

  public PBES2Parameters() {
    keyDerivationFunc = new AlgorithmIdentifier();
    encryptionScheme = new AlgorithmIdentifier();
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    keyDerivationFunc.decode(decoder);
    encryptionScheme.decode(decoder);
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    keyDerivationFunc.encode(encoder);
    encryptionScheme.encode(encoder);
  }
}
