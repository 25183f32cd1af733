/*
 * PKIX AlgorithmIdentifier made of an OID and parameters whose ASN.1 type is chosen from the OID
 * when decoding. getAlgorithmName maps a fixed set of OIDs to name strings, and decodeContents
 * keeps its own larger table that picks the parameter object. The two tables are separate, so an
 * OID added to one is unknown to the other. Parameters default to NULL, and a NULL parameters
 * element may be missing from the input.
 */
package com.zalmerix.ecc.asn1der.pkix;

import com.zalmerix.ecc.asn1.ECParametersChoice;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1Object;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.asn1der.params.cipher.PBKDF2Parameters;
import com.zalmerix.ecc.asn1der.structures.IntegerPairOptional;
import com.zalmerix.ecc.asn1der.structures.IntegerTriple;

/**
 * class for ASN1 Algorithm Identifier handling from PKIX
 * <pre>
 *  AlgorithmIdentifier  ::= SEQUENCE {
 *                                 algorithm    OBJECT IDENTIFIER,
 *                                 parameters   ANY
 *                             }
 * </pre>
 *
 */
public class AlgorithmIdentifier extends ASN1Sequence {
    ASN1ObjectIdentifier oid;
    /**
     * Never null after a constructor. decodeContents replaces it with an object of the type its
     * OID calls for.
     */
    ASN1Object parameters;

    public AlgorithmIdentifier() {
        oid = new ASN1ObjectIdentifier();
        parameters = new ASN1Null();
    }

    /**
     * A null param becomes NULL, so encodeContents always has a parameters element to write.
     */
    public AlgorithmIdentifier(String id, ASN1Object param)
         throws ASN1ParsingException {
        oid = new ASN1ObjectIdentifier(id);
        if(param == null) {
            parameters = new ASN1Null();
        }
        else {
            parameters = param;
        }
    }

