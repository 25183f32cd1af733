package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.DEROutputStream;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.SubjectPublicKeyInfo;
import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.rsa.RSAPublicKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/*
 RSA KeyFactory spi
 */  

public final class RSAKeyFactorySpi extends KeyFactorySpi 
{
	/**
	 * Wraps the engine private key so it also satisfies the JCA RSAPrivateCrtKey interface; all
	 * eight CRT values must be present.
	 */
	static class PrivKey extends RSAPrivateKey implements RSAPrivateCrtKey 
  	{
		protected PrivKey(RSAPrivateKey keyval) 
	  	{
			super(keyval.n(), keyval.e(), keyval.d(), 
		    keyval.p(), keyval.q(), keyval.dP(), 
		    keyval.dQ(), keyval.qInv());
		}

		protected PrivKey(RSAPrivateCrtKey keyval) 
	  	{
			super(keyval.getModulus(), 
			keyval.getPublicExponent(), 
			keyval.getPrivateExponent(), 
			keyval.getPrimeP(), keyval.getPrimeQ(), 
			keyval.getPrimeExponentP(), 
			keyval.getPrimeExponentQ(), 
			keyval.getCrtCoefficient());
		}

		protected PrivKey(RSAPrivateCrtKeySpec keyval) 
	  	{
			super(keyval.getModulus(), 
			keyval.getPublicExponent(), 
			keyval.getPrivateExponent(), 
			keyval.getPrimeP(), keyval.getPrimeQ(), 
			keyval.getPrimeExponentP(), 
			keyval.getPrimeExponentQ(), 
			keyval.getCrtCoefficient());
		}

  		// java.security.Key
		public String getAlgorithm() { return "RSA"; }

  		public byte[] getEncoded() 
  	  	{
			// Encoding depends on the global config at call time, so the same key may encode in
			// one setting and throw in another.
			SystemConfig config = SystemConfig.getConfig();
			// format 10 is RAW
			if (config.getFormat() == 10) 
	    	{
		  		throw new IllegalStateException(
		      	"Cannot encode in RAW mode.");
			}
			// PrivateCrtKey
			try 
      		{

	  			DEROutputStream out = new DEROutputStream();

	  			RSAPrivateKey pvkey=this;
	  			// Two-layer encoding: the inner RSA private key DER becomes the payload of a
	  			// PKCS#8 PrivateKeyInfo under the rsaEncryption algorithm identifier.
	  			ASNRSAPrivateKey cpk = new ASNRSAPrivateKey
			   		(pvkey.n(), pvkey.e(), pvkey.d(), pvkey.p(), 
			   		pvkey.q(), pvkey.dP(), pvkey.dQ(), pvkey.qInv());
	  			cpk.encode(out);
	  			byte [] ret=out.toByteArray();
	  			PrivateKeyInfo ki = new PrivateKeyInfo(
			      	new AlgorithmIdentifier(
			      	"1.2.840.113549.1.1.1", null)
			      	, ret);

	  			// A fresh stream is used so the outer structure does not follow the inner bytes
	  			// already written.
	  			out = new DEROutputStream();
	  			ki.encode(out);
	  			return out.toByteArray();
			} 
      		catch (ASN1EncodingException e)
      	    {
				throw new IllegalStateException("Could not encode private key");
	  		} 
      		catch (ASN1ParsingException e)
	  		{
				throw new IllegalStateException("Could not encode private key");
	  		}
		}

  		public String getFormat() 
    	{
			SystemConfig config = SystemConfig.getConfig();
			// Must match the check in getEncoded, so the reported format and the encoding stay
			// consistent.
			if (config.getFormat() == 10) 
        	{
		  		return "RAW";
			}
			return "PKCS#8";
		}

  		public BigInteger getModulus() { return n(); }
  		public BigInteger getPrimeExponentP() { return dP(); }
  		public BigInteger getPrimeExponentQ() { return dQ(); }
  		public BigInteger getPrimeP() { return p(); }
  		public BigInteger getPrimeQ() { return q(); }
  		public BigInteger getPrivateExponent() { return d(); }
  		public BigInteger getPublicExponent() { return e(); }
  		public BigInteger getCrtCoefficient() { return qInv(); }
	}                    

