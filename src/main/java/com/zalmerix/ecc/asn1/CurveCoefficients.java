/*
 * ASN.1 SEQUENCE of two octet-string curve coefficients and an optional bit-string seed, encoded
 * and decoded in field order. The default constructor prepares empty holders for decoding, while
 * the three-argument constructor builds a value ready to encode.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1BitString;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 *
 * CurveCoefficients ::= SEQUENCE {
 *      a OCTET STRING,
 *      b OCTET STRING,
 *      seed BIT STRING OPTIONAL
 * }
 */
public class CurveCoefficients extends ASN1Sequence {
    /**
     * Coefficients a and b are non-null after either constructor, so encodeContents and
     * decodeContents never test them.
     */
    ASN1OctetString coefficientA;
    ASN1OctetString coefficientB;
    // OPTIONAL
    ASN1BitString seed;

    public CurveCoefficients() {
        coefficientA = new ASN1OctetString();
        coefficientB = new ASN1OctetString();
    } // default constructor

    /**
     * A null rs leaves seed null, so encodeContents writes only a and b.
     */
    public CurveCoefficients(byte[] ca, byte[] cb, byte[] rs) {
        coefficientA = new ASN1OctetString(ca);
        coefficientB = new ASN1OctetString(cb);

	// optional
        if(rs != null) {
            seed = new ASN1BitString(rs);
        }
    } // constructor

    /**
     * Get the seed.
     * @return seed
     */
    public ASN1BitString getSeed(){
	return seed;
    }

    /**
     * Get the coefficient a.
     * @return a
     */
    public ASN1OctetString getCoefficientA(){
	return coefficientA;
    }

    /**
     * Get the coefficient b.
     * @return b
     */
    public ASN1OctetString getCoefficientB(){
	return coefficientB;
    }

    /**
     * Reads a and b in order, then reads the seed only when another element remains and carries
     * the BIT STRING tag. With just two elements, seed keeps its earlier value, which is null
     * after the default constructor.
     */
    public void decodeContents(com.zalmerix.ecc.asn1der.asn1.ASN1Decoder in)
              throws ASN1ParsingException {
        coefficientA.decode(in);
        coefficientB.decode(in);

        /* Seed is a OPTIONAL field; 3 is the BIT STRING tag */
        if ((!in.atEnd())
            && (in.peekTag() == 3)) {
            seed = new ASN1BitString();
	    seed.decode(in);
        }
    }

    /**
     * Mirrors decodeContents. Leaving out a null seed produces exactly the two-element form that
     * the optional check on decode accepts.
     */
    public void encodeContents(com.zalmerix.ecc.asn1der.asn1.ASN1Encoder out)
             throws ASN1EncodingException {
        coefficientA.encode(out);
        coefficientB.encode(out);

        /* Seed is a OPTIONAL field */
        if (seed != null) {
            seed.encode(out);
        }
    }

}
