/*
 * ASN.1 ECPrivateKey SEQUENCE holding a version, the private key octets, an optional parameter
 * choice and an optional public key bit string. Decoding accepts the parameters either wrapped in
 * context tag [0] or untagged, and sets absent optional fields to null. Encoding skips null fields
 * and always writes the present ones with explicit tags [0] and [1].
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1BitString;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * <pre>
 *      ECPrivateKey ::= SEQUENCE {
 *                         version             INTEGER,
 *                         privateKey          OCTET STRING,
 *                         parameters         [0] ECParametersChoice OPTIONAL,
 *                         publicKey          [1] BIT STRING OPTIONAL
 *                       }
 * </pre>
 */
public class ECPrivateKeyInfo extends ASN1Sequence {


    ASN1Integer version;
    ASN1OctetString privateKey;
    ECParametersChoice parameters;
    ASN1BitString publicKey;


    /**
     * These are holders for decoding; decodeContents replaces parameters and publicKey in any
     * case.
     */
    public ECPrivateKeyInfo() {
        version = new ASN1Integer();
        privateKey = new ASN1OctetString();
        parameters = new ECParametersChoice();
        publicKey = new ASN1BitString();
    } // constructor

    /**
     * A null or empty pub means no public key is encoded. A null parms means no parameters are
     * encoded.
     */
    public ECPrivateKeyInfo(int ver, byte[] priv, ECParametersChoice parms, byte[] pub) {
	version = new ASN1Integer(ver);
	privateKey = new ASN1OctetString(priv);
	parameters = parms;
        if (pub == null || pub.length == 0) {
	    publicKey = null;
        } else {
	    publicKey = new ASN1BitString(pub);
        }
    }

 public ASN1OctetString getPrivateKey() {
	return privateKey;
    }

    public ECParametersChoice getParameters() {
	return parameters;
    }

    public void decodeContents(ASN1Decoder in) throws ASN1ParsingException {
        version.decode(in);
	privateKey.decode(in);
	// The optional fields are reset first, so an object decoded twice never keeps fields from the
	// earlier input.
	parameters = null;
	publicKey = null;
	if (!in.atEnd()) {
            int tag = in.peekTag();
            // Any bit above 0x7f in the peeked tag marks a tagged element. Only tag number 0 is
            // read as parameters; any other tagged element is left for the public-key check below.
            if((tag & ~0x7f) != 0) {
                if((tag & 0x7f) == 0) {
                    /* Parameters is a OPTIONAL field with tag id of 0 and context Specific   */
                    parameters = new ECParametersChoice();
		    // -128 selects the explicit [0] wrapper, and encodeContents sets the same value.
		    parameters.setExplicitTag(-128);
		    parameters.decode(in);
                }
	    }
            else {
                // untagged parameters, unless the next element is a BIT STRING (tag 3)
                if(tag != 3) {
                    // Any untagged element other than a BIT STRING is decoded as a bare parameters
                    // choice.
                    parameters = new ECParametersChoice();
		    parameters.decode(in);
		}
	    }
     }
	// Only a tagged element with number 1 becomes the public key. Anything else left in the
	// sequence is neither read nor rejected.
	if (!in.atEnd()) {
            int tag = in.peekTag();
            if((tag & ~0x7f) != 0) {
                if((tag & 0x7f) == 1) {
		    /* Public Key is a OPTIONAL field with tag id of 1 and context Specific */
                    publicKey = new ASN1BitString();
		    publicKey.setExplicitTag(-127);
		    publicKey.decode(in);
		}
	    }
	}
    }


    /**
     * Fields are written in schema order. Because the explicit tag is set here, parameters that
     * were decoded untagged are re-encoded inside [0].
     */
    public void encodeContents (ASN1Encoder out)
	     throws ASN1EncodingException {
	 version.encode(out);
	 privateKey.encode(out);
	 if (parameters != null) {
	    parameters.setExplicitTag(-128);
	    parameters.encode(out);
	  }
	 if (publicKey != null) {
	     publicKey.setExplicitTag(-127);
	     publicKey.encode(out);
	 }
    }
}
