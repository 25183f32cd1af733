/*
 * Adapts the ARC4 transform to RC4 cipher calls: the key is checked for 1 to 256 bytes and its
 * encoded bytes go to the transform as its only parameter.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 * RC4 stream cipher over the ARC4 transform; keys of 1 to 256 bytes, no parameters.
 */
public final class ARC4Spi extends BlockCipherSpi
{
  public ARC4Spi()
  {
    super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "ARC4"), "ARC4");
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException
  {
    if (!(key instanceof SecretKey) || key.getEncoded() == null
        || key.getEncoded().length < 1 || key.getEncoded().length > 256)
      throw new InvalidKeyException("Invalid RC4 key.");
    return key.getEncoded().length * 8;
  }

  protected void initCipher(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Result unused; the call throws InvalidKeyException for a key outside 1 to 256 bytes before
    // anything is stored.
    engineGetKeySize(key);
    if (params != null)
      throw new InvalidAlgorithmParameterException("RC4 takes no parameters.");
    // Here slot 0 holds the key itself, not the mode as in the ARC2 and DES ciphers.
    transformParams[0] = key.getEncoded();
  }
}
