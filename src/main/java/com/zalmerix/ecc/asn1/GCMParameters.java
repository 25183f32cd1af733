/*
 * Holds GCM parameters (an IV, an optional extra OCTET STRING and a tag length) and DER-encodes
 * them as a SEQUENCE. The optional block is written only when present, and on decode it is
 * detected by peeking at the next tag before the final INTEGER. zeroize swaps all three values for
 * empty ones and sets a flag that both isZeroized and testZeroizationState report. canReuse always
 * returns false, and finalize zeroizes any instance not already zeroized.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

public class GCMParameters extends ASN1Sequence implements Zeroizeable {

  /**
   * Remains null after the default constructor until decodeContents sets it.
   */
  private ASN1OctetString  iv;
  private ASN1OctetString  optionalBlock;
  private ASN1Integer  tagLength;
  /**
   * Only zeroize sets this, and nothing clears it.
   */
  private boolean zeroized = false;
  
  /** Default constructor */
  public GCMParameters() {
    // The IV and optional block stay unset so decodeContents can create them, and the tag length
    // starts at 0.
    this.iv = null;
    this.optionalBlock = null;
    this.tagLength = new ASN1Integer(0);
  }
  
  
  public GCMParameters(byte[] IV, byte[] optionalBlck, int len) 
  {
    // check the IV and the length of tag.
    if (IV == null) 
      throw new IllegalArgumentException("GCM Parameter: Missing IV");
    
    // Only 12 to 16 inclusive pass: 16 is accepted, while 11 or 17 throws.
    if (len < 12 || len > 16)
      throw new IllegalArgumentException("GCM Parameter: Invalid tag Length");
    
     this.iv = new ASN1OctetString(IV);
     // A null block stays null, so encodeContents omits it.
     if(optionalBlck == null) {
        this.optionalBlock = null;
     } else {
        this.optionalBlock = new ASN1OctetString(optionalBlck);
     }
    this.tagLength = new ASN1Integer(len);
  }
  
  public byte[] getIv() {
    return iv.getOctets();
  }
  
  public byte[] getOptionalBlock() {
    // Returns null when no block was given or decoded.
    if(optionalBlock == null)
      return null;
    else
      return optionalBlock.getOctets();
  }
  
  public int getTagLength() {
    return tagLength.getValue().intValue();
  }

  /** Encodes the IV, the optional block if present, and the tag length.
    * @param encoder 
    * The encoder to write the contents to.
    */
   protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException {
      this.iv.encode(encoder);
      if(this.optionalBlock != null)
         this.optionalBlock.encode(encoder);
      this.tagLength.encode(encoder);
   }

  
  /** Decodes the IV, the optional block if present, and the tag length.
   * @param decoder 
   *   The decoder to read the contents from.
   **/
  protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException {
     this.iv = new ASN1OctetString();
     this.iv.decode(decoder);
     
     //Check if the optionalBlock exists (tag 4: OCTET STRING)
     if(!decoder.atEnd() && decoder.peekTag() == 4) {
        this.optionalBlock = new ASN1OctetString();
        this.optionalBlock.decode(decoder);
     }
     this.tagLength = new ASN1Integer();
     this.tagLength.decode(decoder);
  }
  
  /**
   * Used to test if the object has been zeroized. Returns <tt>true</tt> if and only if the 
   * object has been zeroized.
   * 
   * @see #zeroize
   * 
   * @return boolean
   */
  public boolean isZeroized() {
    return zeroized;
  }

  /**
   * Returns whether the object has been zeroized.
   */
  public boolean testZeroizationState() {
    return zeroized;
  }
  
  /**
   * Test if the instance can be reused after a zeroization method.
   */
  public boolean canReuse() {
    return false;
  }
  
  /**
   * Replaces the IV, the optional block and the tag length with empty values.
   * 
   * @see #isZeroized
   * @see #canReuse
   */
  public void zeroize() throws FIPSException {
    // Clear private data.
    this.iv = new ASN1OctetString();
    // The block becomes an empty object rather than null, so the null checks in getOptionalBlock
    // and encodeContents now treat it as present.
    this.optionalBlock = new ASN1OctetString();
    this.tagLength = new ASN1Integer(0);

    // Mark as zeroized.
    zeroized = true;
  }
  
  /**
   * Zeroizes the object during garbage collection if not done already.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    // The flag stops a second zeroize of an instance that was already cleared.
    if (!this.isZeroized()) {
      this.zeroize();
    }
  }
  
  /**
   * Returns the encoded object as a hex string.
   * @return String representation of encoded object
   */
  public String toString() {
    // encode() produces the DER bytes, which are then rendered as hex.
    return Conversion.OS2Hex(this.encode(), 2);
  }
}