	/**
	 * Wraps the engine public key so it also satisfies the JCA RSAPublicKey interface.
	 */
	static class PubKey extends RSAPublicKey 
      implements java.security.interfaces.RSAPublicKey 
	{


		protected PubKey(BigInteger bg1, BigInteger bg2) 
      	{
			super (bg1, bg2);
		}

		protected PubKey(java.security.interfaces.RSAPublicKey
			keyval) 
	  	{
			super(keyval.getModulus(), 
		    keyval.getPublicExponent());
		}

		protected PubKey(RSAPublicKeySpec keyval) 
	  	{
			super(keyval.getModulus(), 
		    keyval.getPublicExponent());
		}

		public String getAlgorithm() { return "RSA"; }

  		public byte[] getEncoded() 
      	{
			SystemConfig config = SystemConfig.getConfig();
			if (config.getFormat() == 10) 
	  		{
		  		throw new IllegalStateException("Cannot encode in RAW mode.");
			}
			// PublicKey
			try 
	  		{
	  			DEROutputStream out = new DEROutputStream();
	  			RSAPublicKey pbkey=this;
	  			ASNRSAPublicKey cpk = new ASNRSAPublicKey
			   		(pbkey.n(), pbkey.e());
	  			cpk.encode(out);
	  			byte[] ret = out.toByteArray();
	  			// The inner RSA public key DER becomes the bit-string payload of an X.509
	  			// SubjectPublicKeyInfo.
	  			SubjectPublicKeyInfo ki = new SubjectPublicKeyInfo(
			      	new AlgorithmIdentifier("1.2.840.113549.1.1.1"
				  	, null), ret);

	  			out = new DEROutputStream();
	  			ki.encode(out);
	  			return out.toByteArray();
			} 
	  		catch (ASN1EncodingException e) 
      		{
				throw new IllegalStateException("Could not encode public key");
	  		} 
	  		catch (ASN1ParsingException e) 
	  		{
				throw new IllegalStateException("Could not encode public key");
	  		}
		}

  		public String getFormat()
	  	{
			SystemConfig config = SystemConfig.getConfig();
			if (config.getFormat() == 10) 
	  		{
		  		return "RAW";
			}
			return "X.509";
		}

  		public BigInteger getModulus() 
	 	{ 
			return n(); 
		}

  		public BigInteger getPublicExponent() 
	  	{ 
			return e(); 
		}
	}


	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
      throws InvalidKeySpecException 
  	{
		if (keySpec instanceof RSAPrivateCrtKeySpec) 		
    	{
	  		return new PrivKey((RSAPrivateCrtKeySpec) keySpec);
		} else if (keySpec instanceof PKCS8EncodedKeySpec) 
      	{
	  		// decode
	  		PKCS8EncodedKeySpec enc = 
	    	(PKCS8EncodedKeySpec) keySpec;
	  		byte[] ret = enc.getEncoded();
	  		// The transform is shared per factory instance and reinitialized on each decode, so
	  		// concurrent use of one factory is not coordinated.
	  		transform.init(
			  	5,
			  	new Object[] {rsaPrivateKeyClass}, null);
	  		RSAPrivateKey extKey = (RSAPrivateKey)
			  	transform.transformToObject(ret, 0, 
			  	ret.length, true);
	  		// The decoded engine key is copied into PrivKey so the result is a JCA key.
	  		return new PrivKey(extKey);
		}
		throw new InvalidKeySpecException(
			"does not support "+ 
			keySpec.getClass().getName());
 	}

 	protected PublicKey engineGeneratePublic(KeySpec keySpec)
      throws InvalidKeySpecException 
    {
		if (keySpec instanceof RSAPublicKeySpec) 
    	{
	  		return new PubKey((RSAPublicKeySpec) keySpec);
		} 
    	else if (keySpec instanceof X509EncodedKeySpec) 
    	{
	  		// decode
	  		X509EncodedKeySpec enc = 
	    	(X509EncodedKeySpec) keySpec;
	  		byte [] ret = enc.getEncoded();
	  		transform.init(
			  	5,
			  	new Object[] {rsaPublicKeyClass}, null);
	  		RSAPublicKey extKey = (RSAPublicKey)
			  	transform.transformToObject(ret, 0, 
			  	ret.length, true);
	  		// Only modulus and exponent are carried over into the new PubKey.
	  		return new PubKey(extKey.n(), extKey.e());
		}
		
		throw new InvalidKeySpecException(
			"does not support "+ 
			keySpec.getClass().getName());
	}

