package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.encoding.asn.AsnDecodeException;
import com.zalmerix.ecc.encoding.asn.AsnEncodeException;
import com.zalmerix.ecc.encoding.asn.AsnInput;
import com.zalmerix.ecc.encoding.asn.AsnInteger;
import com.zalmerix.ecc.encoding.asn.AsnObject;
import com.zalmerix.ecc.encoding.asn.AsnObjectIdentifier;
import com.zalmerix.ecc.encoding.asn.AsnOutput;
import com.zalmerix.ecc.encoding.asn.AsnSequence;

/**
 * Field type OID followed by its parameters: an INTEGER p for a prime field or a
 * CharacteristicTwoBasis.
 */
public class FieldIdentifier extends AsnSequence
{
	AsnObjectIdentifier fieldType;

	AsnObject fieldParameters;

    public static AsnObjectIdentifier PRIME_FIELD = new AsnObjectIdentifier("1.2.840.10045.1.1");

    public static AsnObjectIdentifier CHARACTERISTIC_TWO_FIELD = new AsnObjectIdentifier("1.2.840.10045.1.2");

    public FieldIdentifier()
    {
        fieldType = new AsnObjectIdentifier();   

    }

    public FieldIdentifier( int fieldType, AsnObject field )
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

    public void decodeContents( AsnInput in )
        throws AsnDecodeException
    {
        fieldType.decode(in);
        // An unknown OID throws before any parameters are read.
        if (fieldType.equals(PRIME_FIELD))
        {
            fieldParameters = new AsnInteger();
        }
        else if (fieldType.equals(CHARACTERISTIC_TWO_FIELD))
        {
            fieldParameters = new CharacteristicTwoBasis();
        }
        else
        {
            throw new AsnDecodeException("Decoding failed");
        }
        
        fieldParameters.decode(in);
        
    }

    public void encodeContents( AsnOutput out )
        throws AsnEncodeException
    {
        fieldType.encode(out);
        fieldParameters.encode(out);
    }

    public AsnObjectIdentifier getFieldType()
    {
        return fieldType;
    }

    public AsnObject getFieldParameters()
    {
        return fieldParameters;
    }
}
