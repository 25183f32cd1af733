/*
 * Wraps three INTEGERs as one DER SEQUENCE, read and written in the fixed order first, second,
 * third. The no-argument constructor prepares empty integers that decodeContents fills, while the
 * BigInteger constructor supplies the values encodeContents writes. Getters return the values as
 * BigInteger.
 */
package com.zalmerix.ecc.asn1der.structures;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * Simple 3-tuple of Integers.
 */
public class IntegerTriple extends ASN1Sequence
{
    ASN1Integer first;
    ASN1Integer second;
    ASN1Integer third;

    /**
     * This constructor is for use in decoding.
     */
    public IntegerTriple()
    {
        this.first = new ASN1Integer();
        this.second = new ASN1Integer();
        this.third = new ASN1Integer();
    }

    /**
     * This constructor is for use in explicit construction of this structure
     * by an application for encoding.
     */
    public IntegerTriple(BigInteger first, BigInteger second, BigInteger third)
    {
        this.first = new ASN1Integer(first);
        this.second = new ASN1Integer(second);
        this.third = new ASN1Integer(third);
    }

    protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException
    {
        // No atEnd check is made here, unlike in IntegerPairOptional, so all three elements are
        // expected to be present.
        this.first.decode(decoder);
        this.second.decode(decoder);
        this.third.decode(decoder);
    }

    protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException
    {
        // Writes in the same order decodeContents reads, so an encoded triple decodes to the same
        // three values.
        this.first.encode(encoder);
        this.second.encode(encoder);
        this.third.encode(encoder);
    }

    public BigInteger getFirst()
    {
        return this.first.getValue();
    }

    public BigInteger getSecond()
    {
        return this.second.getValue();
    }

    public BigInteger getThird()
    {
        return this.third.getValue();
    }
}
