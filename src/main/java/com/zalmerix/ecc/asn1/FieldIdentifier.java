/*
 * Holds an elliptic-curve field description as a SEQUENCE of a field type OID and its parameters.
 * Decoding reads the OID first and uses it to choose the parameter type, an INTEGER for a prime
 * field or a CharacteristicTwoBasis for characteristic two, then decodes that object. Encoding
 * writes the same two elements in the same order.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Object;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

/**
 * Field type OID followed by its parameters: an INTEGER p for a prime field or a
 * CharacteristicTwoBasis.
 */
public class FieldIdentifier extends ASN1Sequence
{
	ASN1ObjectIdentifier fieldType;

	ASN1Object fieldParameters;

    public static ASN1ObjectIdentifier PRIME_FIELD = new ASN1ObjectIdentifier("1.2.840.10045.1.1");

    public static ASN1ObjectIdentifier CHARACTERISTIC_TWO_FIELD = new ASN1ObjectIdentifier("1.2.840.10045.1.2");

    /**
     * fieldParameters stays null until decodeContents sets it, so this form is meant for decoding.
     */
    public FieldIdentifier()
    {
        fieldType = new ASN1ObjectIdentifier();   

    }

    public FieldIdentifier( int fieldType, ASN1Object field )
    {
        // 1 selects the prime field and any other value characteristic two; a null field leaves
        // fieldParameters null.
        if (fieldType == 1)
        {
            this.fieldType = PRIME_FIELD;
        }
        else
        {
            this.fieldType = CHARACTERISTIC_TWO_FIELD;
        }
        if (field != null)
        {
            fieldParameters = field;
        }
    }

    public void decodeContents( ASN1Decoder in )
        throws ASN1ParsingException
    {
        // The OID must be read first because it decides which object the following element is
        // decoded into.
        fieldType.decode(in);
        // An unknown OID throws before any parameters are read.
        if (fieldType.equals(PRIME_FIELD))
        {
            fieldParameters = new ASN1Integer();
        }
        else if (fieldType.equals(CHARACTERISTIC_TWO_FIELD))
        {
            fieldParameters = new CharacteristicTwoBasis();
        }
        else
        {
            throw new ASN1ParsingException("Decoding failed");
        }
        
        fieldParameters.decode(in);
        
    }

    public void encodeContents( ASN1Encoder out )
        throws ASN1EncodingException
    {
        fieldType.encode(out);
        // Writes in the order decodeContents reads, so an encoded value decodes back to the same
        // parameter type.
        fieldParameters.encode(out);
    }

    public ASN1ObjectIdentifier getFieldType()
    {
        return fieldType;
    }

    /**
     * After decoding this is an ASN1Integer for PRIME_FIELD or a CharacteristicTwoBasis otherwise;
     * callers cast according to getFieldType.
     */
    public ASN1Object getFieldParameters()
    {
        return fieldParameters;
    }
}
