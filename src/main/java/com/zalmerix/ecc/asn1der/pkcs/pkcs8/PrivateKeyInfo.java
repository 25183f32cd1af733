/*
 * Reads and writes a PKCS#8 private key SEQUENCE as a version INTEGER, an AlgorithmIdentifier and
 * an OCTET STRING holding the key. Decode and encode handle these three elements in that fixed
 * order through one shared decoder or encoder.
 */
package com.zalmerix.ecc.asn1der.pkcs.pkcs8;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;

/**
 * PKCS#8 private key:
 * <pre>
 * PrivateKeyInfo ::= SEQUENCE {
 *      version             INTEGER (0),
 *      privateKeyAlgorithm AlgorithmIdentifier,
 *      privateKey          OCTET STRING,
 *      attributes      [0] IMPLICIT SET OF Attribute OPTIONAL }
 * </pre>
 * Attributes are skipped on decode and never written.
 */
public class PrivateKeyInfo extends ASN1Sequence {
  ASN1Integer version;
  AlgorithmIdentifier algorithm;
  ASN1OctetString privateKey;

  /**
   * These are empty holders for decode to fill; version stays null until then.
   */
  public PrivateKeyInfo() {
    version = new ASN1Integer();
    algorithm = new AlgorithmIdentifier();
    privateKey = new ASN1OctetString();
  }

  /**
   * The version is fixed at 0, and it encodes as 02 01 00 because BigInteger.toByteArray of zero
   * is one zero byte. The key array is kept by reference.
   */
  public PrivateKeyInfo(AlgorithmIdentifier algorithm, byte[] key) {
    version = new ASN1Integer(0);
    this.algorithm = algorithm;
    privateKey = new ASN1OctetString(key);
  }

  public AlgorithmIdentifier getAlgorithm() {
    return algorithm;
  }

  /**
   * This returns the stored array itself, so changes to it alter this object.
   */
  public byte[] getPrivateKey() {
    return privateKey.getOctets();
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    version.decode(decoder);
    algorithm.decode(decoder);
    privateKey.decode(decoder);
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    version.encode(encoder);
    algorithm.encode(encoder);
    privateKey.encode(encoder);
  }
}
