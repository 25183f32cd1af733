package com.zalmerix.ecc.asn1der.asn1;

/**
 * Reads DER elements in order from a byte range. The decoder handed to decodeContents covers
 * exactly the contents of one element.
 */
public abstract class ASN1Decoder {
  private byte[] buf;
  private int pos;
  private int limit;

  protected ASN1Decoder(byte[] buf, int off, int limit) {
    this.buf = buf;
    this.pos = off;
    this.limit = limit;
  }

  /**
   * The next identifier with the constructed bit cleared (SEQUENCE gives 16, [0] gives 0x80), or
   * -1 when nothing is left.
   */
  public int peekTag() {
    return atEnd() ? -1 : (buf[pos] & 0xDF);
  }

  public boolean atEnd() {
    return pos >= limit;
  }

  /**
   * Reads the identifier and length of the next element, checks the identifier and returns a
   * decoder over its contents; this decoder moves past the element.
   */
  ASN1Decoder open(int identifier) throws ASN1ParsingException {
    if (atEnd()) {
      throw new ASN1ParsingException("unexpected end of data");
    }
    int id = buf[pos++] & 0xFF;
    if (id != identifier) {
      throw new ASN1ParsingException("unexpected tag 0x" + Integer.toHexString(id)
          + ", expected 0x" + Integer.toHexString(identifier));
    }
    if (atEnd()) {
      throw new ASN1ParsingException("missing length");
    }
    int len = buf[pos++] & 0xFF;
    if (len > 127) {
      int n = len & 0x7F;
      if (n == 0 || n > 4 || n > limit - pos) {
        throw new ASN1ParsingException("bad length");
      }
      len = 0;
      for (int i = 0; i < n; i++) {
        len = (len << 8) | (buf[pos++] & 0xFF);
      }
    }
    if (len < 0 || len > limit - pos) {
      throw new ASN1ParsingException("length exceeds data");
    }
    ASN1Decoder contents = new ASN1ByteDecoder(buf, pos, pos + len);
    pos += len;
    return contents;
  }

  /**
   * The bytes left in this decoder.
   */
  byte[] rest() {
    byte[] b = new byte[limit - pos];
    System.arraycopy(buf, pos, b, 0, b.length);
    pos = limit;
    return b;
  }
}
