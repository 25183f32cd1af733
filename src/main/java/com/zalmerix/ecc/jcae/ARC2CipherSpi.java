/*
 * Adapts the ARC2 transform to RC2 cipher calls. engineGetKeySize checks the key length, and
 * initCipher puts the mode, the key bytes and the effective key bits in transformParams and then
 * sets the IV. engineGetParameters rebuilds an RC2 parameter object from those stored bits and the
 * IV.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 over the ARC2 transform; keys of 1 to 128 bytes. The effective key bits come from an
 * RC2ParameterSpec, else they are the key's bits.
 */
public final class ARC2CipherSpi extends BlockCipherSpi
{
  public ARC2CipherSpi()
  {
    super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "ARC2"), "RC2");
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException
  {
    // Accepts only secret keys of 1 to 128 encoded bytes; a 16-byte key reports 128 bits.
    if (!(key instanceof SecretKey) || key.getEncoded() == null
        || key.getEncoded().length < 1 || key.getEncoded().length > 128)
      throw new InvalidKeyException("Invalid RC2 key.");
    return key.getEncoded().length * 8;
  }

  protected void initCipher(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Also serves as the key check, so a bad key throws before any slot is written; the bits it
    // returns are used unless an RC2ParameterSpec gives its own effective bits.
    int bits = engineGetKeySize(key);
    byte[] iv = null;
    if (params instanceof RC2ParameterSpec)
    {
      bits = ((RC2ParameterSpec)params).getEffectiveKeyBits();
      iv = ((RC2ParameterSpec)params).getIV();
    }
    else if (params instanceof IvParameterSpec)
      iv = ((IvParameterSpec)params).getIV();
    else if (params != null)
      throw new InvalidAlgorithmParameterException("RC2ParameterSpec required.");
    transformParams[0] = mode;
    transformParams[2] = key.getEncoded();
    transformParams[4] = new Integer(bits);
    setIV(iv);
  }

  protected AlgorithmParameters engineGetParameters()
  {
    // With no IV there is nothing to report, so null is returned; a failure to get or initialise
    // the provider's RC2 parameters also yields null, and slot 4 must already hold the bits from
    // initCipher.
    if (engineGetIV() == null)
      return null;
    try
    {
      AlgorithmParameters p = AlgorithmParameters.getInstance("RC2", "Zalmerix");
      p.init(new RC2ParameterSpec(((Integer)transformParams[4]).intValue(), engineGetIV()));
      return p;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
