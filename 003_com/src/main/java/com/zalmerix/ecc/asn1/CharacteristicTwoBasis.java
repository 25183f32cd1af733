package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.encoding.asn.AsnDecodeException;
import com.zalmerix.ecc.encoding.asn.AsnEncodeException;
import com.zalmerix.ecc.encoding.asn.AsnInput;
import com.zalmerix.ecc.encoding.asn.AsnInteger;
import com.zalmerix.ecc.encoding.asn.AsnNull;
import com.zalmerix.ecc.encoding.asn.AsnObject;
import com.zalmerix.ecc.encoding.asn.AsnObjectIdentifier;
import com.zalmerix.ecc.encoding.asn.AsnOutput;
import com.zalmerix.ecc.encoding.asn.AsnSequence;

/**
 * Characteristic-two field parameters: degree m, a basis OID, then parameters whose type depends
 * on the OID, encoded and decoded in that order.
 */
public class CharacteristicTwoBasis extends AsnSequence
{
    AsnInteger degree;

    AsnObjectIdentifier basis;

    AsnObject basisParameters;

    public final static AsnObjectIdentifier PP_BASIS = new AsnObjectIdentifier("1.2.840.10045.1.2.3.1");

    public final static AsnObjectIdentifier TP_BASIS = new AsnObjectIdentifier("1.2.840.10045.1.2.3.2");

    public final static AsnObjectIdentifier ON_BASIS = new AsnObjectIdentifier("1.2.840.10045.1.2.3.3");

    /**
     * basisParameters stays null until decodeContents sets it from the decoded OID.
     */
    public CharacteristicTwoBasis()
    {
        degree = new AsnInteger();   
        basis = new AsnObjectIdentifier();   

    }

    /**
     * basis 1 selects PP_BASIS, 2 TP_BASIS and any other value ON_BASIS; basisParams is encoded as
     * given, so it must match the chosen basis.
     */
    public CharacteristicTwoBasis( AsnInteger degree, int basis,
                                   AsnObject basisParams )
    {
        this.degree = degree;
        if (basis == 1)
        {
            this.basis = PP_BASIS;
        }
        else if (basis == 2)
        {
            this.basis = TP_BASIS;
        }
        else
        {
            this.basis = ON_BASIS;
        }
        basisParameters = basisParams;
    }

    public AsnObjectIdentifier getBasis()
    {
        return basis;
    }

    public AsnObject getBasisParameters()
    {
        return basisParameters;
    }

    public AsnInteger getDegree()
    {
        return degree;
    }

    public void decodeContents( AsnInput in )
        throws AsnDecodeException
    {
        degree.decode(in);
        basis.decode(in);
        // The OID picks the parameter type before anything more is read; an unknown OID throws
        // without reading the parameters.
        if (basis.equals(PP_BASIS))
        {
            basisParameters = new AsnNull();
        }
        else if (basis.equals(TP_BASIS))
        {
            basisParameters = new AsnInteger();
        }
        else if (basis.equals(ON_BASIS))
        {
            basisParameters = new PentanomialParameters();
        }
        else
        {
            throw new AsnDecodeException("Decoding failed");
        }
        basisParameters.decode(in);
    }

    public void encodeContents( AsnOutput out )
        throws AsnEncodeException
    {
        degree.encode(out);
        basis.encode(out);
        basisParameters.encode(out);
    }
}
