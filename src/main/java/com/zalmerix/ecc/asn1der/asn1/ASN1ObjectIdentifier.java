/*
 * Converts between a dotted OID string and DER content octets. Strings are checked and encoded by
 * contents(), which packs the first two arcs into one value and writes each arc in base 128
 * through putArc. Decoding parses the base-128 groups back into numbers and rebuilds the dotted
 * string.
 */
package com.zalmerix.ecc.asn1der.asn1;

import java.io.ByteArrayOutputStream;

/**
 * OBJECT IDENTIFIER, held as its dotted string.
 */
public class ASN1ObjectIdentifier extends ASN1Object {
  private String oid;

  public ASN1ObjectIdentifier() {
  }

  /**
   * @throws IllegalArgumentException if the string is not a dotted OID
   */
  public ASN1ObjectIdentifier(String oid) {
    // Encoding the string here makes a malformed OID fail in the constructor, not later in encode.
    contents(oid);
    this.oid = oid;
  }

  public byte typeTag() {
    return 6;
  }

  public String toString() {
    return oid;
  }

  /**
   * Two identifiers are equal only when both hold the same dotted string; an object with no value
   * equals nothing, not even itself.
   */
  public boolean equals(Object o) {
    return (o instanceof ASN1ObjectIdentifier) && oid != null
        && oid.equals(((ASN1ObjectIdentifier) o).oid);
  }

  public int hashCode() {
    return oid == null ? 0 : oid.hashCode();
  }

  private static byte[] contents(String oid) {
    String[] arcs = oid.split("\\.");
    if (arcs.length < 2) {
      throw new IllegalArgumentException("bad OID " + oid);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      long first = Long.parseLong(arcs[0]);
      long second = Long.parseLong(arcs[1]);
      // The first arc must be 0, 1 or 2, and under 0 or 1 the second must be below 40, so that
      // first * 40 + second decodes back to a unique pair.
      if (first < 0 || first > 2 || second < 0 || (first < 2 && second >= 40)) {
        throw new IllegalArgumentException("bad OID " + oid);
      }
      // For "1.2.840" this writes 42 (0x2A), then 840 as 86 48.
      putArc(out, first * 40 + second);
      for (int i = 2; i < arcs.length; i++) {
        long arc = Long.parseLong(arcs[i]);
        if (arc < 0) {
          throw new IllegalArgumentException("bad OID " + oid);
        }
        putArc(out, arc);
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("bad OID " + oid);
    }
    return out.toByteArray();
  }

  private static void putArc(ByteArrayOutputStream out, long arc) {
    int n = 0;
    // n counts the extra 7-bit groups needed; the leading groups carry 0x80 and the last one does
    // not, and an arc of 0 gives the single byte 00.
    while ((arc >>> (7 * (n + 1))) != 0) {
      n++;
    }
    for (int i = n; i >= 0; i--) {
      out.write((int) ((arc >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
    }
  }

  protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
    if (oid == null) {
      throw new ASN1EncodingException("OBJECT IDENTIFIER without a value");
    }
    encoder.write(contents(oid));
  }

  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
    byte[] b = decoder.rest();
    // A last byte with the top bit set would leave an arc unfinished.
    if (b.length == 0 || (b[b.length - 1] & 0x80) != 0) {
      throw new ASN1ParsingException("bad OBJECT IDENTIFIER");
    }
    StringBuffer s = new StringBuffer();
    long arc = 0;
    boolean first = true;
    for (int i = 0; i < b.length; i++) {
      // Checking before the shift keeps arc << 7 inside a nonnegative long.
      if (arc > (Long.MAX_VALUE >>> 7)) {
        throw new ASN1ParsingException("OBJECT IDENTIFIER arc too large");
      }
      arc = (arc << 7) | (b[i] & 0x7F);
      if ((b[i] & 0x80) == 0) {
        if (first) {
          // Values under 80 split as arc / 40 and arc % 40 (42 gives "1.2"); larger values always
          // belong to arc 2 (100 gives "2.20").
          int a = arc < 80 ? (int) (arc / 40) : 2;
          s.append(a).append('.').append(arc - 40L * a);
          first = false;
        } else {
          s.append('.').append(arc);
        }
        arc = 0;
      }
    }
    oid = s.toString();
  }
}
