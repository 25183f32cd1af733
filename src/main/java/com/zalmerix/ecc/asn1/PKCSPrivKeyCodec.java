/*
 * Adds a PKCS#8 PrivateKeyInfo wrapper around the EC private key encoding done by the parent
 * codec. Encode runs the parent first, then wraps its slot-1 output with an algorithm identifier
 * built from the curve. Decode unwraps PrivateKeyInfo and rewrites the inherited data and doff so
 * they cover only the inner key. It then either hands that key to the parent decode or builds the
 * implicit result itself.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1ByteDecoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;

/**
 * Codec that encodes and decodes an EC private key using the PKCS#8
 * encoding rules.
 */

public class PKCSPrivKeyCodec extends ECPrivateKeyCodec {

  public PKCSPrivKeyCodec() {
    super("PKCS#8");
  }

  protected void encode() {
    // The parent must run first, because the bytes it leaves in slot 1 become the wrapped key.
    super.encode();
    ECParametersChoice params = ECParamsConverter.toParameters(curve);
    try {
      PrivateKeyInfo keyInfo = new PrivateKeyInfo(
        new AlgorithmIdentifier(
          "1.2.840.10045.2.1", params), (byte[])result[1]);
      ASN1ByteEncoder encoder = new ASN1ByteEncoder();
      keyInfo.encode(encoder);
      result[1] = encoder.toByteArray();
    } catch (ASN1ParsingException e) {
      throw new IllegalArgumentException("cannot decode PrivateKey"
        + e.getLocalizedMessage());
    } catch (ASN1EncodingException e) {
      throw new IllegalArgumentException("cannot encode key"
        + e.getLocalizedMessage());
    }

  }

  protected void decode() {
    byte[] key = new byte[doff];
    System.arraycopy(data, 0, key, 0, doff);
    PrivateKeyInfo keyInfo = new PrivateKeyInfo();
    try {
      keyInfo.decode(new ASN1ByteDecoder(key));
    } catch (ASN1ParsingException e) {
      throw new IllegalArgumentException("cannot decode key: "
        + e.getLocalizedMessage());
    }
    AlgorithmIdentifier algoId = keyInfo.getAlgorithm();
    byte[] value = keyInfo.getPrivateKey();
    // value can be greater or smaller.
    if (data.length > value.length) {
      System.arraycopy(value, 0, data, 0, value.length);
    } else {
      data = value;
    }
    doff = value.length;

    // For this OID the result is built here with three slots: the label set by initResult,
    // "ImplicitlyCA", and the key bytes.
    if (algoId.getOid().toString().equals(
      "1.3.132.2.0")) {
      initResult(3);
      result[1] = "ImplicitlyCA";
      result[2] = value;

    } else if (algoId.getOid().toString().equals(
      "1.2.840.10045.2.1")) {
      // The parent decode reads the data and doff prepared above.
      super.decode();
    } else
      throw new IllegalArgumentException(algoId.getAlgorithmName()
        + " not an ECPrivateKey.");

    // In either branch, an "ImplicitlyCA" marker is replaced by the algorithm identifier's
    // parameter object.
    if (result[1] != null && result[1] instanceof String) {
      if(result[1].equals("ImplicitlyCA"))
        result[1] = algoId.getParameters();
    }
  }
}
