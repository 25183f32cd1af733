/*
 * Encodes a SEQUENCE of two INTEGERs plus an optional third, where a zero third value and an
 * absent one mean the same thing. Encoding leaves out a third value of zero, and decoding fills in
 * zero when the sequence ends after two elements. The two methods therefore round-trip each other.
 * The third value is exposed as an int.
 */
package com.zalmerix.ecc.asn1der.structures;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

import java.math.BigInteger;

public class IntegerPairOptional extends ASN1Sequence
{
    ASN1Integer first;
    ASN1Integer second;
    ASN1Integer third;

    public IntegerPairOptional()
    {
        this.first = new ASN1Integer();
        this.second = new ASN1Integer();
        this.third = new ASN1Integer();
    }

    public IntegerPairOptional(BigInteger first, BigInteger second, int third)
    {
        this.first = new ASN1Integer(first);
        this.second = new ASN1Integer(second);
        this.third = new ASN1Integer(third);
    }

    protected void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException
    {
        this.first.decode(decoder);
        this.second.decode(decoder);
        // The third component is optional.
        if (decoder.atEnd())
        {
            // Replaces the field with a zero integer so that getThird returns 0 for a two-element
            // sequence.
            this.third = new ASN1Integer(0);
        }
        else {
            this.third.decode(decoder);
        }
    }

    protected void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException
    {
        this.first.encode(encoder);
        this.second.encode(encoder);
        // Skipping zero keeps the encoding to two elements. A third of 5, for example, is written,
        // while 0 is left out for decodeContents to restore.
        if (!this.third.getValue().equals(BigInteger.ZERO))
        {
            this.third.encode(encoder);
        }
    }

    public BigInteger getFirst()
    {
        return this.first.getValue();
    }

    public BigInteger getSecond()
    {
        return this.second.getValue();
    }

    public int getThird()
    {
        return this.third.getValue().intValue();
    }

}
