/*
 * SEQUENCE of an AlgorithmIdentifier followed by a bit-string payload, encoded and decoded in that
 * order. Decoding the identifier first matters because its OID selects the parameter type before
 * the payload bytes are reached.
 */
package com.zalmerix.ecc.asn1der.pkix;

import com.zalmerix.ecc.asn1der.asn1.ASN1BitString;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * class for ANS1 AlgorithmOctets handling
 *
 * AlgorithmOctets ::= SEQUENCE {
 *      oid      AlgorithmIdentifier,
 *      data     BIT STRING
 * }
 *
 */
public class AlgorithmOctets extends ASN1Sequence {

    AlgorithmIdentifier algorithm;
    ASN1BitString data;

    /**
     * Empty holders to be filled by decodeContents.
     */
    public AlgorithmOctets() {
        algorithm = new AlgorithmIdentifier();
        data = new ASN1BitString();
    }

    public AlgorithmOctets(AlgorithmIdentifier aid, byte[] data) {
        this.algorithm = aid;
        this.data = new ASN1BitString(data);
    }

    /**
     * Returns the payload as the bit string stores it.
     */
    public byte[] getData() {
        return data.getBytes();
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    public void decodeContents(ASN1Decoder in) throws ASN1ParsingException {
        algorithm.decode(in);
        data.decode(in);
    }

    public void encodeContents(ASN1Encoder out)
             throws ASN1EncodingException {
        algorithm.encode(out);
        data.encode(out);
    }

}
