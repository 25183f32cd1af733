/*
 * Implements an RSA Cipher provider on top of a library CryptoTransform. All input for one message
 * is collected in a single buffer sized to the key, and the transform runs on it only at doFinal.
 * engineSetMode and engineSetPadding only record names, and initWithKey turns them into the
 * transform's parameter array, so they affect only later inits. Every init path converts the JCE
 * key into the library's own key object, initializes the transform and sizes the buffer from the
 * transform's input size. After each successful doFinal the transform is re-initialized with the
 * same parameters, so one init serves many messages.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.rsa.RSAPrivateKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.ArrayCopy;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class RSACipherSpi extends GenericCipher {
	// -------------------------------------------------------
	private CryptoTransform cipherTransform;
	/**
	 * Caller-supplied source from engineInit, possibly null; getRandom replaces null with a
	 * default SecureRandom on first use.
	 */
	private SecureRandom random;
	/**
	 * Built by initWithKey and reused by every re-init: slot 0 holds the library key object, slot
	 * 1 the encoding scheme name, slot 2 an options array.
	 */
	private Object[] params;

	/**
	 * Name chosen by engineSetMode; initWithKey copies it into the default options array, which
	 * only the OAEP and raw paths keep.
	 */
	private String blockMode="ECB";
	/**
	 * Padding chosen by engineSetPadding; PKCS1 and OAEP select their schemes, and any other
	 * accepted name falls through to RawExpRsa.
	 */
	private String padding="PKCS1";
	/**
	 * opMode is the requested mode with WRAP folded into ENCRYPT and UNWRAP into DECRYPT; initMode
	 * is the transform code passed to every init call.
	 */
	private int opMode, initMode;

	/**
	 * Holds the whole message, because only one RSA block is processed; its length is the
	 * transform's input size for the current key and padding, so longer data is rejected rather
	 * than split.
	 */
	private byte[] buffer;
	/**
	 * Number of bytes collected in buffer since the last init or successful doFinal.
	 */
	private int bufferOffset;

	// -------------------------------------------------------
	public RSACipherSpi() {
		cipherTransform = (CryptoTransform)CryptoManager.
			getInstance(CryptoTransform.TYPE, "RSA");
		params = new Object[3];
	}//end constructor

	// -------------------------------------------------------
	private SecureRandom getRandom() {
		// Lazy fallback for engineInit being called with a null SecureRandom.
		if(random==null) {
			random = new SecureRandom();
		}
		return random;
	}//end getRandom

	// -------------------------------------------------------
    protected final byte[] engineDoFinal(byte[] input, int inputOffset, int inputLength)
		throws IllegalBlockSizeException, BadPaddingException {

		// Throws IllegalStateException if no init has succeeded yet.
		checkInitialized();

		// A null input finishes with only the bytes that earlier update calls buffered.
		if(input != null) {
			// Example: with a 100-byte buffer already holding 60 bytes, a 50-byte final chunk
			// fails because 50 > 40, while a 40-byte chunk fits exactly.
			if(inputLength > buffer.length-bufferOffset) {
				throw new IllegalBlockSizeException("too big.");
			}

			System.arraycopy(input, inputOffset, buffer, bufferOffset, inputLength);
			bufferOffset += inputLength;
		}

		try {
			byte[] output = cipherTransform.transform(buffer, 0, bufferOffset, true);
			// Re-initializing with the stored parameters readies the transform for the next
			// message, so the same cipher can be used again without calling init.
			cipherTransform.init(initMode, params, getRandom());
			// The offset is reset only after success.
			bufferOffset = 0;
			return output;
		} catch(RuntimeException bpe) {
			// Drops only this call's chunk and keeps data buffered by update; any runtime failure
			// of the transform is reported as BadPaddingException.
			bufferOffset -= inputLength;
			throw new BadPaddingException(bpe.getMessage());
		}
    }//end engineDoFinal

	// -------------------------------------------------------
	protected final int engineDoFinal(byte[] input, int inputOffset, int inputLength,
	                                  byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {

		checkInitialized();

		if(input != null) {
			if(input==output) {
				// Input that is the same array as output is read from a copy instead.
				input = ArrayCopy.copyBytes(input);
			}
			if(inputLength > buffer.length-bufferOffset) {
				throw new IllegalBlockSizeException("too big.");
			}
			// The space check runs before anything is buffered, so a ShortBufferException leaves
			// the state unchanged and the call can be repeated with a larger array.
			if((output.length-outputOffset) <
			   cipherTransform.outputSize(bufferOffset+inputLength, true)) {

				throw new ShortBufferException();
			}

			System.arraycopy(input, inputOffset, buffer, bufferOffset, inputLength);
			bufferOffset += inputLength;
		}
		else if((output.length-outputOffset) < cipherTransform.outputSize(bufferOffset, true)) {
			// Without input the buffered data alone must fit.
			throw new ShortBufferException();
		}

		try {
			// Writes straight into the caller's array at outputOffset and returns the number of
			// bytes written.
			int byteCount = cipherTransform.transform(buffer, 0, bufferOffset, output, outputOffset, true);
			cipherTransform.init(initMode, params, getRandom());
			bufferOffset = 0;
			return byteCount;
		} catch(RuntimeException bpe) {
			bufferOffset -= inputLength;
			throw new BadPaddingException(bpe.getMessage());
		}
	}//end engineDoFinal

	// -------------------------------------------------------
	protected final int engineGetBlockSize() {
		if(buffer==null) {
			// There is no buffer before the first init.
			return 0;
		}

		// Reports the room left in the message buffer, not a fixed block length; for example, a
		// 100-byte buffer holding 30 bytes reports 70.
		return buffer.length-bufferOffset;
	}//end engineGetBlockSize

	// -------------------------------------------------------
	protected final byte[] engineGetIV() {
		return null;
	}//end engineGetIV

	// -------------------------------------------------------
	protected final int engineGetKeySize(Key key) throws InvalidKeyException {
		if(key instanceof RSAPrivateCrtKey) {
			// Key size is the modulus length in bits; only CRT private keys and public keys are
			// recognized, the same types engineInit accepts.
			return ((RSAPrivateCrtKey)key).getModulus().bitLength();
		}
		if(key instanceof RSAPublicKey) {
			return ((RSAPublicKey)key).getModulus().bitLength();
		}
		throw new InvalidKeyException("Invalid RSA key.");
	}//end engineGetKeySize

	// -------------------------------------------------------
	protected final int engineGetOutputSize(int inputLength) {
		// Passes false as the final flag, unlike the doFinal space check, which passes true.
		return cipherTransform.outputSize(inputLength, false);
	}//end engineGetOutputSize

	// -------------------------------------------------------
	protected final AlgorithmParameters engineGetParameters() {
		// we do not support this feature.
		return null;
	}//end engineGetParameters

	// -------------------------------------------------------
	protected final void engineInit(int mode, Key key, AlgorithmParameterSpec paramSpec,
	                                SecureRandom random) throws InvalidKeyException,
	                                    InvalidAlgorithmParameterException {

		// A plain RSA private key without CRT values fails here; paramSpec is never read.
		if(!(key instanceof RSAPrivateCrtKey) && !(key instanceof RSAPublicKey)) {
			throw new InvalidKeyException("wrong key.");
		}

		// Stored before initWithKey because the transform init inside it draws on getRandom.
		this.random = random;
		initWithKey(mode, key);
	}//end engineInit

	// -------------------------------------------------------
	protected final void engineInit(int mode, Key key, AlgorithmParameters params,
	                                SecureRandom random) throws InvalidKeyException,
	                                    InvalidAlgorithmParameterException {

		// The AlgorithmParameters argument is ignored and the call joins the plain key path.
		engineInit(mode, key, random);
	}//end engineInit

	// -------------------------------------------------------
    protected final void engineInit(int mode, Key key, SecureRandom random)
		throws InvalidKeyException {

		try {
			// The null cast selects the AlgorithmParameterSpec overload, which performs the
			// key-type check.
			engineInit(mode, key, (AlgorithmParameterSpec)null, random);
		} catch(InvalidAlgorithmParameterException ie) {
			// This signature cannot throw the checked parameter exception, so it is rethrown
			// unchecked.
			throw new IllegalArgumentException(ie.getMessage());
		}
	}//end engineInit

	// -------------------------------------------------------
	protected final void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Names are compared ignoring case; a null mode throws NullPointerException here.
		if(!mode.equalsIgnoreCase("PKCS1") && 
			!mode.equalsIgnoreCase("ECB") && 
			!mode.equalsIgnoreCase("MD2") && 
			!mode.equalsIgnoreCase("MD5") && 
			!mode.equalsIgnoreCase("SHA-1") &&
         !mode.equalsIgnoreCase("SHA1") &&  
         !mode.equalsIgnoreCase("SHA-224") && 
         !mode.equalsIgnoreCase("SHA224") && 
         !mode.equalsIgnoreCase("SHA-256") && 
         !mode.equalsIgnoreCase("SHA256") && 
         !mode.equalsIgnoreCase("SHA-384") && 
         !mode.equalsIgnoreCase("SHA384") && 
         !mode.equalsIgnoreCase("SHA-512") && 
			!mode.equalsIgnoreCase("SHA512")&&
			!mode.equalsIgnoreCase("RAW")
			) {
			throw new NoSuchAlgorithmException("mode not supported: " + mode);
		}

		// ECB is stored as PKCS1 and SHA1 as SHA-1; other names keep the caller's spelling and
		// case.
		if(mode.equalsIgnoreCase("ECB")) {
			mode = "PKCS1";
		}

		if(mode.equalsIgnoreCase("SHA1")) {
			mode = "SHA-1";
		}

		// Only recorded here; it reaches the transform at the next init.
		blockMode = mode;
	}//end engineSetMode

	// -------------------------------------------------------
	protected final void engineSetPadding(String padding)
		throws NoSuchPaddingException {

		// NOPADDING passes this check and later maps to RawExpRsa, because initWithKey tests only
		// for PKCS1 and OAEP.
		if(!padding.equalsIgnoreCase("PKCS1") && !padding.equalsIgnoreCase("PKCS1Padding") && !padding.equalsIgnoreCase("OAEP") && !padding.equalsIgnoreCase("NOPADDING")) {
			throw new NoSuchPaddingException("padding not supported: " + padding);
		}

		// Normalizing lets initWithKey test for the single name PKCS1.
		if(padding.equalsIgnoreCase("PKCS1Padding")) {
			padding = "PKCS1";
		}

		this.padding = padding;
	}//end engineSetPadding

	// -------------------------------------------------------
    protected final byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// Update only buffers bytes; nothing is output until doFinal.
		checkInitialized();

		// Null input, a length of zero or less, or an array too short for offset plus length is
		// ignored without error.
		if(inputLen > 0 && input!= null && input.length-inputOffset >= inputLen) {
			if(inputLen > buffer.length-bufferOffset) {
				// This signature allows no checked exception, so overflow is
				// IllegalArgumentException here, where doFinal uses IllegalBlockSizeException.
				throw new IllegalArgumentException("too big.");
			}
			System.arraycopy(input, inputOffset, buffer, bufferOffset, inputLen);
			bufferOffset += inputLen;
		}

		return null;
    }//end engineUpdate

	// -------------------------------------------------------
	protected final int engineUpdate(byte[] input, int inputOffset, int inputLen,
		byte[] output, int outputOffset) throws ShortBufferException {

		// Delegates the buffering and always reports 0 bytes written.
		engineUpdate(input, inputOffset, inputLen);
		return 0;
	}//end engineUpdate

	// -------------------------------------------------------
	private void checkInitialized() {
		// mode 0 means the transform has not been initialized
		if(cipherTransform.getMode()==0) {
			throw new IllegalStateException("not initialized.");
		}
	}//end checkInitialized

	// -------------------------------------------------------
	private void initWithKey(int mode, Key key) throws InvalidKeyException {
		// cipherMode, from GenericCipher, keeps the mode as requested, WRAP or UNWRAP included,
		// while opMode holds the folded mode used below.
		this.cipherMode = mode;
		opMode=mode;
		if(opMode==Cipher.WRAP_MODE) {
			opMode=Cipher.ENCRYPT_MODE;
		} else if(opMode==Cipher.UNWRAP_MODE) {
			opMode=Cipher.DECRYPT_MODE;
		}

		// transform init mode: 3 for encryption, 4 for decryption
		initMode = (opMode==Cipher.ENCRYPT_MODE)?3:4;

		// The PKCS1 branches overwrite these default options with a single Boolean, so blockMode
		// reaches the transform only for OAEP and raw encoding; as the OAEP hash, a mode that
		// names no hash (ECB, PKCS1, RAW) means SHA-1.
		params[2] = new Object[] { blockMode.equalsIgnoreCase("PKCS1") || blockMode.equalsIgnoreCase("ECB")
			|| blockMode.equalsIgnoreCase("RAW") ? "SHA-1" : blockMode, "MGF1" };

		// The private interface is tested first, so a key implementing both is handled as a
		// private key.
		if(key instanceof RSAPrivateCrtKey) {
			if(opMode==Cipher.DECRYPT_MODE) {
				if(padding.equalsIgnoreCase("PKCS1")) {
					params[1] = "EME-PKCS1-v1_5-Decode";
					// Boolean.TRUE goes with private-key decryption and public-key encryption, and
					// FALSE with the reverse pairings.
					params[2] = new Object[] {Boolean.TRUE};
				} else if(padding.equalsIgnoreCase("OAEP")) {  /*it's OAEP*/
					params[1] = "EME-OAEP-Decode";
				} else {
					// Any padding other than PKCS1 or OAEP, NOPADDING included, selects raw
					// exponentiation.
					params[1] = "RawExpRsa";
				}
			} else {
				if(padding.equalsIgnoreCase("PKCS1")) {
					params[1] = "EME-PKCS1-v1_5-Encode";
					params[2] = new Object[] {Boolean.FALSE};
				} else if(padding.equalsIgnoreCase("OAEP")) {
				    params[1] = "EME-OAEP-Encode";
				} else {
				    params[1] = "RawExpRsa";
				}
			}
			
			RSAPrivateCrtKey pKey = (RSAPrivateCrtKey)key;
			// Copies all eight CRT components into the library's own key type, which fills slot 0.
			params[0] = new RSAPrivateKey(
				pKey.getModulus(), 
				pKey.getPublicExponent(), 
				pKey.getPrivateExponent(), 
				pKey.getPrimeP(), 
				pKey.getPrimeQ(), 
				pKey.getPrimeExponentP(), 
				pKey.getPrimeExponentQ(), 
				pKey.getCrtCoefficient());
		} else if(key instanceof RSAPublicKey) {
			if(opMode==Cipher.ENCRYPT_MODE) {
			 if(padding.equalsIgnoreCase("PKCS1")) {
			   params[1] = "EME-PKCS1-v1_5-Encode";
			   params[2] = new Object[] {Boolean.TRUE};
				} else if(padding.equalsIgnoreCase("OAEP")) {
			   params[1] = "EME-OAEP-Encode";
				} else {
			   params[1] = "RawExpRsa";
				}
			} else {
				if(padding.equalsIgnoreCase("PKCS1")) {
				    params[1] = "EME-PKCS1-v1_5-Decode";
				    params[2] = new Object[] {Boolean.FALSE};
				} else if(padding.equalsIgnoreCase("OAEP")) {
				    params[1] = "EME-OAEP-Decode";
				} else {
				    params[1] = "RawExpRsa";
				}
			}
			
			RSAPublicKey pKey = (RSAPublicKey)key;
			// Fully qualified because the simple name RSAPublicKey refers to the
			// java.security.interfaces import.
			params[0] = new com.zalmerix.ecc.rsa.RSAPublicKey(
				pKey.getModulus(), pKey.getPublicExponent());
		}

		try {
		    cipherTransform.init(initMode, params, getRandom());
		} catch(RuntimeException re) {
		    throw new InvalidKeyException(re.getMessage());
		}
		// Input size depends on the key length and the padding overhead; a value of zero or less
		// is refused.
		int inputSize = cipherTransform.inputSize();
		if(inputSize<=0) {
			throw new InvalidKeyException("key too small");
		}
		// A fresh buffer discards anything collected under the previous init.
		buffer = new byte[inputSize];
		bufferOffset = 0;
	}//end initWithKey

	// -------------------------------------------------------
}//end RSACipherSpi
