/*
 * SEQUENCE of a bit string and an integer counter, written and read in that order. The bit string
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
 * SEQUENCE of a BIT STRING seed and an INTEGER counter.
 * <pre>SEQUENCE {
 *       seed BIT STRING,
 *       counter INTEGER
 *       }
 * </pre>
 *
 */
public class TaggedInteger extends ASN1Sequence {
    private ASN1BitString seed;
    private ASN1Integer counter;

    public TaggedInteger() {
        seed = new ASN1BitString();
        counter = new ASN1Integer();
    }

    /**
     * Stores the two's-complement bytes of b, which getValue reads back as unsigned. For example,
     * 255 is stored as 00 FF and read back as 255.
     */
    public TaggedInteger(BigInteger b, int counter) {
        seed = new ASN1BitString(b.toByteArray());
        this.counter = new ASN1Integer(counter);
    }

    public BigInteger getSeed() {
        return (new BigInteger(1, seed.getBytes()));
    }

    /**
     * Falls back to 0 when the integer holds no value.
     */
    public int getCounter() {
        return (counter.getValue() != null ? counter.getValue().intValue() : 0);
    }

    public void encodeContents(ASN1Encoder out)
            throws ASN1EncodingException {

        seed.encode(out);
        counter.encode(out);
    }

    /**
     * Reads in the same order encodeContents writes: seed first, then counter.
     */
    public void decodeContents(ASN1Decoder in)
            throws ASN1ParsingException {
        seed.decode(in);
        counter.decode(in);
    }

}
