package com.zalmerix.ecc.util;

/**
 * <p/>
 * Thrown when a number or string cannot be converted to the requested form.
 */
public class ConversionException extends Exception {
  public ConversionException(String message) {
    super(message);
  }
}
