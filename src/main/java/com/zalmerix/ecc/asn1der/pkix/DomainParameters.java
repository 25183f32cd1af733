/*
 * SEQUENCE of three integers (named prime, a and b), an optional integer (seed) and an optional
 * TaggedInteger. Encoding writes the optional elements whose fields are non-null; decoding reads
 * each optional element only when the next tag is its own and leaves the field null otherwise.
 */
package com.zalmerix.ecc.asn1der.pkix;

import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 * ASN1 DomainParameters: three INTEGERs, an OPTIONAL INTEGER and
 * OPTIONAL validation parameters (TaggedInteger).
 *
 */
public class DomainParameters extends ASN1Sequence {
    private ASN1Integer prime;
    private ASN1Integer generator;
    private ASN1Integer subgroupOrder;
    /**
     * Null when the argument constructor receives a null rs or the decoded input has none.
     */
    private ASN1Integer subgroupFactor; //OPTIONAL
    /**
     * A trailing TaggedInteger that is null when the constructor receives a null ct or the decoded
     * input has none.
     */
    private TaggedInteger cofactor;


    public DomainParameters() {
        prime = new ASN1Integer();
        generator = new ASN1Integer();
        subgroupOrder = new ASN1Integer();
	subgroupFactor = new ASN1Integer();
        cofactor = new TaggedInteger();
    } /* Default (empty) constructor. */

     /**
      * A null rs or ct drops that element from both encoding and decoding.
      */
     public DomainParameters(
        BigInteger p,
        BigInteger ca,
        BigInteger cb,
	BigInteger rs,
	TaggedInteger ct) {
        prime = new ASN1Integer(p);
        generator = new ASN1Integer(ca);
        subgroupOrder = new ASN1Integer(cb);
	if (rs != null){
	    subgroupFactor = new ASN1Integer(rs);
	}
	cofactor = ct;
    }



    /**
     * Returns the first integer.
     *
     * @return a BigInteger, the prime modulus.
     */
    public BigInteger getPrime() {
        return prime.getValue();
    }

     /**
     * Returns the second integer.
     *
     * @return a BigInteger, the generator g.
     */

    public BigInteger getGenerator() {
     return generator.getValue();
    }

     /**
     * Returns the third integer.
     *
     * @return a BigInteger, the subgroup order q.
     */
	public BigInteger getSubgroupOrder() {
    return subgroupOrder.getValue();
    }
    /**
     * Returns the optional integer.
     *
     * @return a BigInteger, or null if absent.
     */

 	public BigInteger getSubgroupFactor() {
	    // Returns null only when subgroupFactor was never created.
	    return (subgroupFactor != null) ? subgroupFactor.getValue() : null;
	}

    /**
     * Returns the optional validation parameters.
     *
     * @return a TaggedInteger, the value of cofactor.
     */
    public TaggedInteger getValidationParms() {
        return cofactor;
    }

    /**
     * Reads the three integers, then each optional element only if present.
     */
    protected void decodeContents(ASN1Decoder in)
              throws ASN1ParsingException {

        prime.decode(in);
        generator.decode(in);
        subgroupOrder.decode(in);

	subgroupFactor = null;
	cofactor = null;
	if (!in.atEnd() && in.peekTag() == 2) {
	    subgroupFactor = new ASN1Integer();
	    subgroupFactor.decode(in);
	}

        if (!in.atEnd() && in.peekTag() == 16) {
            cofactor = new TaggedInteger();
            cofactor.decode(in);
        }
    }

    /**
     * Writes exactly the elements that decodeContents would read for an object built the same way.
     */
    protected void encodeContents(ASN1Encoder out)
             throws ASN1EncodingException {

        prime.encode(out);
        generator.encode(out);
        subgroupOrder.encode(out);

	if (subgroupFactor != null) {
	    subgroupFactor.encode(out);
	}

        if (cofactor != null) {
            cofactor.encode(out);
        }
    }

}
