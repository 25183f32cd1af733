/*
 * Gives cipher subclasses key wrapping on top of their own engineDoFinal. Wrapping encrypts a
 * key's encoded bytes; unwrapping decrypts them and passes them to constructKey, which rebuilds a
 * key of the requested type. Each of the two checks first that cipherMode holds its matching mode.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the cipher SPIs: keeps the JCE mode as requested and wraps a key by encrypting its
 * encoding, unwraps by decrypting and rebuilding the key.
 */
public abstract class GenericCipher extends CipherSpi
{
  /**
   * The mode as requested in engineInit, WRAP_MODE and UNWRAP_MODE included.
   */
  protected int cipherMode;

  protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
  {
    if (cipherMode != Cipher.WRAP_MODE)
      throw new IllegalStateException("Cipher not initialized for wrapping.");
    byte[] encoded = key.getEncoded();
    if (encoded == null)
      throw new InvalidKeyException("Key has no encoding.");
    try
    {
      // A BadPaddingException from the encryption is rethrown as IllegalBlockSizeException, one of
      // the exceptions engineWrap may declare.
      return engineDoFinal(encoded, 0, encoded.length);
    }
    catch (BadPaddingException e)
    {
      throw new IllegalBlockSizeException(e.getMessage());
    }
  }

  protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    if (cipherMode != Cipher.UNWRAP_MODE)
      throw new IllegalStateException("Cipher not initialized for unwrapping.");
    byte[] encoded;
    try
    {
      // Both decryption failures become InvalidKeyException, since engineUnwrap cannot throw them.
      encoded = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    }
    catch (IllegalBlockSizeException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
    catch (BadPaddingException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
    return constructKey(encoded, wrappedKeyAlgorithm, wrappedKeyType);
  }

  /**
   * Rebuilds a key of the given type from its encoding.
   */
  protected Key constructKey(byte[] encoded, String algorithm, int type)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    try
    {
      switch (type)
      {
      case Cipher.SECRET_KEY:
        return new SecretKeySpec(encoded, algorithm);
      case Cipher.PRIVATE_KEY:
        // The KeyFactory is looked up by algorithm name among the installed providers, and an
        // unknown name throws NoSuchAlgorithmException to the caller; private keys are read as
        // PKCS#8 and public keys as X.509 SubjectPublicKeyInfo.
        return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
      case Cipher.PUBLIC_KEY:
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
      default:
        // Any type other than the three Cipher key constants is refused.
        throw new InvalidKeyException("Unknown key type " + type);
      }
    }
    catch (InvalidKeySpecException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
  }
}
