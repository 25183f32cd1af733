package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Implementation of JCAE style ECNR signature
 */
public class ECNRSignatureSpi extends SignatureSpi
{
  /**
   * Implementation of CryptoTransform interface.
   */
  private CryptoTransform transform;

  /**
   * Constructor
   */
  public ECNRSignatureSpi()
  {
    // The default hash mode is 2.
    this(2);
  }

  /**
   * The hash mode is fixed here; the init methods do not change it.
   */
  public ECNRSignatureSpi(int hashMode)
  {
    transform = (CryptoTransform)
      CryptoManager.getInstance(CryptoTransform.TYPE,"ECNR");
    transform.setHashMode(hashMode);
  }

  /**
   * This is internal method to get application's random number
   * generator.
   */
  private SecureRandom getRandom()
  {
    // appRandom is the SignatureSpi field that holds the random passed to initSign. A new
    // SecureRandom is created only when none was supplied.
    if(appRandom == null)
      appRandom = new SecureRandom();

    return appRandom;
  }

  /**
   * Get the parameter value associated with an algorithm
   * parameter.
   * Not supported.
   */
  protected Object engineGetParameter(String param)
  {
    return null;
  }

  /**
   * Initialize this object for signing.
   */
  protected void engineInitSign(PrivateKey privateKey)
    throws InvalidKeyException
  {
    // Only this package's ECPrivateKey is accepted. Other EC private keys must first be translated
    // through the key factory.
    if(privateKey instanceof ECPrivateKey)
    {
      // Each init call re-initializes the same transform and discards any data already fed in.
      transform.init(1, new Object[]
        {privateKey}, getRandom());
    }
    else
      throw new InvalidKeyException("not ec private key.");
  }

  /**
   * Initialize this object for verification.
   */
  protected void engineInitVerify(PublicKey publicKey)
    throws InvalidKeyException
  {
    // Only this package's ECPublicKey is accepted.
    if(publicKey instanceof ECPublicKey)
    {
      transform.init(2, new Object[]
        {publicKey}, getRandom());
    }
    else
      throw new InvalidKeyException("not ec public key.");
  }

  /**
   * This method is not supported and
   * InvalidParameterException will be thrown.
   */
  protected void engineSetParameter(String param, Object value)
    throws InvalidParameterException
  {
    throw new InvalidParameterException("this method is not supported.");
  }

  /**
   * Generate signature from messages supplied (via
   * engineUpdate()).
   */
  protected byte[] engineSign()
    throws SignatureException
  {
    // An empty final call finishes the hashing and returns the signature.
    return transform.transform(null, 0, 0, true);
  }

  /**
   * Update signature with a single byte.
   */
  protected void engineUpdate(byte b)
    throws SignatureException
  {
    // The single byte is passed as a one-byte array, with the final flag off.
    transform.transform(new byte[] {b}, 0, 1, false);
  }

  /**
   * Update signature using len bytes from data starting
   * at offset.
   */
  protected void engineUpdate(byte[] data, int offset, int len)
    throws SignatureException
  {
    transform.transform(data, offset, len, false);
  }

  /**
   * Verify a previously initialized signature using signature.
   */
  protected boolean engineVerify(byte[] sig)
    throws SignatureException
  {
    // The whole sig array is checked.
    return transform.verify(sig, 0, sig.length);
  }
}
