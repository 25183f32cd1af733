/*
 * ECNR signature service that only fixes the parent constructor argument to 1.
 */
package com.zalmerix.ecc.jcae;

public final class RawECNRSignatureSpi extends ECNRSignatureSpi 
{
  public RawECNRSignatureSpi() 
  {
    super(1);
  }
}