 	protected KeySpec engineGetKeySpec
      (Key key,
       Class keySpec)
      throws InvalidKeySpecException 
    {

  	// public key
  		if (key instanceof java.security.interfaces.RSAPublicKey 
      		&& publicSpecClass.isAssignableFrom(keySpec)) 
      	{
			java.security.interfaces.RSAPublicKey rsa = 
	  		(java.security.interfaces.RSAPublicKey) key;
			return new RSAPublicKeySpec
		    (rsa.getModulus(), rsa.getPublicExponent());
	  	} 
  		else if (key instanceof RSAPrivateCrtKey
	   		&& privateCrtSpecClass.isAssignableFrom(keySpec)) 
      	{
			RSAPrivateCrtKey rsa = 
	  		(RSAPrivateCrtKey) key;
			return new RSAPrivateCrtKeySpec
		    (rsa.getModulus(), rsa.getPublicExponent(), 
		     rsa.getPrivateExponent(), 
			 rsa.getPrimeP(), rsa.getPrimeQ(), 
			 rsa.getPrimeExponentP(), rsa.getPrimeExponentQ(),
			 rsa.getCrtCoefficient());
		}

		// A private key without CRT parameters, or a mismatched key and spec pair, ends here.
		throw new InvalidKeySpecException("do not support "+key.getClass().getName());
  	}

  	protected Key engineTranslateKey(Key key) 
  	  throws InvalidKeyException 
  	{

		// Keys already of this provider's classes are returned as is, without copying.
		if (key instanceof PrivKey) 
    	{ // private key
	  		return key;
		} 
  		else if (key instanceof PubKey) 
    	{ // public key
	 		return key;
		} 
  		else if (key instanceof RSAPrivateCrtKey) 
    	{
	 		return new PrivKey((RSAPrivateCrtKey) key);
		} 
	  	else if (key instanceof java.security.interfaces.RSAPublicKey) 
  	    {
			return new PubKey
		    ((java.security.interfaces.RSAPublicKey) key);
		}
		
		throw new InvalidKeyException("invalid key"+key.getClass().getName());
  	}

	/**
	 * A missing class is turned into an Error, since these are core classes expected on every
	 * classpath.
	 */
	static Class loadClass(String name)
  	{
  		try 
      	{
	  		return Class.forName(name);
		} 
  		catch (ClassNotFoundException exc) 
  	    {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}


  	private CryptoTransform transform = (CryptoTransform)CryptoManager.getInstance(
  		CryptoTransform.TYPE, "RSAKEYFAC");

  	
  	/**
  	 * The static caches are still null when these finals are initialized, so each loadClass call
  	 * always runs once.
  	 */
  	private static final Class privateCrtSpecClass = (RSAKeyFactorySpi.cachedPrivateCrtKeySpec != null) ? 
  		RSAKeyFactorySpi.cachedPrivateCrtKeySpec : (cachedPrivateCrtKeySpec = loadClass("java.security.spec.RSAPrivateCrtKeySpec"));
  	private static final Class publicSpecClass = (RSAKeyFactorySpi.cachedPublicKeySpec != null) ? 
  		RSAKeyFactorySpi.cachedPublicKeySpec : (cachedPublicKeySpec = loadClass("java.security.spec.RSAPublicKeySpec"));
  	private static final Class rsaPublicKeyClass = (RSAKeyFactorySpi.cachedRsaPublicKey != null) ? 
  		RSAKeyFactorySpi.cachedRsaPublicKey : (cachedRsaPublicKey = loadClass("com.zalmerix.ecc.rsa.RSAPublicKey"));	
  	private static final Class rsaPrivateKeyClass = (RSAKeyFactorySpi.cachedRsaPrivateKey != null) ? 
  		RSAKeyFactorySpi.cachedRsaPrivateKey : (cachedRsaPrivateKey = loadClass("com.zalmerix.ecc.rsa.RSAPrivateKey"));
  
  	static Class cachedPrivateCrtKeySpec;
  	static Class cachedPublicKeySpec;
  	static Class cachedRsaPublicKey;
  	static Class cachedRsaPrivateKey;
}
