/*
 * Builds secret keys from key specs by taking their raw bytes and accepting them only when their
 * length appears in the lengths array; each accepted key comes back as a SecretKeyZeroizeable.
 * engineTranslateKey rewraps a key's bytes and sends them through engineGenerateSecret, so it
 * passes the same checks. engineGetKeySpec goes the other way, using reflection on the byte[]
 * constructor of keySpecClass.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the secret key factories of raw symmetric keys. A key comes from a SecretKeySpec of the
 * same algorithm or from the algorithm's own key spec class (one with a byte[] constructor and
 * getKey(), such as DESKeySpec), and goes back to either.
 */
abstract class RawSecretKeyFactorySpi extends SecretKeyFactorySpi
{
  private String algorithm;
  private Class keySpecClass;
  private int[] lengths;

  /**
   * lengths holds the accepted key sizes in bytes; a null keySpecClass means only SecretKeySpec is
   * accepted.
   */
  protected RawSecretKeyFactorySpi(String algorithm, Class keySpecClass, int[] lengths)
  {
    this.algorithm = algorithm;
    this.keySpecClass = keySpecClass;
    this.lengths = lengths;
  }

  protected SecretKey engineGenerateSecret(KeySpec spec) throws InvalidKeySpecException
  {
    byte[] key = null;
    try
    {
      // A SecretKeySpec naming another algorithm falls through to the keySpecClass test;
      // reflection failures are turned into InvalidKeySpecException below.
      if (spec instanceof SecretKeySpec
          && algorithm.equalsIgnoreCase(((SecretKeySpec)spec).getAlgorithm()))
        key = ((SecretKeySpec)spec).getEncoded();
      else if (keySpecClass != null && keySpecClass.isInstance(spec))
        key = (byte[])keySpecClass.getMethod("getKey", new Class[0]).invoke(spec, new Object[0]);
    }
    catch (Exception e)
    {
      throw new InvalidKeySpecException(e.toString());
    }
    if (key == null)
      throw new InvalidKeySpecException("Invalid " + algorithm + " key spec.");
    // For example, lengths {8} accepts an 8-byte key, while 7 bytes reach the length exception.
    for (int i = 0; i < lengths.length; i++)
      if (key.length == lengths[i])
        return new SecretKeyZeroizeable(key, algorithm);
    throw new InvalidKeySpecException("Invalid " + algorithm + " key length.");
  }

  protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException
  {
    if (key == null || keySpec == null || !algorithm.equalsIgnoreCase(key.getAlgorithm()))
      throw new InvalidKeySpecException("Invalid " + algorithm + " key.");
    // Tested first, so a request for KeySpec.class itself yields a SecretKeySpec.
    if (keySpec.isAssignableFrom(SecretKeySpec.class))
      return new SecretKeySpec(key.getEncoded(), algorithm);
    if (keySpecClass != null && keySpec.isAssignableFrom(keySpecClass))
    {
      try
      {
        return (KeySpec)keySpecClass.getConstructor(new Class[] {byte[].class})
          .newInstance(new Object[] {key.getEncoded()});
      }
      catch (Exception e)
      {
        throw new InvalidKeySpecException(e.toString());
      }
    }
    throw new InvalidKeySpecException("Unsupported key spec " + keySpec.getName());
  }

  protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
  {
    try
    {
      // A key of another algorithm is rejected with the messages of engineGenerateSecret.
      return engineGenerateSecret(new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
    }
    catch (InvalidKeySpecException e)
    {
      throw new InvalidKeyException(e.getMessage());
    }
  }
}
