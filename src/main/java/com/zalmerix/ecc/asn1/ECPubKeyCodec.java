/*
 * Wraps a public key's raw bytes in an AlgorithmOctets whose algorithm identifier carries the
 * curve parameters, and DER-encodes it; decode reverses this. ECParamsConverter maps between the
 * inherited curve and ECParametersChoice. Encode yields "ECPublicKey" and the DER bytes. Decode
 * yields "ECPublicKey", a parameter marker, the key bytes and any parameter values.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1ByteDecoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmOctets;
import com.zalmerix.ecc.codec.ECCodec;

public class ECPubKeyCodec extends ECCodec {

  public ECPubKeyCodec() {
    super("X.509");
  }

  public String getType() {
    return "ECPublicKey";
  }

  /**
   * Adds one slot to the base size in every mode.
   */
  public int outputSize() {
    return super.outputSize() + 1;
  }

  protected void initResult(int size) {
    super.initResult(size);
    result[0] = "ECPublicKey";
  }

  protected void encode() {
    initResult(this.outputSize());
    byte[] pubKey = new byte[doff];
    System.arraycopy(data,0,pubKey,0,doff);
    // Parameters come from the curve that must already be set on the codec.
    ECParametersChoice params = ECParamsConverter.toParameters(curve);
    try {
      AlgorithmOctets algoOct = new AlgorithmOctets(
          new AlgorithmIdentifier(
            "1.2.840.10045.2.1", params), pubKey);
      ASN1ByteEncoder encoder = new ASN1ByteEncoder();
      algoOct.encode(encoder);
      result[1] = encoder.toByteArray();
    } catch (ASN1EncodingException e) {
      throw new IllegalArgumentException("cannot encode key: "
        + e.getLocalizedMessage());
    } catch (ASN1ParsingException e) {
      throw new IllegalArgumentException("cannot Parsing Key: "
        + e.getLocalizedMessage());
    }
  }

  protected void decode() {
    byte[] key = new byte[doff];
    Object[] curveParams = new Object[1];
    System.arraycopy(data, 0, key, 0, doff);
    AlgorithmOctets algoOct = new AlgorithmOctets();
    try {
      algoOct.decode(new ASN1ByteDecoder(key));
    } catch (ASN1ParsingException e) {
      throw new IllegalArgumentException("cannot decode key: "
        + e.getLocalizedMessage());
    }
    AlgorithmIdentifier algoId = algoOct.getAlgorithm();
    // Only this algorithm OID is accepted; any other one throws with the algorithm's name.
    if (algoId.getOid().toString()
      .equals("1.2.840.10045.2.1")) {
      // Parameters that arrive as a bare OID are wrapped as a named-curve choice first; anything
      // else is cast to ECParametersChoice.
      if (algoId.getParameters() instanceof ASN1ObjectIdentifier)
        curveParams = ECParamsConverter.toArray(new ECParametersChoice(algoId.getParameters()
            .toString()));
      else {
        curveParams = ECParamsConverter.toArray((ECParametersChoice) algoId.getParameters());
      }
      // Slot 1 holds "ImplicitlyCA" for a null array, or the single element of a one-element
      // array. Otherwise slot 1 holds "ECParameters" and the values follow from slot 3, so four
      // values give seven slots.
      if (null == curveParams || curveParams.length == 1) {
        this.initResult(3);
        if (null == curveParams) {
          result[1] = "ImplicitlyCA";

        } else
          result[1] = curveParams[0];
      } else {
        this.initResult(3 + curveParams.length);
        result[1] = "ECParameters";
        for (int i = 0, pos = 3; i < curveParams.length; i++, pos++) {
          result[pos] = curveParams[i];
        }
      }
      // The key bytes go in slot 2 only after initResult, because initResult may reallocate the
      // array.
      result[2] = algoOct.getData();
      algoId = null;
      curveParams = null;
    } else
      throw new IllegalArgumentException(algoId.getAlgorithmName()
        + " not ECPublicKey.");
  }
}
