/*
 * ECDSA signature service that only fixes the parent constructor argument to 1.
 */
package com.zalmerix.ecc.jcae;

public final class RawECDSASignatureSpi extends ECDSASignatureSpi 
{
  public RawECDSASignatureSpi() 
  {
    super(1);
  }
}
