/*
 * Generates RSA key pairs for the JCA KeyPairGenerator API. It delegates the arithmetic to a
 * CryptoTransform obtained from CryptoManager, then turns the library's RSA key objects into JCA
 * keys through a KeyFactory from the named provider. initialize stores the key size and random
 * source, and generateKeyPair reads them. When initialize was never called, generation falls back
 * to 2048 bits and a fresh SecureRandom.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RSAKPGenSpi extends KeyPairGeneratorSpi 
{
  /**
   * Default used when initialize is never called; initialize only accepts values of 2048 or more.
   */
  private int keySize = 2048;
  /**
   * Null until initialize supplies one; generateKeyPair then creates a SecureRandom on first use
   * and keeps it for later calls.
   */
  private SecureRandom random;

  CryptoTransform cryptoTransform;
  KeyFactory keyFactory;

  public RSAKPGenSpi()
    throws InstantiationException 
  {
    try 
    {

		// Both lookups run once per instance; any failure here is rethrown as
		// InstantiationException that carries only the original message.
		keyFactory = KeyFactory.getInstance("RSA",
		"Zalmerix");

		cryptoTransform = (CryptoTransform)
		CryptoManager.getInstance(CryptoTransform.TYPE,
		"RSAKEYGEN");
		} 
    catch (Exception e) 
    {
		throw new InstantiationException(e.getMessage());
    }
  }

  public KeyPair generateKeyPair() 
  {
    Object[] pair;


    if (random==null) random=new SecureRandom();

    // mode 5: generate a key pair of the given size
    cryptoTransform.init(5,
		new Object[]{new Integer(keySize)}, random);

    // The returned Object array holds the library's private key at index 0 and its public key at
    // index 1, and the casts below rely on that order.
    pair = (Object[]) cryptoTransform.transformToObject
		(null, 0, 0, true);

    RSAPrivateKey privateKey = (RSAPrivateKey)pair[0];
    RSAPublicKey publicKey = (RSAPublicKey)pair[1];
    // Copies all eight CRT components, not just modulus and private exponent, since RSASignCoreSpi
    // accepts only RSAPrivateCrtKey keys for signing.
    RSAPrivateCrtKeySpec privateSpec = 
      new RSAPrivateCrtKeySpec(privateKey.n(), 
			privateKey.e(), privateKey.d(), 
			privateKey.p(), privateKey.q(), 
			privateKey.dP(), privateKey.dQ(),
			privateKey.qInv());
    RSAPublicKeySpec publicSpec = new 
		RSAPublicKeySpec(publicKey.n(), publicKey.e());

    try 
  	{
      // On InvalidKeySpecException the stack trace is printed and null is returned instead of a
      // KeyPair.
      PrivateKey priv = keyFactory.generatePrivate(privateSpec);
      PublicKey pb = keyFactory.generatePublic(publicSpec);
      return new KeyPair(pb, priv);
    } 
    catch (InvalidKeySpecException e) 
  	{
      e.printStackTrace();
      return null;
    }
  }

  public void initialize(int keysize, SecureRandom random) 
  {
    // A size below 2048 throws before any field changes, so the earlier size and random source
    // stay in place.
    if (keysize<2048)
      throw new IllegalArgumentException("minimal size is 2048");
    else
		this.keySize = keysize;
		this.random = random;
  }
  public void initialize(AlgorithmParameterSpec params,
	 	SecureRandom random) throws InvalidAlgorithmParameterException 
  {
    // Parameter-spec initialisation is always rejected; only the size-based initialize configures
    // this generator.
    throw new InvalidAlgorithmParameterException("invalid method");
  }

}
