/*
 * Models a characteristic-two field description as an ASN.1 SEQUENCE of a degree, a basis OID and
 * parameters that belong to that basis. Decoding reads the degree and then the OID, and the OID
 * decides which type to create for the parameters before they are read. Encoding writes the three
 * fields in the same order. The three public OID constants are the only basis identifiers that
 * decoding accepts.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1Object;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

public class CharacteristicTwoBasis extends ASN1Sequence
{
    ASN1Integer degree;

    ASN1ObjectIdentifier basis;

    /**
     * Its concrete type follows the basis: ASN1Null, ASN1Integer or Pentanomial after decoding.
     * The no-arg constructor leaves it null until decodeContents runs.
     */
    ASN1Object basisParameters;

    public final static ASN1ObjectIdentifier GN_BASIS = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.1");

    public final static ASN1ObjectIdentifier TP_BASIS = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.2");

    public final static ASN1ObjectIdentifier PP_BASIS = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.3");

    /**
     * Creates empty degree and OID holders for decodeContents to fill. encodeContents needs a
     * decode first, because basisParameters stays null until then.
     */
    public CharacteristicTwoBasis()
    {
        degree = new ASN1Integer();   
        basis = new ASN1ObjectIdentifier();   

    }

    /**
     * basis 1 selects GN_BASIS, 2 TP_BASIS and any other value PP_BASIS; basisParams is encoded as
     * given, so it must match the chosen basis.
     */
    public CharacteristicTwoBasis( ASN1Integer degree, int basis,
                                   ASN1Object basisParams )
    {
        this.degree = degree;
        if (basis == 1)
        {
            this.basis = GN_BASIS;
        }
        else if (basis == 2)
        {
            this.basis = TP_BASIS;
        }
        else
        {
            this.basis = PP_BASIS;
        }
        basisParameters = basisParams;
    }

    public ASN1ObjectIdentifier getBasis()
    {
        return basis;
    }

    public ASN1Object getBasisParameters()
    {
        return basisParameters;
    }

    public ASN1Integer getDegree()
    {
        return degree;
    }

    public void decodeContents( ASN1Decoder in )
        throws ASN1ParsingException
    {
        degree.decode(in);
        basis.decode(in);
        // An unknown OID throws before any parameters are read, so nothing past the OID is
        // consumed from the input.
        if (basis.equals(GN_BASIS))
        {
            basisParameters = new ASN1Null();
        }
        else if (basis.equals(TP_BASIS))
        {
            basisParameters = new ASN1Integer();
        }
        else if (basis.equals(PP_BASIS))
        {
            basisParameters = new Pentanomial();
        }
        else
        {
            throw new ASN1ParsingException("Decoding failed");
        }
        // The parameters can only be decoded after the OID has chosen their type, so the order
        // degree, OID, parameters must match the encoding.
        basisParameters.decode(in);
    }

    public void encodeContents( ASN1Encoder out )
        throws ASN1EncodingException
    {
        degree.encode(out);
        basis.encode(out);
        basisParameters.encode(out);
    }
}
