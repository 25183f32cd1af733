package com.zalmerix.ecc.fips;

/**
 * <p/>
 * Thrown when the FIPS module refuses an operation or a FIPS check fails.
 */
public class FIPSException extends Exception {
  public FIPSException(String message) {
    super(message);
  }
}
