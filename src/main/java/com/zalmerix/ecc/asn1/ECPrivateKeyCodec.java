/*
 * Turns a raw private key plus a curve description into a DER ECPrivateKey, and parses one back,
 * through ECParamsConverter and ECPrivateKeyInfo. Both directions read the first doff bytes of the
 * inherited data buffer and fill the inherited result array. Slot 0 of that array is always the
 * label "ECPrivateKey".
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.codec.ECCodec;

/**
 * Private key Codec
 *
 * <pre>
 * ECPrivateKey ::= SEQUENCE {
 *    version     INTEGER,
 *    privateKey  OCTET STRING,
 *    parameters  [0] ECParametersChoice OPTIONAL,
 *    publicKey   [1] BIT STRING OPTIONAL
 * }
 * </pre>
 */
public class ECPrivateKeyCodec extends ECCodec {
    /**
     * Constructor
     */
    public ECPrivateKeyCodec() {
        super("SECG");
    }

    protected ECPrivateKeyCodec(String s) {
        super(s);
    }

    public String getType() {
      return "ECPrivateKey";
    }

    /**
     * Number of entries in an encoded result.
     */
    public int outputSize() {
        // The two entries are the label and the DER bytes.
        return 2;
    }

    /**
     * Every path sizes result through this method, so slot 0 is set before any other slot is
     * filled.
     */
    protected void initResult(int size) {
        super.initResult(size);

        // Put SECG notation
        result[0] = "ECPrivateKey";
    }

    /**
     * Builds version 1 with the parameters derived from curve and a null public key, so the
     * encoding never contains the [1] field.
     */
    protected void encode() {
        initResult(outputSize());
        // Only the first doff bytes of data are used; anything beyond doff is ignored.
        byte[] key = new byte[doff];
        System.arraycopy(data, 0, key, 0, doff);

        ECParametersChoice ecParms = ECParamsConverter.toParameters(curve);
	ECPrivateKeyInfo privateKey = new ECPrivateKeyInfo(1, key, ecParms, null);


	// ----- encode the result -----
        try {
	    ASN1ByteEncoder encoder = new ASN1ByteEncoder();
	    privateKey.encode(encoder);
	    result[1] = encoder.toByteArray();
	} catch (ASN1EncodingException e) {
	    throw new IllegalArgumentException("cannot encode key"
			    + e.getLocalizedMessage());
	}
    }

    /**
     * The result layout is: [0] the label; [1] "ImplicitlyCA", the curve name or "ECParameters";
     * [2] the private key bytes; [3..] the converter's array. For example, a prime-field curve
     * flattens to 8 slots, so result gets 11 entries, with slots 3–10 copied from the array.
     */
    protected void decode() {
	ECPrivateKeyInfo privateKey = new ECPrivateKeyInfo();
        byte[] key = new byte[doff];
        System.arraycopy(data, 0, key, 0, doff);

        // ----- decode the ECPrivateKey -----
        try {
            // A parse failure becomes IllegalArgumentException, matching encode's error type.
            privateKey.decode(new com.zalmerix.ecc.asn1der.asn1.ASN1ByteDecoder(key));
        } catch (ASN1ParsingException e) {
            throw new IllegalArgumentException("cannot decode key: " + e.getLocalizedMessage());
        }

	// toArray returns null both for absent parameters (getParameters is null) and for a choice
	// with type tag 5, so both cases report "ImplicitlyCA".
	Object[] curveArray = ECParamsConverter.toArray(privateKey.getParameters());
        if (curveArray == null || curveArray.length == 1) {
            initResult(3);
            if (curveArray == null) {
                result[1] = "ImplicitlyCA";
            } else {
                result[1] = curveArray[0];
            }
        } else {
            initResult(3 + curveArray.length);
            result[1] = "ECParameters";
            int resultIndex = 3;
            for (int i = 0; i < curveArray.length; i++) {
                result[resultIndex++] = curveArray[i];
            }

        }

        result[2] = privateKey.getPrivateKey().getOctets();

    }
}
