/*
 * SEQUENCE of a bit string and an integer version, written and read in that order. The bit string
 * is exposed as a non-negative BigInteger.
 */
package com.zalmerix.ecc.asn1der.pkix;

import com.zalmerix.ecc.asn1der.asn1.ASN1BitString;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * SEQUENCE of a BIT STRING value and an INTEGER version.
 * <pre>SEQUENCE {
 *       value BIT STRING,
 *       version INTEGER
 *       }
 * </pre>
 *
 */
public class TaggedInteger extends ASN1Sequence {
    private ASN1BitString value;
    private ASN1Integer version;

    public TaggedInteger() {
        value = new ASN1BitString();
        version = new ASN1Integer();
    }

    /**
     * Stores the two's-complement bytes of b, which getValue reads back as unsigned. For example,
     * 255 is stored as 00 FF and read back as 255.
     */
    public TaggedInteger(BigInteger b, int version) {
        value = new ASN1BitString(b.toByteArray());
        this.version = new ASN1Integer(version);
    }

    public BigInteger getValue() {
        return (new BigInteger(1, value.getBytes()));
    }

    /**
     * Falls back to 0 when the integer holds no value.
     */
    public int getVersion() {
        return (version.getValue() != null ? version.getValue().intValue() : 0);
    }

    public void encodeContents(ASN1Encoder out)
            throws ASN1EncodingException {

        value.encode(out);
        version.encode(out);
    }

    /**
     * Reads in the same order encodeContents writes: value first, then version.
     */
    public void decodeContents(ASN1Decoder in)
            throws ASN1ParsingException {
        value.decode(in);
        version.decode(in);
    }

}
