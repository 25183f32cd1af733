/*
 * Converts RSA keys between JCA key specs, encoded forms and two nested key classes that present
 * the library's RSA key types through the standard RSA interfaces. Spec-based creation copies the
 * numbers straight into those classes. PKCS#8 and X.509 encodings are parsed by one shared
 * CryptoTransform, initialized before each decode with the target key class. The nested classes
 * produce their own DER encodings in getEncoded unless the system configuration selects RAW
 * format. Decodes on one factory instance all share and re-initialize that transform field.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmOctets;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.structures.Pkcs1PrivateKey;
import com.zalmerix.ecc.asn1der.structures.RSAPublicKeyStructure;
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

public final class RSAKeyFactorySpi extends KeyFactorySpi {
	private static final Class privateCrtSpecClass =
		RSAPrivateCrtKeySpec.class;

	private static final Class publicSpecClass =
		RSAPublicKeySpec.class;

	private static final Class pkcs8SpecClass =
		PKCS8EncodedKeySpec.class;

	private static final Class x509SpecClass =
		X509EncodedKeySpec.class;

	/**
	 * Library key classes passed as the decoding transform's only parameter, naming the type
	 * transformToObject returns.
	 */
	private static final Class rsaPublicKeyClass =
		RSAPublicKey.class;

	private static final Class rsaPrivateKeyClass =
		RSAPrivateKey.class;

	/**
	 * Shared by both decode paths and re-initialized before each use.
	 */
	private CryptoTransform transform;

	// -------------------------------------------------------
	public RSAKeyFactorySpi() {
		transform = (CryptoTransform)CryptoManager.getInstance(
			CryptoTransform.TYPE, "RSAKEYFAC");
	}//end constructor

	// -------------------------------------------------------
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
		throws InvalidKeySpecException {

		// CRT specs are copied component by component; specs without CRT values fall to the
		// exception branch.
		if(keySpec instanceof RSAPrivateCrtKeySpec) {
			RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec)keySpec;
			return new _RSAPrivateKey(spec);
		} else if(keySpec instanceof PKCS8EncodedKeySpec) {
			PKCS8EncodedKeySpec spec = (PKCS8EncodedKeySpec)keySpec;
			byte[] encoding = spec.getEncoded();
			/*
			* get the key from the encoding (transform mode 5 decodes)
			*/
			transform.init(5, new
				Object[]{rsaPrivateKeyClass}, null);
			com.zalmerix.ecc.rsa.RSAPrivateKey privateKey;
			try {
			privateKey =
				(com.zalmerix.ecc.rsa.RSAPrivateKey)transform.transformToObject(
				encoding, 0, encoding.length, true);
			} catch(IllegalArgumentException iae) {
				// not DER, or a key of another algorithm
				throw new InvalidKeySpecException(iae.getMessage());
			}
			// The decoded library key is wrapped again so callers receive an RSAPrivateCrtKey.
			return new _RSAPrivateKey(privateKey);
		} else {
			// The message names the spec's class; a null spec throws NullPointerException here
			// instead.
			throw new InvalidKeySpecException(
				"does not support " + keySpec.getClass().getName());
		}
	}//end engineGeneratePrivate

	// -------------------------------------------------------
	protected PublicKey engineGeneratePublic(KeySpec keySpec)
		throws InvalidKeySpecException {

		if(keySpec instanceof RSAPublicKeySpec) {
			RSAPublicKeySpec spec = (RSAPublicKeySpec)keySpec;
			return new _RSAPublicKey(spec);
		} else if(keySpec instanceof X509EncodedKeySpec) {
			X509EncodedKeySpec spec = (X509EncodedKeySpec)keySpec;
			byte[] encoding = spec.getEncoded();
			transform.init(5, new
				Object[]{rsaPublicKeyClass}, null);
			com.zalmerix.ecc.rsa.RSAPublicKey publicKey;
			try {
			publicKey =
				(com.zalmerix.ecc.rsa.RSAPublicKey)transform.transformToObject(
				encoding, 0, encoding.length, true);
			} catch(IllegalArgumentException iae) {
				// not DER, or a key of another algorithm
				throw new InvalidKeySpecException(iae.getMessage());
			}
			// Only the modulus and public exponent are carried over from the decoded key.
			return new _RSAPublicKey(publicKey.n(), publicKey.e());
		} else {
			throw new InvalidKeySpecException(
				"does not support " + keySpec.getClass().getName());
		}
	}//end engineGeneratePublic

	// -------------------------------------------------------
	protected KeySpec engineGetKeySpec(Key key, Class keySpecClass)
		throws InvalidKeySpecException {

		if (key instanceof java.security.interfaces.RSAPublicKey) {
			// isAssignableFrom matches only the spec class itself or a subclass, so asking for
			// KeySpec.class matches nothing and reaches the exception at the end.
			if(publicSpecClass.isAssignableFrom(keySpecClass)) {
				java.security.interfaces.RSAPublicKey rsaKey =
					(java.security.interfaces.RSAPublicKey)key;
				return new RSAPublicKeySpec(
					rsaKey.getModulus(), rsaKey.getPublicExponent());
			} else if(x509SpecClass.isAssignableFrom(keySpecClass)) {
				// Built from the key's own getEncoded; for this factory's key classes that call
				// throws IllegalStateException in RAW format.
				return new X509EncodedKeySpec(
					((java.security.interfaces.RSAPublicKey)key).getEncoded());
			}
		} else if (key instanceof RSAPrivateCrtKey) {
			// Only CRT private keys are handled; other private key types fall through.
			if(privateCrtSpecClass.isAssignableFrom(keySpecClass)) {
				RSAPrivateCrtKey prv = (RSAPrivateCrtKey)key;
				return new RSAPrivateCrtKeySpec(
					prv.getModulus(),
					prv.getPublicExponent(),
					prv.getPrivateExponent(),
					prv.getPrimeP(),
					prv.getPrimeQ(),
					prv.getPrimeExponentP(),
					prv.getPrimeExponentQ(),
					prv.getCrtCoefficient());
			} else if(pkcs8SpecClass.isAssignableFrom(keySpecClass)) {
				return new PKCS8EncodedKeySpec(
					((RSAPrivateCrtKey)key).getEncoded());
			}
		}

		// Reached for every key and spec-class combination not returned above.
		throw new InvalidKeySpecException(
			"does not support " + key.getClass().getName() +
			" or " + keySpecClass.getName());
	}//end engineGetKeySpec

	// -------------------------------------------------------
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		// Keys already of this factory's classes are returned unchanged; other RSA keys are copied
		// into new instances.
		if(key instanceof _RSAPrivateKey) {
			return key;
		} else if(key instanceof _RSAPublicKey) {
			return key;
		} else if (key instanceof RSAPrivateCrtKey) {
			return new _RSAPrivateKey((RSAPrivateCrtKey)key);
		} else if (key instanceof java.security.interfaces.RSAPublicKey) {
			return new _RSAPublicKey((java.security.interfaces.RSAPublicKey)key);
		} else {
			// Non-RSA keys, and RSA private keys without CRT values, end here.
			throw new InvalidKeyException(
				"invalid key" + key.getClass().getName());
		}
	}//end engineTranslateKey

	// -------------------------------------------------------
	static class _RSAPublicKey extends RSAPublicKey
		implements java.security.interfaces.RSAPublicKey {

		// -------------------------------------
		protected _RSAPublicKey(BigInteger modulus, BigInteger exponent) {
			// All three constructors reduce to a modulus and exponent handed to the library's
			// public key type.
			super(modulus, exponent);
		}//end constructor

		// -------------------------------------
		protected _RSAPublicKey(java.security.interfaces.RSAPublicKey key) {
			super(key.getModulus(), key.getPublicExponent());
		}//end constructor

		// -------------------------------------
		protected _RSAPublicKey(RSAPublicKeySpec spec) {
			super(spec.getModulus(), spec.getPublicExponent());
		}//end constructor

		// -------------------------------------
		public BigInteger getModulus() {
			return n();
		}//end getModulus

		// -------------------------------------
		public BigInteger getPublicExponent() {
			return e();
		}//end getPublicExponent

		// -------------------------------------
		public String getFormat() {
			// format 10 is RAW
			if(SystemConfig.getConfig().getFormat()==SystemConfig.RAW) {
				// Follows the global configuration at each call, so the reported format tracks
				// that setting.
				return "RAW";
			} else {
				return "X.509";
			}				
		}//end getFormat

		// -------------------------------------
		public String getAlgorithm() {
			return "RSA";
		}//end getAlgorithm

		// -------------------------------------
		public byte[] getEncoded() {
			//we only support this if we're not in raw mode
			if(SystemConfig.getConfig().getFormat()==SystemConfig.RAW) {
				// In RAW configuration no encoding is produced, so callers need to check getFormat
				// before relying on this.
				throw new IllegalStateException("Cannot encode in RAW mode.");
			} 
			try {
				// encode public key
				ASN1ByteEncoder out = new ASN1ByteEncoder();
				// Encodes modulus and exponent as inner DER first, then wraps those bytes with the
				// algorithm identifier and encodes again.
				RSAPublicKeyStructure pub = new RSAPublicKeyStructure(n(),e());
				pub.encode(out);
				// we now have DER for public key -- put into wrapper
				// get OID for RSA -- no parameters needed
				byte[] publicOctets = out.toByteArray();
				AlgorithmOctets outerOct = 
				new AlgorithmOctets(new AlgorithmIdentifier("1.2.840.113549.1.1.1",null),
					publicOctets);
				// A new stream is needed because out still holds the inner encoding.
				out = new ASN1ByteEncoder();
				outerOct.encode(out);
				return out.toByteArray();
			} catch (ASN1EncodingException e) {
				// ASN.1 failures become unchecked because getEncoded cannot declare checked
				// exceptions.
				throw new IllegalStateException("Could not encode public key");
			} catch (ASN1ParsingException e) {
				throw new IllegalStateException("Could not encode public key");
			}
		}//end getEncoded
	}//end _RSAPublicKey

	// -------------------------------------------------------
	static class _RSAPrivateKey extends RSAPrivateKey
		implements RSAPrivateCrtKey {

		// ---------------------------------
		protected _RSAPrivateKey(RSAPrivateCrtKey key) {

			super(key.getModulus(),
				key.getPublicExponent(),
				key.getPrivateExponent(),
				key.getPrimeP(),
				key.getPrimeQ(),
				key.getPrimeExponentP(),
				key.getPrimeExponentQ(),
				key.getCrtCoefficient());
		}//end constructor

		// ---------------------------------
		protected _RSAPrivateKey(RSAPrivateCrtKeySpec spec) {

			super(spec.getModulus(),
				spec.getPublicExponent(),
				spec.getPrivateExponent(),
				spec.getPrimeP(),
				spec.getPrimeQ(),
				spec.getPrimeExponentP(),
				spec.getPrimeExponentQ(),
				spec.getCrtCoefficient());
			}//end constructor

		// ---------------------------------
		protected _RSAPrivateKey(com.zalmerix.ecc.rsa.RSAPrivateKey key) {
			// Library accessors map one to one: dP and dQ are the prime exponents and qInv is the
			// CRT coefficient.
			super(key.n(), key.e(), key.d(), key.p(),
				key.q(), key.dP(), key.dQ(), key.qInv());
		}//end constructor

		// ---------------------------------
		public BigInteger getModulus() {
			return n();
		}//end getModulus

		// ---------------------------------
		public BigInteger getPublicExponent() {
			return e();
		}//end getPublicExponent

		// ---------------------------------
		public BigInteger getPrivateExponent() {
			return d();
		}//end getPrivateExponent

		// ---------------------------------
		public BigInteger getPrimeP() {
			return p();
		}//end getPrimeP

		// ---------------------------------
		public BigInteger getPrimeQ() {
			return q();
		}//end getPrimeQ

		// ---------------------------------
		public BigInteger getPrimeExponentP() {
			return dP();
		}//end getPrimeExponentP

		// ---------------------------------
		public BigInteger getPrimeExponentQ() {
			return dQ();
		}//end getPrimeExponentQ

		// ---------------------------------
		public BigInteger getCrtCoefficient() {
			return qInv();
		}//end getCrtCoefficient

		// ---------------------------------
		public String getFormat() {
			// format 10 is RAW
			if(SystemConfig.getConfig().getFormat()==SystemConfig.RAW) {
				// The format follows the global configuration at call time, as for the public key.
				return "RAW";
			} else {
				return "PKCS#8";
			}
		}//end getFormat

		// ---------------------------------
		public String getAlgorithm() {
			return "RSA";
		}//end getAlgorithm

		// ---------------------------------
		public byte[] getEncoded() {

			// we only support this if we're not in raw mode
			if(SystemConfig.getConfig().getFormat()==SystemConfig.RAW) {
				throw new IllegalStateException("Cannot encode in RAW mode.");
			} 
			try {
				// encode private key
				ASN1ByteEncoder out = new ASN1ByteEncoder();
				// The inner DER carries all eight CRT values and is then wrapped in PrivateKeyInfo
				// with the algorithm identifier and null parameters.
				Pkcs1PrivateKey priv =
					new Pkcs1PrivateKey(
					n(),e(),d(),p(),q(),dP(),dQ(),qInv());
				priv.encode(out);
				// we now have DER for private key -- put into wrapper
				// get OID for RSA -- no parameters needed
				byte[] totalOctets = out.toByteArray();
				PrivateKeyInfo outerOct =
				new PrivateKeyInfo(new AlgorithmIdentifier("1.2.840.113549.1.1.1",null)
					,totalOctets);
				// A new stream so the outer encoding does not follow the inner bytes.
				out = new ASN1ByteEncoder();
				outerOct.encode(out);
				return out.toByteArray();
			} catch (ASN1EncodingException e) {
				// Converted to an unchecked exception, matching the public key's encoding.
				throw new IllegalStateException("Could not encode private key");
			} catch (ASN1ParsingException e) {
				throw new IllegalStateException("Could not encode private key");
			}
			
		}//end getEncoded
	}//end _RSAPrivateKey
}//end RSAKeyFactorySpi
