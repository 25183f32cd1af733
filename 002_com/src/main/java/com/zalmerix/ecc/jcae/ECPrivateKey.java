package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

/**
 * Implementation of javax.security.interfaces.ECPrivateKey
 */
final class ECPrivateKey extends ECPrivateKeySpec
  implements javax.security.interfaces.ECPrivateKey, KeySpec
{
  /**
   * reference to an instance of javax.security.interfaces.ECParams.
   */
  private ECParams params = null;

  /**
   * Constructor
   * @param format
   * @param key instance of com.zalmerix.ecc.interfaces.ECPrivateKey
   */
  public ECPrivateKey(int format, com.zalmerix.ecc.interfaces.ECPrivateKey key)
  {
    // The sign argument 1 reads the bytes as unsigned. For example, {0xFF} gives 255, not -1.
    super(format, new BigInteger(1, key.getExp()),
      ((ECKey)key).getECParams());
  }

  /**
   * Constructor
   * @param format
   * @param exp ECPrivateKey value. MSB first.
   * @param params ECParams
   */
  public ECPrivateKey(int format, byte[] exp, com.zalmerix.ecc.interfaces.ECParams params)
  {
    // The bytes are read as unsigned, most significant byte first.
    super(format, new BigInteger(1, exp), params);
  }

  /**
   * Gets the associated elliptic curve parameters.
   */
  public ECParams getParams()
  {
    // Built on first use, then cached, so later calls return the same object.
    if(params == null)
    {
      params = (ECParams)
        CurveList.a(super.getECParams(), true);
    }

    return params;
  }
}
