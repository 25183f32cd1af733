/*
 * Provides RSA signing and verification for the JCA Signature API, backed by a CryptoTransform
 * named "RSA". The constructor fills the last two slots of a three-element params array with the
 * encoding scheme and the hash settings. engineInitSign or engineInitVerify then converts the key
 * into slot 0 and initialises the transform in mode 1 or mode 2. Data is streamed in through
 * transform calls whose final flag is false, and a call with the flag set to true ends the input
 * before signing or verifying. An init method must therefore run before any update, sign or verify
 * call.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateCrtKey;

class RSASignCoreSpi extends SignatureSpi 
{

  /**
   * raw picks "RawRSA" instead of PKCS#1 v1.5 encoding; hash and saltLen reach the transform only
   * through params[2].
   */
  protected RSASignCoreSpi(boolean raw, String hash, int saltLen)
  {
    if (raw)
    {
    	params[1]="RawRSA";
    } 
    else
    {
    	params[1]="EMSA-PKCS1-v1_5-Encode";
    }


    // For hash type HASH the hash name is passed directly; otherwise NOHASH wraps the hash name and
    // salt length as nested parameters.
    if (SystemConfig.getConfig().getHashType()==SystemConfig.HASH)
    	params[2] = new Object[] {
				hash};
    else
    	params[2] = new Object[] {
				"NOHASH",
				new Object[] {
					hash,
		  			new Integer(saltLen)}};

    // Only fetched here, not initialised; the transform stays unusable until one of the init
    // methods runs.
    transform =
      (CryptoTransform) CryptoManager.getInstance(
	CryptoTransform.TYPE,
	"RSA");
  }

  /**
   * appRandom is the SignatureSpi field that the two-argument engineInitSign fills in; if none was
   * given, a SecureRandom is created here and reused.
   */
  private SecureRandom random()
  {
    if (appRandom == null) appRandom = new SecureRandom();
    return appRandom;
  }

  protected Object engineGetParameter(String param)
  {
    return null;
  }

  protected void engineInitSign(PrivateKey key)
  	throws InvalidKeyException
  {
    RSAPrivateCrtKey osskey;
    // Keys without CRT components are refused because the library's private key is built from all
    // eight CRT values.
    if (!(key instanceof RSAPrivateCrtKey)) throw new InvalidKeyException("Only support RSAPrivateCrtKey.");
    osskey =(RSAPrivateCrtKey)key;
    params[0]= new RSAPrivateKey(osskey.getModulus(), osskey.getPublicExponent(),
    												  osskey.getPrivateExponent(), osskey.getPrimeP(),
    												  osskey.getPrimeQ(), osskey.getPrimeExponentP(),
    												  osskey.getPrimeExponentQ(), osskey.getCrtCoefficient()
    );
    // mode 1: sign
    transform.init(
      1,params,random());
  }

  protected void engineInitVerify(PublicKey key)
  	throws InvalidKeyException
  {
    java.security.interfaces.RSAPublicKey osskey;
    if (!(key instanceof java.security.interfaces.RSAPublicKey)) throw new InvalidKeyException("not DSA public key.");
    osskey = (java.security.interfaces.RSAPublicKey)key;
    // Only modulus and public exponent are copied, and the transform is then initialised with a
    // null random source.
    params[0]=new com.zalmerix.ecc.rsa.RSAPublicKey(osskey.getModulus(), osskey.getPublicExponent());
    
    // mode 2: verify
    transform.init(
      2,params,null);
  }

  protected void engineSetParameter(String param, Object value)
  	throws InvalidParameterException
  {
    throw new InvalidParameterException(
      "this method is not supported.");
  }

  protected byte[] engineSign()
  	throws SignatureException
  {
    // A final call with no input closes the stream and returns the signature bytes.
    return transform.transform(null,0,0,true);
  }

  protected void engineUpdate(byte b)
  	throws SignatureException
  {
    // A single byte is wrapped in a one-byte array so it takes the same non-final path as arrays.
    transform.transform(new byte[]{b},0,1,false);
  }

  protected void engineUpdate(byte b[], int off, int len)
  	throws SignatureException
  {
    transform.transform(b,off,len,false);
  }

  protected boolean engineVerify(byte[] sigBytes)
  	throws SignatureException
  {
    // The result of this finishing call is ignored; it ends the input before verify checks the
    // whole of sigBytes.
    transform.transform(null,0,0,true);
    return transform.verify(sigBytes,0,sigBytes.length);
  }

  /**
   * Slot 0 holds the key, slot 1 the encoding scheme name and slot 2 the hash settings; the same
   * array is passed to every transform init.
   */
  private Object[] params = new Object[3];
  private CryptoTransform transform;
}
