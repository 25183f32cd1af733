/*
 * Connects the RC5 transform to BlockCipherSpi: initCipher checks the key, reads the rounds and IV
 * from the parameter spec, fills the shared transformParams slots and then hands the IV to setIV.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5 with 32-bit words over the RC5 transform; keys of 1 to 255 bytes. The rounds come from an
 * RC5ParameterSpec, else 12.
 */
public final class RC5CipherSpi extends BlockCipherSpi
{
  public RC5CipherSpi()
  {
    super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "RC5"), "RC5");
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException
  {
    if (!(key instanceof SecretKey) || key.getEncoded() == null
        || key.getEncoded().length < 1 || key.getEncoded().length > 255)
      throw new InvalidKeyException("Invalid RC5 key.");
    // Size is in bits; for example, a 16-byte key reports 128.
    return key.getEncoded().length * 8;
  }

  protected void initCipher(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Called only for its check, and the returned size is discarded, so an invalid key fails
    // before any transform parameter is written.
    engineGetKeySize(key);
    int rounds = 12;
    byte[] iv = null;
    if (params instanceof RC5ParameterSpec)
    {
      // A spec with any word size other than 32, such as 64, is rejected.
      if (((RC5ParameterSpec)params).getWordSize() != 32)
        throw new InvalidAlgorithmParameterException("RC5 word size must be 32.");
      rounds = ((RC5ParameterSpec)params).getRounds();
      iv = ((RC5ParameterSpec)params).getIV();
    }
    else if (params instanceof IvParameterSpec)
      iv = ((IvParameterSpec)params).getIV();
    else if (params != null)
      throw new InvalidAlgorithmParameterException("RC5ParameterSpec required.");
    // Slots 1 and 3 are not touched here.
    transformParams[0] = mode;
    transformParams[2] = key.getEncoded();
    transformParams[4] = new Integer(rounds);
    setIV(iv);
  }
}
