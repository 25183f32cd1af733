/*
 * Triple-DES cipher built on DESSpi; its key-size check accepts only 24-byte DESede secret keys.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;

public final class TDESCipherSpi extends DESSpi {

  public TDESCipherSpi() {
    super("TDES");
  }

  protected final int engineGetKeySize(Key key)
  	throws InvalidKeyException
  {
    if (!(key instanceof SecretKey)||!key.getAlgorithm().equals("DESede"))
    {
      throw new InvalidKeyException("Invalid DESede key.");
    }
    else if (key.getEncoded().length!=24)
    {
      throw new InvalidKeyException("Invalid DESede key length.");
    }
    // Every accepted key reports 112, not the 192 bits of its encoded length.
    return 112;
  }
}
