/*
 * Turns the inherited curve into a DER-encoded ECParametersChoice and back, with ECParamsConverter
 * mapping between the curve and the ASN.1 choice. Encode fills slot 0 with "ECParameters" and slot
 * 1 with the DER bytes. Decode sizes its result from whatever the parse produced.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1ByteDecoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.codec.ECCodec;

/**
 * This class defines methods for encoding and decoding the named curve, explicit
 * parameters and implicit CA of the elliptic curve domain parameter.
 *
 */

final public class ECParamCodec extends ECCodec {

  public ECParamCodec() {
    super("SECG");
  }

  public String getType() {
    return "ECParams";
  }

  /**
   * Only encode adds a slot, which holds the DER bytes; other modes use the base size.
   */
  public int outputSize() {
    // mode 1: encode
    if (mode == 1)
      return super.outputSize() + 1;
    return super.outputSize();
  }

  protected void initResult(int size) {
    super.initResult(size);
    result[0] = "ECParameters";
  }

  protected void encode() {
    initResult(this.outputSize());
    ECParametersChoice params = ECParamsConverter.toParameters(curve);
    try {
      ASN1ByteEncoder encoder = new ASN1ByteEncoder();
      params.encode(encoder);
      result[1] = encoder.toByteArray();
    } catch (ASN1EncodingException e) {
      throw new IllegalArgumentException("cannot decode params: "
        + e.getLocalizedMessage());
    }
  }

  protected void decode() {
    // Only the first doff bytes of data are parsed.
    byte[] enc = new byte[doff];
    System.arraycopy(data, 0, enc, 0, doff);
    ECParametersChoice params = new ECParametersChoice();
    try {
      params.decode(new ASN1ByteDecoder(enc));
    } catch (ASN1ParsingException e) {
      e.printStackTrace();
      throw new IllegalArgumentException("cannot decode curve: "
        + e.getLocalizedMessage());
    }
    Object[] curveParams = ECParamsConverter.toArray(params);
    // A null array is reported as "ImplicitlyCA", and a one-element array goes straight into slot
    // 1. A longer array is copied from slot 2 onward behind an "ECParameters" marker, so three
    // values give a five-slot result.
    if (null == curveParams || curveParams.length == 1) {
      this.initResult(2);
      if (null == curveParams) {
        result[1] = "ImplicitlyCA";

      } else
        result[1] = curveParams[0];
    } else {
      this.initResult(2 + curveParams.length);
      result[1] = "ECParameters";
      for (int i = 0, pos = 2; i < curveParams.length; i++, pos++) {
        result[pos] = curveParams[i];
      }
    }
    curveParams = null;
  }
}
