/*
 * Converts an ECDSA signature between the raw r-then-s bytes in the inherited data buffer and a
 * DER SEQUENCE of two INTEGERs, using EcdsaSignature. Sizes build on the base ECCodec size: one
 * extra slot when encoding, two when decoding. Slot 0 holds "ECDSA". Encode sets slot 1 to the DER
 * bytes, and decode sets slots 1 and 2 to the INTEGER bytes of r and s without any fixed-width
 * adjustment.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1ByteDecoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.codec.ECCodec;

public class ECSigCodec extends ECCodec {

  public ECSigCodec() {
    super("X.509");
  }

  public String getType() {
    return "ECDSA";
  }

  public int outputSize() {
    int size = super.outputSize();
    // mode 1: encode, mode 2: decode
    if (mode == 1) {
      return size + 1;
    } else if (mode == 2) {
      return size + 2;
    }
    throw new IllegalStateException("not initialized.");
  }

  protected void initResult(int size) {
    super.initResult(size);
    result[0] = "ECDSA";
  }

  protected void encode() {
    this.initResult(this.outputSize());
    // Equal halves are required, so doff 64 gives two 32-byte values and an odd doff throws.
    if (doff % 2 == 1)
      throw new IllegalArgumentException("wrong signature format.");
    byte[] r = new byte[doff / 2];
    byte[] s = new byte[doff / 2];

    System.arraycopy(data, 0, r, 0, doff / 2);
    System.arraycopy(data, doff / 2, s, 0, doff / 2);
    try {
      EcdsaSignature sig = new EcdsaSignature(r, s);
      ASN1ByteEncoder encoder = new ASN1ByteEncoder();
      sig.encode(encoder);
      result[1] = encoder.toByteArray();
    } catch (ASN1EncodingException e) {
      throw new IllegalArgumentException("error encoding signature: "
        + e.getLocalizedMessage());
    }
   
  }

  protected void decode() {
    this.initResult(this.outputSize());
    try {
      // Only the first doff bytes of data are parsed.
      byte[] sig = new byte[doff];
      System.arraycopy(data, 0, sig, 0, doff);
      EcdsaSignature signature = new EcdsaSignature();
      signature.decode(new ASN1ByteDecoder(sig));
      result[1] = signature.getComponent(0);
      result[2] = signature.getComponent(1);
    } catch (ASN1ParsingException e) {
      throw new IllegalArgumentException("error decoding signature: "
        + e.getLocalizedMessage());
    }

  }

  /**
   * SEQUENCE { r INTEGER, s INTEGER }, read and written in that order.
   */
  static class EcdsaSignature extends ASN1Sequence {
    ASN1Integer r;
    ASN1Integer s;

    public EcdsaSignature() {
      r = new ASN1Integer();
      s = new ASN1Integer();
    }

    public EcdsaSignature(byte[] r, byte[] s) {
      this.r = new ASN1Integer(r);
      this.s = new ASN1Integer(s);
    }

    /**
     * Returns the INTEGER's bytes as they are, without padding; index 0 gives r and any other
     * index gives s.
     */
    public byte[] getComponent(int compIndex) {
      if (compIndex == 0)
        return r.getBytes();
      else
        return s.getBytes();
    }
    public void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
      r.decode(decoder);
      s.decode(decoder);
    }

    public void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
      r.encode(encoder);
      s.encode(encoder);
    }
  }
}
