package com.zalmerix.ecc.asn1der.asn1;

/**
 * Sink for DER bytes: identifier, definite length and contents.
 */
public abstract class ASN1Encoder {

  protected abstract void write(byte[] b, int off, int len);

  void write(int b) {
    write(new byte[] {(byte) b}, 0, 1);
  }

  void write(byte[] b) {
    write(b, 0, b.length);
  }

  /**
   * Writes one TLV: the identifier octet, the minimal definite length, then the contents.
   */
  void writeTLV(int identifier, byte[] contents) {
    write(identifier);
    int len = contents.length;
    if (len < 128) {
      write(len);
    } else {
      int n = 1;
      while ((len >>> (8 * n)) != 0 && n < 4) {
        n++;
      }
      write(0x80 | n);
      for (int i = n - 1; i >= 0; i--) {
        write(len >>> (8 * i));
      }
    }
    write(contents);
  }
}