    /**
     * Parameters start as NULL.
     */
    public AlgorithmIdentifier(ASN1ObjectIdentifier alg) {
        oid = alg;
        parameters = new ASN1Null();
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    public ASN1Object getParameters() {
        return parameters;
    }

    /**
     * Compares the dotted OID string against a fixed list and returns null for any OID not listed.
     * That includes OIDs decodeContents accepts, such as 1.3.14.3.2.26. Three different OIDs all
     * map to "ECDSA".
     */
    public String getAlgorithmName() {
        String ret = null;
        String oidString = oid.toString();

        if (oidString.equals("1.2.840.113549.1.1.1")) {
            ret = "RSA";
        } else if (oidString.equals("1.2.840.113549.1.1.4"))  {
            ret = "MD5withRSA";
        } else if (oidString.equals("1.2.840.113549.1.1.2")) {
            ret = "MD2withRSA";
        } else if (oidString.equals("1.2.840.113549.1.1.5")) {
            ret = "SHA1withRSA";
        } else if (oidString.equals("1.3.132.2.0") ||
                   oidString.equals("1.2.840.10045.2.1")) {
            ret = "ECDSA";
        } else if (oidString.equals("1.2.840.10045.4.1")) {
            ret = "ECDSA";
        } else if (oidString.equals("1.2.840.10040.4.1")) {
            ret = "DSA";
        } else if (oidString.equals("1.2.840.10040.4.3")) {
            ret = "SHA/DSA";
        } else if (oidString.equals("1.2.840.113549.1.5.3")) {
            ret = "MD5/DES-CBC";
        } else if (oidString.equals("1.3.14.3.2.7")) {
            ret = "DES/CBC/PKCS5Padding";
        } else if (oidString.equals("1.2.840.113549.3.7")) {
            ret = "TDES/CBC/PKCS5Padding";
        } else if (oidString.equals("1.2.840.113549.3.2")) {
            ret = "RC2/CBC/PKCS5Padding";
        } else if (oidString.equals("1.2.840.113549.3.9")) {
            ret = "RC5/CBC/PKCS5Padding";
        } else if (oidString.equals("2.16.840.1.101.3.4.1.2")) {
            ret = "AES128/CBC/PKCS5Padding";
        } else if (oidString.equals("2.16.840.1.101.3.4.1.22")) {
            ret = "AES192/CBC/PKCS5Padding";
        } else if (oidString.equals("2.16.840.1.101.3.4.1.42")) {
            ret = "AES256/CBC/PKCS5Padding";
        }

        return ret;
    }

    /**
     * The OID is decoded first because it decides which object receives the parameters.
     */
    protected void decodeContents(ASN1Decoder in)
	             throws ASN1ParsingException {
        oid.decode(in);

        String oidString = oid.toString();

        // Cleared before the lookup, so an unsupported OID leaves parameters null when the
        // exception is thrown.
        parameters = null;
        // For these two OIDs the parameters may be NULL, absent (inherited) or an IntegerTriple,
        // so the peeked tag picks the type.
        if(oidString.equals("1.2.840.10040.4.1")
            || oidString.equals("1.3.14.3.2.12")) {
			// 5 is the NULL tag, -1 an absent element
			if(in.peekTag() == 5 || in.peekTag() == -1) {
				parameters = new ASN1Null();
			}
			else {
				parameters = new IntegerTriple();
			}
        } else if(oidString.equals("1.3.132.2.0")
            || oidString.equals("1.2.840.10045.2.1")) {
            // The same choice type that ECPrivateKeyInfo uses for its parameters field.
            parameters = new ECParametersChoice();
        } else if (oidString.equals("1.2.840.113549.1.1.2") ||
                   oidString.equals("1.2.840.113549.1.1.1") ||
                   oidString.equals("1.2.840.113549.1.1.4") ||
                   oidString.equals("1.2.840.113549.1.1.5") ||
                   oidString.equals("1.2.840.10040.4.3") ||
                   oidString.equals("1.2.840.10045.4.1") ||
                   oidString.equals("1.2.840.113549.2.7") ||
                   oidString.equals("1.2.840.113549.2.8") ||
                   oidString.equals("1.2.840.113549.2.9") ||
                   oidString.equals("1.2.840.113549.2.10") ||
                   oidString.equals("1.2.840.113549.2.11") ||
                   oidString.equals("1.2.840.113549.2.5") ||
                   oidString.equals("1.3.14.3.2.26") ||
                   oidString.equals("2.16.840.1.101.3.4.2.4") ||
                   oidString.equals("2.16.840.1.101.3.4.2.1") ||
                   oidString.equals("2.16.840.1.101.3.4.2.2") ||
                   oidString.equals("2.16.840.1.101.3.4.2.3")) {
            // NULL or absent parameters
            parameters = new ASN1Null();
        } else if(oidString.equals("1.2.840.113549.1.5.3")) {
            parameters = new com.zalmerix.ecc.asn1der.pkcs.pkcs5.PBEParameter();
        } else if (oidString.equals("1.2.840.113549.1.5.13")) {
            parameters = new com.zalmerix.ecc.asn1der.params.cipher.PBES2Parameters();
        } else if(oidString.equals("1.2.840.113549.1.3.1")) {
            parameters = new IntegerPairOptional();
        } else if(oidString.equals("1.2.840.10046.2.1")) {
            parameters = new DomainParameters();
        } else if (oidString.equals("1.2.840.113549.1.5.12")) {
            // pbkdf2
            parameters = new PBKDF2Parameters();
        } else if (oidString.equals("1.3.14.3.2.7") ||
                oidString.equals("1.2.840.113549.3.7")) {
            // DES-CBC and triple DES CBC
            parameters = new ASN1OctetString(8);
        }

	 else if (oidString.equals("1.2.840.113549.3.2")) {
            // RC2-CBC
            parameters = new com.zalmerix.ecc.jcae.RC2CBCParameter();
		}

	 else if (oidString.equals("1.2.840.113549.3.9")) {
            // RC5-CBC
            parameters = new com.zalmerix.ecc.asn1der.params.cipher.RC5Parameters();
		}

	 else if (oidString.equals("2.16.840.1.101.3.4.1.2") ||
                 oidString.equals("2.16.840.1.101.3.4.1.22") ||
                 oidString.equals("2.16.840.1.101.3.4.1.42")) {
            // These three OIDs get ASN1OctetString(16), while the two OIDs just above get
            // ASN1OctetString(8).
            parameters = new ASN1OctetString(16);
	    }

	else {
            // Any OID missing from this chain stops decoding. Supporting a new algorithm therefore
            // needs a branch here, plus an entry in getAlgorithmName if it should have a name.
            throw new ASN1ParsingException("PKIX: Unsupported OID in the AlgorithmIdentifier object:"
                                           + oidString);
        }


        // -1: no further element, so the NULL parameters are absent
        if ((parameters instanceof ASN1Null) &&
            (in.peekTag() == -1)) {
            return;
        } else {
        parameters.decode(in);
	}
    }

    /**
     * Always writes the parameters element, so a NULL that was absent on input is written back
     * explicitly.
     */
    protected void encodeContents(ASN1Encoder out)
             throws ASN1EncodingException {
        oid.encode(out);
        parameters.encode(out);
    }

}
