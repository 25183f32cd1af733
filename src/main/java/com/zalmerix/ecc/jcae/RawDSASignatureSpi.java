/*
 * DSA signature service that only fixes the parent constructor argument to 1.
 */
package com.zalmerix.ecc.jcae;

public final class RawDSASignatureSpi extends DSASignatureSpi 
{
  public RawDSASignatureSpi() 
  {
    super(1);
  }
}
