package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;

import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

/**
 * Implementation of javax.security.interfaces.ECPublicKey
 */
final class ECPublicKey extends ECPublicKeySpec
  implements javax.security.interfaces.ECPublicKey, KeySpec
{
  /**
   * reference to an instance of javax.security.interfaces.ECParams.
   */
  private ECParams params = null;

  /**
   * Constructor
   * @param format
   * @param compression compression mode of point representation.
   * @param key instance of com.zalmerix.ecc.interfaces.ECPublicKey.
   */
  public ECPublicKey(int format, int compression,
    com.zalmerix.ecc.interfaces.ECPublicKey key)
  {
    // The point and curve parameters are taken from the given key.
    super(format, compression, key.getPoint(), ((ECKey)key).getECParams());
  }

  /**
   * Constructor
   * @param format
   * @param compression
   * @param x curve point x MSB first
   * @param y curve point y MSB first
   * @param params
   */
  public ECPublicKey(int format, int compression, byte[] x, byte[] y,
    com.zalmerix.ecc.interfaces.ECParams params)
  {
    // The two coordinates are combined into one point on the given curve.
    super(format, compression, new PointSpec(x,y,params), params);
  }

  /**
   * Gets the associated elliptic curve parameters.
   */
  public ECParams getParams()
  {
    // Built on first use, then cached.
    if(params == null)
      params = (ECParams) CurveList.a(super.getECParams(), true);

    return params;
  }
}
