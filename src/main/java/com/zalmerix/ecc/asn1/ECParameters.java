/*
 * Describes a characteristic-two field: a leading integer, a basis OID, and basis parameters whose
 * ASN.1 type is chosen from the OID. The leading integer is returned by getDegree, the OID by
 * getBasis and the basis parameters by getBasisParameters. ECParamsConverter reads the fields
 * through exactly these getters and compares the OID with the three shared basis constants.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1Object;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * Characteristic 2 field parameters: an INTEGER, the basis OID and
 * the basis parameters (NULL, INTEGER or Pentanomial, depending on the basis).
 */
public class ECParameters extends ASN1Sequence {
    public static final ASN1ObjectIdentifier GN_BASIS_OID;
    public static final ASN1ObjectIdentifier TP_BASIS_OID;
    public static final ASN1ObjectIdentifier PP_BASIS_OID;

    /**
     * Holds the leading INTEGER, which is returned by getDegree.
     */
    ASN1Integer degree;
    /**
     * Holds the basis OID, which is returned by getBasis.
     */
    ASN1ObjectIdentifier basis;
    /**
     * Holds the basis parameters, which are returned by getBasisParameters. This field is null
     * after the default constructor until decodeContents sets it.
     */
    ASN1Object basisParameters;

    //Basis Oid's for characteristic 2 fields
    static {
        GN_BASIS_OID = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.1");
	TP_BASIS_OID = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.2");
	PP_BASIS_OID = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.3");
    }

    public ECParameters() {
        degree = new ASN1Integer();
	basis = new ASN1ObjectIdentifier();
    } // default constructor

    /**
     * basis 1 and 2 select the first two basis OIDs, and any other value selects the pentanomial
     * OID. params is stored without a check, so it must match the chosen basis, or decoding the
     * output will build the wrong type.
     */
    public ECParameters(ASN1Integer degree, int basis, ASN1Object params) {
        this.degree = degree;
	if (basis == 1) {
	    this.basis = GN_BASIS_OID;
	} else if (basis == 2) {
	    this.basis = TP_BASIS_OID;
	} else {
	    this.basis = PP_BASIS_OID;
	}
	basisParameters = params;
    }

    /**
     * Get the basis OID
     * @return basis
     */
    public ASN1ObjectIdentifier getBasis(){
	return basis;
    }

    /**
     * Get the Basis parameters
     * @return basis parameters
     */
    public ASN1Object getBasisParameters(){
	return basisParameters;
    }

    /**
     * Get the degree m of the field
     * @return degree
     */
    public ASN1Integer getDegree(){
	return degree;
    }

     public void decodeContents(com.zalmerix.ecc.asn1der.asn1.ASN1Decoder in)
              throws ASN1ParsingException {

            degree.decode(in);

            basis.decode(in);
	    // The OID decides the type of the third element: NULL, INTEGER or Pentanomial. An unknown
	    // OID aborts decoding before the third element is read.
	    if (basis.equals(GN_BASIS_OID)) {
		basisParameters = new ASN1Null();
	    }else if(basis.equals(TP_BASIS_OID)) {
		basisParameters = new ASN1Integer();
	    }else if(basis.equals(PP_BASIS_OID)){
		basisParameters = new Pentanomial();
	    } else {
		throw new ASN1ParsingException("Decoding failed");
	    }

	    basisParameters.decode(in);
    }

    /**
     * basisParameters is null until the three-argument constructor or decodeContents sets it, so encoding
     * a default-constructed object throws NullPointerException.
     */
    public void encodeContents(com.zalmerix.ecc.asn1der.asn1.ASN1Encoder out)
             throws ASN1EncodingException {
        degree.encode(out);
        basis.encode(out);
	basisParameters.encode(out);

    }
}
