/*
 * Holds CCM* parameters as a DER sequence. engineInit either copies a CCMSTARParameterSpec's
 * nonce, optional associated data and MAC length into a Params sequence or decodes one from bytes.
 * The getters rebuild the spec or re-encode the sequence from that shared state. Each getter needs
 * an earlier successful engineInit, since params starts out null.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.security.spec.CCMSTARParameterSpec;

/**
 * Parameters of AES in CCM* mode, encoded as
 * SEQUENCE { nonce OCTET STRING, associatedData OCTET STRING OPTIONAL, macLength INTEGER }.
 */
public class CCMSTARParamsSpi extends AlgorithmParametersSpi
{
  private Params params;

  static final class Params extends ASN1Sequence
  {
    ASN1OctetString nonce = new ASN1OctetString(), data;
    ASN1Integer macLength = new ASN1Integer();

    protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException
    {
      nonce.encode(encoder);
      if (data != null)
        data.encode(encoder);
      macLength.encode(encoder);
    }

    protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException
    {
      nonce.decode(decoder);
      // The associated data is present only if the next element has universal tag 4 (OCTET
      // STRING); otherwise the INTEGER MAC length follows directly and data stays null. The atEnd
      // test keeps the peek from reading past the last element.
      if (!decoder.atEnd() && decoder.peekTag() == 4)
      {
        data = new ASN1OctetString();
        data.decode(decoder);
      }
      macLength.decode(decoder);
    }
  }

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
  {
    if (!(paramSpec instanceof CCMSTARParameterSpec))
      throw new InvalidParameterSpecException("CCMSTARParameterSpec required");
    CCMSTARParameterSpec spec = (CCMSTARParameterSpec)paramSpec;
    params = new Params();
    params.nonce = new ASN1OctetString(spec.getNonce());
    if (spec.getAssociatedData() != null)
      params.data = new ASN1OctetString(spec.getAssociatedData());
    params.macLength = new ASN1Integer(spec.getMacLength());
  }

  protected void engineInit(byte[] encoded) throws IOException
  {
    try
    {
      // Decoding into a fresh object and assigning it only on success leaves the earlier params in
      // place when the bytes fail to parse.
      Params p = new Params();
      p.decode(encoded);
      params = p;
    }
    catch (ASN1ParsingException e)
    {
      throw new IOException("ASN1ParsingException");
    }
  }

  /**
   * The format name is ignored; every format is read the same way as the plain form.
   */
  protected void engineInit(byte[] encoded, String format) throws IOException
  {
    engineInit(encoded);
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    // A null class, CCMSTARParameterSpec, or any supertype of it such as AlgorithmParameterSpec is
    // accepted.
    if (paramSpec != null && !paramSpec.isAssignableFrom(CCMSTARParameterSpec.class))
      throw new InvalidParameterSpecException("Invalid parameter spec class");
    return new CCMSTARParameterSpec(params.nonce.getOctets(),
      params.data == null ? null : params.data.getOctets(), params.macLength.getValue().intValue());
  }

  protected byte[] engineGetEncoded()
  {
    return params.encode();
  }

  protected byte[] engineGetEncoded(String format)
  {
    return engineGetEncoded();
  }

  protected String engineToString()
  {
    return Conversion.OS2Hex(params.encode(), 2);
  }
}
