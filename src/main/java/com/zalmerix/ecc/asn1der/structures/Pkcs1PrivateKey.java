/*
 * Models an RSA private key as the nine-INTEGER sequence of PKCS #1. One constructor prepares
 * empty integers for decoding, and the other wraps supplied values with version fixed at zero for
 * encoding. Decoding and encoding visit the fields in one fixed order, which must match the
 * encoded sequence. Decoding rejects any version other than zero once all nine fields are read.
 * The getters unwrap each field to a BigInteger.
 */
package com.zalmerix.ecc.asn1der.structures;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

import java.math.BigInteger;

public class Pkcs1PrivateKey extends ASN1Sequence
{
    ASN1Integer version;
    ASN1Integer modulus;
    ASN1Integer publicExponent;
    ASN1Integer privateExponent;
    ASN1Integer prime1;
    ASN1Integer prime2;
    ASN1Integer exponent1;
    ASN1Integer exponent2;
    ASN1Integer coefficient;

    /**
     * Empty constructor for use in decoding operations.
     */
    public Pkcs1PrivateKey()
    {
        // Version starts at zero even here, but decodeContents overwrites it and then requires
        // that it still be zero.
        this.version = new ASN1Integer(ASN1Integer.ZERO);
        this.modulus = new ASN1Integer();
        this.publicExponent = new ASN1Integer();
        this.privateExponent = new ASN1Integer();
        this.prime1 = new ASN1Integer();
        this.prime2 = new ASN1Integer();
        this.exponent1 = new ASN1Integer();
        this.exponent2 = new ASN1Integer();
        this.coefficient = new ASN1Integer();
    }

    /**
     * This constructor is used for explicit construction of the structure by
     * an application, for encoding.
     */
    public Pkcs1PrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
        BigInteger prime1, BigInteger prime2,
        BigInteger exp1, BigInteger exp2,
        BigInteger coeff)
    {
        // Version is not a parameter, so a key built by this constructor always encodes version
        // zero, which decodeContents accepts.
        this.version = new ASN1Integer(ASN1Integer.ZERO);
        this.modulus = new ASN1Integer(modulus);
        this.publicExponent = new ASN1Integer(publicExponent);
        this.privateExponent = new ASN1Integer(privateExponent);
        this.prime1 = new ASN1Integer(prime1);
        this.prime2 = new ASN1Integer(prime2);
        this.exponent1 = new ASN1Integer(exp1);
        this.exponent2 = new ASN1Integer(exp2);
        this.coefficient = new ASN1Integer(coeff);
    }

    public void decodeContents(ASN1Decoder decoder) throws ASN1ParsingException
    {
        // The nine decode calls follow the field order of the sequence. Swapping any two would put
        // values into the wrong fields, and no error is raised unless the version check catches
        // it.
        version.decode(decoder);
        modulus.decode(decoder);
        publicExponent.decode(decoder);
        privateExponent.decode(decoder);
        prime1.decode(decoder);
        prime2.decode(decoder);
        exponent1.decode(decoder);
        exponent2.decode(decoder);
        coefficient.decode(decoder);

        // check
        if (!(version.getValue().equals(ASN1Integer.ZERO))) {
            throw new ASN1ParsingException("PKCS#1: Bad encoding for PKCS1 private" +
                " key (version!=0)");
        }
    }

    public void encodeContents(ASN1Encoder encoder) throws ASN1EncodingException
    {
        // Encoding order mirrors decodeContents exactly, so a key encoded here decodes back into
        // the same fields.
        version.encode(encoder);
        modulus.encode(encoder);
        publicExponent.encode(encoder);
        privateExponent.encode(encoder);
        prime1.encode(encoder);
        prime2.encode(encoder);
        exponent1.encode(encoder);
        exponent2.encode(encoder);
        coefficient.encode(encoder);
    }

    public BigInteger getModulus()
    {
        return this.modulus.getValue();
    }

    public BigInteger getPublicExponent()
    {
        return this.publicExponent.getValue();
    }

    public BigInteger getPrivateExponent()
    {
        return this.privateExponent.getValue();
    }

    public BigInteger getPrime1()
    {
        return this.prime1.getValue();
    }

    public BigInteger getPrime2()
    {
        return this.prime2.getValue();
    }

    public BigInteger getExponent1()
    {
        return this.exponent1.getValue();
    }

    public BigInteger getExponent2()
    {
        return this.exponent2.getValue();
    }

    public BigInteger getCoefficient()
    {
        return this.coefficient.getValue();
    }
}
