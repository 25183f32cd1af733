/*
 * Gathers every write made during encoding into one in-memory buffer, and toByteArray returns all
 * bytes written so far.
 */
package com.zalmerix.ecc.asn1der.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes in memory.
 */
public class ASN1ByteEncoder extends ASN1Encoder {
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  public ASN1ByteEncoder() {
  }

  protected void write(byte[] b, int off, int len) {
    out.write(b, off, len);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }
}
