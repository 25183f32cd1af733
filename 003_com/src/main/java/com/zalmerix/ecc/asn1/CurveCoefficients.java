package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.encoding.asn.AsnBitString;
import com.zalmerix.ecc.encoding.asn.AsnDecodeException;
import com.zalmerix.ecc.encoding.asn.AsnEncodeException;
import com.zalmerix.ecc.encoding.asn.AsnInput;
import com.zalmerix.ecc.encoding.asn.AsnOctetString;
import com.zalmerix.ecc.encoding.asn.AsnOutput;
import com.zalmerix.ecc.encoding.asn.AsnSequence;

/**
 * Curve coefficients a and b followed by an optional seed BIT STRING.
 */
public class CurveCoefficients extends AsnSequence
{
    AsnBitString seed;

    AsnOctetString coefficientA;

    AsnOctetString coefficientB;

    /**
     * seed stays null here; decodeContents sets it only when a BIT STRING follows b.
     */
    public CurveCoefficients()
    {
    	coefficientA = new AsnOctetString();   
        coefficientB = new AsnOctetString();   
    }

    public CurveCoefficients( byte[] coefficientA, byte[] coefficientB,
                              byte[] seed )
    {
        this.coefficientA = new AsnOctetString(coefficientA);
        this.coefficientB = new AsnOctetString(coefficientB);
        // A null seed leaves the field null, so encodeContents writes only a and b.
        if ((seed != null))
        {
            this.seed = new AsnBitString(seed);
        }

    }

    public AsnBitString getSeed()
    {
        return seed;
    }

    public AsnOctetString getCoefficientA()
    {
        return coefficientA;
    }

    public AsnOctetString getCoefficientB()
    {
        return coefficientB;
    }

    public void decodeContents( AsnInput in )
    throws AsnDecodeException
    {
    	coefficientA.decode(in);
    	coefficientB.decode(in);
    	// the optional seed is a BIT STRING (tag 3)
    	if ( !in.atEnd() && in.peekTag() == 3)
    	{
    		seed = new AsnBitString();   
    		seed.decode(in);
    	}
    }

    public void encodeContents( AsnOutput out )
    throws AsnEncodeException
    {
    	coefficientA.encode(out);
    	coefficientB.encode(out);
    	if (seed != null)
    	{
    		seed.encode(out);
    	}
    }
}
