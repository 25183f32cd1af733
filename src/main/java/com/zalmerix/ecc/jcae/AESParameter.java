/*
 * Represents AES algorithm parameters as an ASN.1 CHOICE among a bare IV octet string, a NULL, or
 * a SEQUENCE of IV and bit count. encodingStyle records which alternative is active. The
 * constructors set it, decodeContents sets it from the next tag, and typeTag and encodeContents
 * switch on it to delegate to the matching member object. Zeroization replaces the IV holders with
 * empty ones, zeroizes the nested Params and falls back to the NULL choice. finalize runs it if it
 * has not already run.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1Choice;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

public class AESParameter extends ASN1Choice implements Zeroizeable
{

    private ASN1OctetString ivOctets;
    private Params paramsSequence;
    private ASN1Null nullParams;
    /**
     * Selects which of ivOctets, nullParams or paramsSequence is live; the constructors set only
     * that one.
     */
    private int encodingStyle=AESParameter.IV_ONLY;
    private boolean zeroized=false;

    public static final int IV_ONLY=0;
    public static final int EMPTY=1;
    public static final int COMPLETE=2;

    public AESParameter()
    {
        // Starts as the NULL choice, and decodeContents switches to whichever alternative it
        // finds.
        this.encodingStyle=AESParameter.EMPTY;
        this.nullParams=new ASN1Null();
    }

    public AESParameter(byte [] ivOctets)
    {
        if (ivOctets==null)
            throw new IllegalArgumentException(
                "AES Parameter : Missing iv");
        this.ivOctets=new ASN1OctetString(ivOctets);
        this.encodingStyle=AESParameter.IV_ONLY;
    }

    public AESParameter(byte [] ivOctets,int numBits)
    {
        if (ivOctets==null)
            throw new IllegalArgumentException(
                "AES Parameter : Missing iv");
        // The bit count goes into a nested SEQUENCE, which makes this the COMPLETE choice.
        this.paramsSequence=new Params(ivOctets,numBits);
        this.encodingStyle=AESParameter.COMPLETE;
    }

    public byte typeTag() {
        switch (this.encodingStyle) {
        case AESParameter.IV_ONLY:
            return this.ivOctets.typeTag();
        case AESParameter.EMPTY:
            return this.nullParams.typeTag();
        case AESParameter.COMPLETE:
            return this.paramsSequence.typeTag();
        }
        // Returns 0 for any other style, though only the three constants are ever assigned in this
        // class.
        return 0;
    }

    public int getEncodingStyle() {
        return this.encodingStyle;
    }

    public int getNumBits() {
        // Only the SEQUENCE form carries a bit count; the other forms report 0.
        if (this.paramsSequence!=null)
            return this.paramsSequence.getNumBits();
        else return 0;
    }

    public byte[] getIV() {
        // The SEQUENCE form is checked first, so its IV wins, and the NULL form returns null.
        if (this.paramsSequence!=null)
            return this.paramsSequence.getIV();
        if (this.ivOctets!=null)
            return this.ivOctets.getOctets();
        return null;
    }

    protected void encodeContents(ASN1Encoder encoder)
        throws ASN1EncodingException
    {
    switch (this.encodingStyle) {
        case AESParameter.IV_ONLY:
            this.ivOctets.encode(encoder);
            break;
        case AESParameter.EMPTY:
            this.nullParams.encode(encoder);
            break;
        case AESParameter.COMPLETE:
            this.paramsSequence.encode(encoder);
            break;
        default: throw new ASN1EncodingException("AES Parameters : Encoding failed");
        }
    }

    protected void decodeContents(ASN1Decoder decoder)
        throws ASN1ParsingException
    {
        // The choice is made from the tag alone, before any bytes are consumed, and the matching
        // member object is created fresh and decoded.
        if (decoder.peekTag()==16) // SEQUENCE
        {
            encodingStyle=AESParameter.COMPLETE;
            this.paramsSequence=new Params();
            this.paramsSequence.decode(decoder);
        }
        else // OCTET STRING
            if (decoder.peekTag()==4)
            {
                encodingStyle=AESParameter.IV_ONLY;
                this.ivOctets=new ASN1OctetString();
                this.ivOctets.decode(decoder);
            }
            else if (decoder.peekTag()==5) // NULL
            {
                encodingStyle=AESParameter.EMPTY;
                this.nullParams=new ASN1Null();
                this.nullParams.decode(decoder);
            }
            else
            {
                throw new ASN1ParsingException("AES Parameters : Decoding failed");
            }
        
    }

    public boolean isZeroized() {
        return this.zeroized;
    }

    public boolean testZeroizationState() {
        return this.zeroized;
    }

    public boolean canReuse() {
        return false;
    }

    public void zeroize()
        throws FIPSException
    {
        // Replacing the holders with empty objects drops references to the IV, and the nested
        // Params zeroizes its own fields before being released.
        this.nullParams=new ASN1Null();
        this.ivOctets=new ASN1OctetString();
        if (this.paramsSequence!=null)
            this.paramsSequence.zeroize();
        this.paramsSequence=null;
        // After zeroization the object encodes as NULL.
        this.encodingStyle=AESParameter.EMPTY;
        this.zeroized=true;
    }
    
    protected void finalize()
        throws Throwable
    {
        super.finalize();
        // Finalization zeroizes only if no explicit zeroize call has done so.
        if (!this.isZeroized()) {
            this.zeroize();
        }
    }

    public String toString() {
        // Hex form of the full DER encoding, so the output follows the current encodingStyle.
        return Conversion.OS2Hex(this.encode(),2);
    }

    /**
     * Inner SEQUENCE holding the IV octet string followed by the bit count as an INTEGER, decoded
     * and encoded in that order.
     */
    final class Params extends ASN1Sequence
                                  implements Zeroizeable {

        private ASN1OctetString ivOctets;
        private ASN1Integer numBits;

        private boolean zeroized=false;

        /**
         * Empty members for decodeContents to fill.
         */
        Params()
        {
            this.ivOctets=new ASN1OctetString();
            this.numBits=new ASN1Integer();
        }

        Params(byte [] ivOctets,int numBits)
        {
            this.ivOctets=new ASN1OctetString(ivOctets);
            this.numBits=new ASN1Integer(numBits);
        }

        public int getNumBits() {
            return this.numBits.getValue().intValue();
        }

        public byte[] getIV() {
            return this.ivOctets.getOctets();
        }

        public void decodeContents(ASN1Decoder decoder)
            throws ASN1ParsingException
        {
            // The IV is read before the bit count, matching encodeContents.
            this.ivOctets.decode(decoder);
            this.numBits.decode(decoder);
        }

        public void encodeContents(ASN1Encoder encoder)
            throws ASN1EncodingException
        {
            this.ivOctets.encode(encoder);
            this.numBits.encode(encoder);
        }

        public boolean isZeroized() {
            return this.zeroized;
        }

        public boolean testZeroizationState() {
            return this.zeroized;
        }

        public boolean canReuse() {
            return false;
        }


        public void zeroize()
            throws FIPSException
        {
            this.ivOctets=new ASN1OctetString();
            // numBits is reset to an explicit zero rather than an empty integer, so getNumBits
            // still returns 0 after zeroization.
            this.numBits=new ASN1Integer(0);
            this.zeroized=true;
        }

        protected void finalize()
            throws Throwable
        {
            super.finalize();
            // Same finalize guard as the outer class: zeroize only if it has not already been
            // done.
            if (!this.isZeroized()) {
                this.zeroize();
            }
        }

    }


}
