/*
 * Holds AES-GCM parameters for the JCA AlgorithmParameters API, built either from a
 * GCMParameterSpec or from encoded bytes, and hands them back as a new spec, as the GCMParameters
 * encoding or as its string form.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1.GCMParameters;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.spec.GCMParameterSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Parameters of AES in GCM mode (IV, additional data, tag length in bytes), encoded as
 * GCMParameters.
 */
public class GCMParamsSpi extends AlgorithmParametersSpi
{
  private GCMParameters params;

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
  {
    if (!(paramSpec instanceof GCMParameterSpec))
      throw new InvalidParameterSpecException("GCMParameterSpec required");
    GCMParameterSpec spec = (GCMParameterSpec)paramSpec;
    try
    {
      // Values that GCMParameters rejects with IllegalArgumentException are reported as
      // InvalidParameterSpecException, the exception this engineInit may throw.
      params = new GCMParameters(spec.getIV(), spec.getAAD(), spec.getTagLength());
    }
    catch (IllegalArgumentException e)
    {
      throw new InvalidParameterSpecException(e.getMessage());
    }
  }

  protected void engineInit(byte[] encoded) throws IOException
  {
    try
    {
      // The result is stored only after decoding succeeds, so a failed parse keeps the earlier
      // parameters; the parse message is not carried into the IOException.
      GCMParameters p = new GCMParameters();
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
    // Accepts a null class, GCMParameterSpec or any supertype of it.
    if (paramSpec != null && !paramSpec.isAssignableFrom(GCMParameterSpec.class))
      throw new InvalidParameterSpecException("Invalid parameter spec class");
    return new GCMParameterSpec(params.getIv(), params.getOptionalBlock(), params.getTagLength());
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
    return params.toString();
  }
}
