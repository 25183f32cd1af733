/*
 * Accepts only keys that are a SecretKey whose algorithm is exactly "DES" and whose encoding is 8
 * bytes, and reports their effective size as 56 bits.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;

/**
 * DES cipher.
*/
public final class DESCipherSpi extends DESSpi
{
  public DESCipherSpi()
  {
    super("DES");
  }

  // returns the effective key length in bits.
  protected final int engineGetKeySize(Key key) throws InvalidKeyException
  {
    if((key instanceof SecretKey) == false ||
    !(key.getAlgorithm().equals("DES")))
      throw new InvalidKeyException("Invalid DES key.");

    if(key.getEncoded().length !=8)
      throw new InvalidKeyException("Invalid DES key length.");

    // Each of the 8 key bytes carries one parity bit, so 8*7 = 56 bits remain.
    return 8*7;
  }
}
