/*
 * Converts a DSA signature between the raw r-then-s bytes held in the inherited data buffer and a
 * DER SEQUENCE of two INTEGERs, using the nested DsaSignature type. The inherited mode chooses
 * encode or decode, and outputSize fixes the length of the result array that either path fills.
 * Slot 0 always holds the label "DSA". Encode puts the DER bytes in slot 1, while decode puts r
 * and s in slots 1 and 2, each brought to exactly 20 bytes. Encoding and parsing errors surface as
 * IllegalArgumentException.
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
import com.zalmerix.ecc.codec.CryptoCodec;

public class DSASigCodec extends CryptoCodec {

  public DSASigCodec() {
    super("X.509 encoding");
  }

  public String getType() {
    return "DSA";
  }

  /**
   * Encoding yields the label plus the DER bytes (2 slots), and decoding yields the label, r and s
   * (3 slots); any other mode throws.
   */
  public int outputSize() {
    // mode 1: encode, mode 2: decode
    if (mode == 1) {
      return 2;
    } else if (mode == 2) {
      return 3;
    }
    throw new IllegalStateException("not initialized.");
  }

  /**
   * Reuses the inherited result array when its length already matches, so repeated calls in the
   * same mode overwrite it in place.
   */
  protected void initResultForDsa(int size) {
    if ((result == null) || (result.length != size))
      result = new Object[size];
    result[0] = "DSA";
  }

  protected void encode() {
    initResultForDsa(this.outputSize());
    // The first doff bytes of data are split into two equal halves, so an odd length such as 41
    // cannot be split and is rejected.
    if (doff % 2 == 1)
      throw new IllegalArgumentException("r and s not same length.");
    // For example, doff 40 gives r = data[0..19] and s = data[20..39].
    byte[] r = new byte[doff / 2];
    byte[] s = new byte[doff / 2];

    System.arraycopy(data, 0, r, 0, r.length);
    System.arraycopy(data, 0 + r.length, s, 0, s.length);
    try {
      DsaSignature signature = new DsaSignature(r, s);
      ASN1ByteEncoder encoder = new ASN1ByteEncoder();
      signature.encode(encoder);
      result[1] = encoder.toByteArray();
    } catch (ASN1EncodingException e) {
      throw new IllegalArgumentException("error encoding signature: " + e.getLocalizedMessage());
    }

  }

  protected void decode() {
    initResultForDsa(this.outputSize());
    try {
      // Only the first doff bytes of data are input, so they are copied out before parsing.
      byte[] sig = new byte[doff];
      System.arraycopy(data, 0, sig, 0, doff);
      DsaSignature signature = new DsaSignature();
      signature.decode(new ASN1ByteDecoder(sig));
      result[1] = signature.getComponent(0);
      result[2] = signature.getComponent(1);
    } catch (ASN1ParsingException e) {
      throw new IllegalArgumentException("error decoding signature: " + e.getLocalizedMessage());
    }
  }

	
  /**
   * SEQUENCE { r INTEGER, s INTEGER }, always encoded and decoded in that order.
   */
  static class DsaSignature extends ASN1Sequence {
    ASN1Integer r;
    ASN1Integer s;

    public DsaSignature() {
      r = new ASN1Integer();
      s = new ASN1Integer();
    }

    public DsaSignature(byte[] r, byte[] s) {
      this.r = new ASN1Integer(r);
      this.s = new ASN1Integer(s);
    }

    /**
     * Index 0 selects r, and any other index selects s.
     */
    public byte[] getComponent(int compIndex) {
      if (compIndex == 0)
        return toTwentyBytes(r.getBytes());
      else
        return toTwentyBytes(s.getBytes());
    }
	
    // Brings an integer value to exactly 20 bytes: drops a leading zero
    // byte or left-pads with zeros.
    private byte[] toTwentyBytes(byte[] rs) {
      final int TWENTY = 20;
      byte[] val = new byte[TWENTY]; 
      // For example, a 21-byte value 0x00 0x9A ... loses its leading sign byte, and an 18-byte
      // value lands at offset 2 behind two zero bytes. Anything longer than 21 bytes, or 21 bytes
      // without a leading zero, throws.
      if (21 == rs.length && rs[0] == 0x00) {
        System.arraycopy(rs, 1, val, 0, TWENTY);
      } else if (TWENTY > rs.length) {
        System.arraycopy(rs, 0, val, TWENTY - rs.length, rs.length);
      } else if (TWENTY == rs.length) {
        val = rs;
      } else
        throw new IllegalArgumentException("invalid DSA value");
      return val;
    }
	
    /**
     * r must be read before s, in the same order that encodeContents writes them.
     */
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
