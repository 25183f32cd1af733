package com.zalmerix.ecc.asn1der.asn1;

/**
 * Root of the DER types. An object writes and reads its own identifier and length; subclasses
 * supply typeTag and the contents. An explicit context tag, once set, wraps the whole element.
 */
public abstract class ASN1Object {
  /**
   * Identifier octet of the explicit wrapper (class bits and number, e.g. 0x80 for [0]); -1 for
   * none.
   */
  private int explicitTag = -1;

  public abstract byte typeTag();

  protected boolean isConstructed() {
    return false;
  }

  /**
   * Sets an explicit context tag by its low byte: -128 (0x80) is [0], -127 is [1].
   */
  public void setExplicitTag(int tag) {
    explicitTag = tag & 0xFF;
  }

  protected abstract void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException;

  protected abstract void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException;

  /**
   * The identifier, length and contents of this element, without an explicit wrapper.
   */
  void encodeElement(ASN1Encoder encoder) throws ASN1EncodingException {
    ASN1ByteEncoder contents = new ASN1ByteEncoder();
    encodeContents(contents);
    encoder.writeTLV(typeTag() | (isConstructed() ? 0x20 : 0), contents.toByteArray());
  }

  void decodeElement(ASN1Decoder decoder) throws ASN1ParsingException {
    decodeContents(decoder.open(typeTag() | (isConstructed() ? 0x20 : 0)));
  }

  public void encode(ASN1Encoder encoder) throws ASN1EncodingException {
    if (explicitTag < 0) {
      encodeElement(encoder);
    } else {
      ASN1ByteEncoder inner = new ASN1ByteEncoder();
      encodeElement(inner);
      encoder.writeTLV(explicitTag | 0x20, inner.toByteArray());
    }
  }

  public void decode(ASN1Decoder decoder) throws ASN1ParsingException {
    if (explicitTag < 0) {
      decodeElement(decoder);
    } else {
      decodeElement(decoder.open(explicitTag | 0x20));
    }
  }

  /**
   * The DER encoding of this object.
   */
  public byte[] encode() {
    ASN1ByteEncoder encoder = new ASN1ByteEncoder();
    try {
      encode(encoder);
    } catch (ASN1EncodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
    return encoder.toByteArray();
  }

  public void decode(byte[] encoding) throws ASN1ParsingException {
    decode(new ASN1ByteDecoder(encoding));
  }
}
