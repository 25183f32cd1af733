package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Base of the DES, DESede and DESX ciphers: the subclass's engineGetKeySize checks the key, an
 * IvParameterSpec gives the IV, and the parameters come back from the provider's IV parameters.
 */
abstract class DESSpi extends BlockCipherSpi
{
  protected DESSpi(String name)
  {
    super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, name), name);
  }

  protected void initCipher(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    engineGetKeySize(key);
    if (params != null && !(params instanceof IvParameterSpec))
      throw new InvalidAlgorithmParameterException("IvParameterSpec required.");
    transformParams[0] = mode;
    transformParams[2] = key.getEncoded();
    setIV(params == null ? null : ((IvParameterSpec)params).getIV());
  }

  protected AlgorithmParameters engineGetParameters()
  {
    if (engineGetIV() == null)
      return null;
    try
    {
      AlgorithmParameters p = AlgorithmParameters.getInstance(alg, "Zalmerix");
      p.init(new IvParameterSpec(engineGetIV()));
      return p;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
