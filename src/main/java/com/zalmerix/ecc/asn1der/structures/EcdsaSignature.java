/*
 * Holds an ECDSA signature as a DER SEQUENCE of two INTEGERs, r followed by s. The no-argument
 * constructor creates empty integers for decoding, and the two-argument one wraps given values for
 * encoding. decodeContents and encodeContents both read or write r before s, so that order is
 * fixed.
 */
package com.zalmerix.ecc.asn1der.structures;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

import java.math.BigInteger;

public class EcdsaSignature extends ASN1Sequence
{
    ASN1Integer rValue;
    ASN1Integer sValue;

    public EcdsaSignature()
    {
        this.rValue = new ASN1Integer();
        this.sValue = new ASN1Integer();
    }

    public EcdsaSignature(BigInteger r, BigInteger s)
    {
        this.rValue = new ASN1Integer(r);
        this.sValue = new ASN1Integer(s);
    }

    public BigInteger getRValue()
    {
        return this.rValue.getValue();
    }

    public BigInteger getSValue()
    {
        return this.sValue.getValue();
    }

    public void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException
    {
        // r must be decoded first because the decoder hands out the sequence contents in order.
        rValue.decode(decoder);
        sValue.decode(decoder);
    }

    public void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException
    {
        rValue.encode(encoder);
        sValue.encode(encoder);
    }
}
