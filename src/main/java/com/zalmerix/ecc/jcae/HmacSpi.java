/*
 * Feeds MAC input to one HMAC transform per instance, which engineReset keys with the stored hash
 * name and key bytes; until engineInit supplies a key, a reset leaves the transform untouched.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

/**
 * Base of the HMAC SPIs: runs the HMAC transform over the hash of the given name.
 */
public abstract class HmacSpi extends MacSpi
{
  private String hashName;
  private byte[] key;
  private CryptoTransform hmac = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "HMAC");

  protected HmacSpi(String hashName)
  {
    this.hashName = hashName;
  }

  protected int engineGetMacLength()
  {
    // The MAC length is whatever the transform reports as its final output size for zero further
    // input bytes.
    return hmac.outputSize(0, true);
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if (params != null)
      throw new InvalidAlgorithmParameterException("HMAC takes no parameters.");
    if (!(key instanceof SecretKey) || key.getEncoded() == null)
      throw new InvalidKeyException("HMAC needs a secret key.");
    // Storing the key before engineReset lets every later reset rekey the transform with the same
    // key.
    this.key = key.getEncoded();
    engineReset();
  }

  protected void engineUpdate(byte input)
  {
    engineUpdate(new byte[] {input}, 0, 1);
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    hmac.transform(input, offset, len, false);
  }

  protected byte[] engineDoFinal()
  {
    return hmac.transform(null, 0, 0, true);
  }

  protected void engineReset()
  {
    if (key != null)
      hmac.init(5, new Object[] {hashName, key}, null);
  }
}
