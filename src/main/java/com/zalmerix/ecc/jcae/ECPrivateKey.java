/*
 * An EC private key that is both a key spec, through ECPrivateKeySpec, and a key under the
 * javax.security.interfaces ECPrivateKey interface. The exponent bytes are read as an unsigned
 * BigInteger. getParams converts the stored parameters through CurveList only when it is first
 * asked and keeps the result.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.ECPrivateKeySpec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

/**
 * The ECPrivateKey class represents a Elliptic Curve private key.
 *
 */
public final class ECPrivateKey 
  extends ECPrivateKeySpec
  implements KeySpec, javax.security.interfaces.ECPrivateKey {

  private transient ECParams params = null;

  /**
   * Constructs a Elliptic Curve private key from the given key.
   * @param format The codec id (SystemConfig format, RAW or ASN1) used for the encoding.
   * @param key A private key object to be copied.
   */
  public ECPrivateKey(int format, com.zalmerix.ecc.interfaces.ECPrivateKey key) {
    // The signum 1 makes the exponent bytes positive, so an exponent whose top bit is set is not
    // read as negative.
    super(format, new BigInteger(1, key.getExp()), key.getECParams());
 }

  /**
   * Constructs a Elliptic Curve private key from the provided key value and parameters. 
   * @param format The codec id (SystemConfig format, RAW or ASN1) used for the encoding.
   * @param key The private key SEC 1 V2.0 bytes.
   * @param params The domain parameters for an Elliptic Curve.
   */
  public ECPrivateKey(int format, byte[] key, com.zalmerix.ecc.interfaces.ECParams params) {
    super(format, new BigInteger(1, key), params);
  }


  public ECParams getParams() {
    if (this.params == null) {
      // The converted parameters are cached after the first call. If convertParams returns null,
      // the conversion is attempted again on the next call.
      this.params = (ECParams) CurveList.convertParams(getECParams(),true);
    }
    return this.params;
  }
}
