/*
 * An EC public key that is both a key spec, through ECPublicKeySpec, and a key under the
 * javax.security.interfaces ECPublicKey interface. It is built either from another key's point and
 * parameters or from raw x and y coordinate bytes wrapped in a PointSpec. getParams converts the
 * stored parameters through CurveList only when it is first asked and caches the result.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;

import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

/**
 * The ECPublicKey class represents an Elliptic Curve public key.
 *
 */
public final class ECPublicKey
  extends ECPublicKeySpec
  implements KeySpec, javax.security.interfaces.ECPublicKey {

  private transient ECParams params = null;

  /**
   * Constructs an Elliptic Curve public key from a public key object.
   * @param formatIdentifier The codec id (SystemConfig format, RAW or ASN1) used for the encoding.
   * @param ptCompression The point format getEncoded uses (SystemConfig point compression).
   * @param key A public key object to be copied.
   */
  public ECPublicKey(int formatIdentifier, int ptCompression, com.zalmerix.ecc.interfaces.ECPublicKey key) {
    super(formatIdentifier, ptCompression, key.getPoint(), key.getECParams());
  }

  /**
   * Constructs an Elliptic Curve public key from the provided key values and parameters. 
   * @param formatIdentifier The codec id (SystemConfig format, RAW or ASN1) used for the encoding.
   * @param ptCompression The point format getEncoded uses (SystemConfig point compression).
   * @param x The x component of the public key.
   * @param y The y component of the public key.
   * @param params The domain parameters for an Elliptic Curve.
   */
  public ECPublicKey(int formatIdentifier, int ptCompression, byte[] x, byte[] y, com.zalmerix.ecc.interfaces.ECParams params) {

    // The same params object is used twice: once to build the point from x and y, and once as the
    // key's domain parameters.
    super(formatIdentifier, ptCompression, new PointSpec(x, y, params), params);
  }


  public ECParams getParams() {
    if (this.params == null) {
      // The conversion runs only while the cached value is null, so later calls return the same
      // ECParams instance.
      this.params = (ECParams) CurveList.convertParams(getECParams(),true);
    }
    return this.params;
  }
}
