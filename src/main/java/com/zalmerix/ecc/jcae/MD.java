/*
 * Adapts a named library hash transform to MessageDigestSpi: updates pass bytes to the transform
 * with the final flag false, and digest calls it with no input and the final flag true to get the
 * hash.
 */
package com.zalmerix.ecc.jcae;

import java.security.MessageDigestSpi;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

/**
 * Base of the message digest SPIs: runs the hash transform of the given name.
 */
public abstract class MD extends MessageDigestSpi
{
  private CryptoTransform hash;

  protected MD(String name)
  {
    hash = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, name);
    hash.init(5, null, null);
  }

  protected int engineGetDigestLength()
  {
    return hash.outputSize(0, true);
  }

  protected void engineUpdate(byte input)
  {
    engineUpdate(new byte[] {input}, 0, 1);
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    hash.transform(input, offset, len, false);
  }

  protected byte[] engineDigest()
  {
    return hash.transform(null, 0, 0, true);
  }

  protected void engineReset()
  {
    // Repeats the constructor's init, which restarts the hash.
    hash.init(5, null, null);
  }
}
