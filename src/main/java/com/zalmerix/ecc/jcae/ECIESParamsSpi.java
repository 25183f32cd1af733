/*
 * Converts between an ECIESParameterSpec and its DER form for the JCA AlgorithmParameters API.
 * Either init method fills the params field, from a spec or from encoded bytes. The get methods
 * read it back as a new spec, as DER or as a hex string, so one of the init methods must have run
 * first.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.spec.ECIESParameterSpec;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Vector;

/**
 * Parameters of ECIES (ECIESParameterSpec), kept as a copy because the cipher zeroizes its spec,
 * and encoded as SEQUENCE { backwardsCompatibility INTEGER (0 or 1), sharedInfo OCTET STRING* }.
 */
public class ECIESParamsSpi extends AlgorithmParametersSpi
{
  private Params params;

  /**
   * Nested ASN.1 sequence holding the flag integer and the list of shared-info octet strings;
   * decoding appends to info, so each decode needs a new instance.
   */
  static final class Params extends ASN1Sequence
  {
    ASN1Integer compatible = new ASN1Integer();
    Vector info = new Vector();

    protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException
    {
      compatible.encode(encoder);
      for (int i = 0; i < info.size(); i++)
        ((ASN1OctetString)info.elementAt(i)).encode(encoder);
    }

    protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException
    {
      compatible.decode(decoder);
      // Every element after the integer is read as an octet string until the sequence ends, so a
      // sequence holding only the integer yields an empty list.
      while (!decoder.atEnd())
      {
        ASN1OctetString s = new ASN1OctetString();
        s.decode(decoder);
        info.addElement(s);
      }
    }
  }

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
  {
    if (!(paramSpec instanceof ECIESParameterSpec))
      throw new InvalidParameterSpecException("ECIESParameterSpec required");
    ECIESParameterSpec spec = (ECIESParameterSpec)paramSpec;
    params = new Params();
    params.compatible = new ASN1Integer(spec.getBackwardsCompatibility() ? 1 : 0);
    byte[][] info = spec.getSharedInfo();
    for (int i = 0; info != null && i < info.length; i++)
      params.info.addElement(new ASN1OctetString(info[i] == null ? new byte[0] : info[i].clone()));
  }

  protected void engineInit(byte[] encoded) throws IOException
  {
    try
    {
      // Decoding into a new object and assigning it only after success keeps the previous
      // parameters when parsing fails.
      Params p = new Params();
      p.decode(encoded);
      params = p;
    }
    catch (ASN1ParsingException e)
    {
      throw new IOException("ASN1ParsingException");
    }
  }

  protected void engineInit(byte[] encoded, String format) throws IOException
  {
    engineInit(encoded);
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    // A null class, ECIESParameterSpec or any supertype of it, such as AlgorithmParameterSpec, is
    // accepted.
    if (paramSpec != null && !paramSpec.isAssignableFrom(ECIESParameterSpec.class))
      throw new InvalidParameterSpecException("Invalid parameter spec class");
    byte[][] info = null;
    // An empty list gives a null sharedInfo, not a zero-length array.
    if (params.info.size() > 0)
    {
      info = new byte[params.info.size()][];
      for (int i = 0; i < info.length; i++)
        info[i] = ((ASN1OctetString)params.info.elementAt(i)).getOctets().clone();
    }
    // Any nonzero integer, not just 1, turns backwards compatibility on.
    return new ECIESParameterSpec(info, params.compatible.getValue().signum() != 0);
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
