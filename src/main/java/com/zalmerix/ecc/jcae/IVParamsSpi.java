package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * Implementation of JCAE style Algorithm Parameters
 */
public class IVParamsSpi extends AlgorithmParametersSpi {
  /**
   * This stays null until a byte[] constructor or an engineInit call sets it.
   */
  private byte[] iv;

  /**
   * Constructor
   */
  public IVParamsSpi()
  {
  }
  public IVParamsSpi(byte[] iv)
  {
    // The constructor keeps its own copy of the caller's array.
    this.iv = iv.clone();
  }

  /**
   * Returns the parameters in their primary encoding format.
   * The primary encoding format for parameters is ASN.1.
   * @return ASN.1 encoding of the parameters.
   * @throws IOException
   */
  protected byte[] engineGetEncoded()
    throws IOException
  {
    // The primary encoding wraps the IV as an ASN.1 OCTET STRING.
    return new ASN1OctetString(iv).encode();
  }

  /**
   * Returns the parameters in the specified format.
   * @param format null for ASN.1, or "RAW".
   * @return encoding of the iv.
   * @throws IOException
   */
  protected byte[] engineGetEncoded(String format)
    throws IOException
  {
    // A null format gives the ASN.1 encoding and "RAW" gives the bare IV bytes. Any other name,
    // including "raw", throws IOException. RAW returns the stored array itself.
    if (format == null || format.equals("RAW"))
    {
      if (format != null)
      {
        return iv;
      }
      else
      {
        return engineGetEncoded();
      }
    }
    throw new IOException("Invalid format");
  }

  /**
   * Returns a parameter specification for this algorithm parameter
   * object.
   * Returns ivParameterSpec.
   * @param paramSpec the class of AlgorithmParameterSpec is requested.
   * @return  parameter specification for this algorithm parameter object.
   * @throws InvalidParameterSpecException
   */
  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    // A null class is accepted. Otherwise the requested class must be IvParameterSpec or a
    // subclass, so asking for AlgorithmParameterSpec throws.
    if (paramSpec != null &&
        !IvParameterSpec.class.isAssignableFrom(paramSpec))
    {
      throw new InvalidParameterSpecException("Invalid parameter spec");
    }
    return new IvParameterSpec(iv);
  }

  /**
   * Initializes this parameters.
   * @param paramSpec instance of IvParameterSpec.
   * @throws InvalidParameterSpecException
   */
  protected void engineInit(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
  {
    // AESCipherSpi hands over an AESParameterSpec; only its IV is kept.
    if (paramSpec instanceof javax.security.spec.AESParameterSpec)
    {
      iv = ((javax.security.spec.AESParameterSpec)paramSpec).getIV();
      return;
    }
    // A null spec fails this check and is rejected too.
    if (!(paramSpec instanceof IvParameterSpec))
    {
      throw new InvalidParameterSpecException("Invalid parameter spec");
    }
    iv = ((IvParameterSpec)paramSpec).getIV();
  }

  /**
   * Initializes (imports) this IV parameters from the primary
   * encoding.
   * @param params ASN.1 encoding.
   * @throws IOException
   */
  protected void engineInit(byte[] params)
    throws IOException
  {
    try
    {
      ASN1OctetString asnIv = new ASN1OctetString();
      asnIv.decode(params);
      iv = asnIv.getOctets();
    }
    catch(ASN1ParsingException e)
    {
      // The parse exception is replaced by an IOException without its details.
      throw new IOException("ASN1ParsingException");
    }
  }

  /**
   * Initializes this parameters from the specified iv.
   * @param params iv.
   * @param format null for ASN.1, or "RAW".
   * @throws IOException
   */
  protected void engineInit(byte[] params, String format)
    throws IOException
  {
    // This uses the same format rules as engineGetEncoded. With RAW, params is stored as given.
    if (format == null || format.equals("RAW"))
    {
      if (format != null)
      {
        iv = params;
      }
      else
      {
        engineInit(params);
      }
    }
    else
    {
      throw new IOException("Invalid format");
    }
  }

  /**
   * Returns the parameters in a printable format.
   * @return a string representation of this parameters.
   */
  protected String engineToString()
  {
    return "IV: " + Conversion.OS2Hex(iv, 0);
  }
}
