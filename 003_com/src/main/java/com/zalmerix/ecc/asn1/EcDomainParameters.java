package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.encoding.asn.AsnDecodeException;
import com.zalmerix.ecc.encoding.asn.AsnEncodeException;
import com.zalmerix.ecc.encoding.asn.AsnInput;
import com.zalmerix.ecc.encoding.asn.AsnInteger;
import com.zalmerix.ecc.encoding.asn.AsnNull;
import com.zalmerix.ecc.encoding.asn.AsnOctetString;
import com.zalmerix.ecc.encoding.asn.AsnOutput;
import com.zalmerix.ecc.encoding.asn.AsnSequence;

/**
 * Domain parameters in fixed order: version, field identifier, curve, base point, order, cofactor.
 * decodeContents and encodeContents must keep the same order.
 */
public class EcDomainParameters extends AsnSequence
{
    AsnInteger version;

    FieldIdentifier fieldId;

    CurveCoefficients curve;

    AsnOctetString basePoint;

    AsnInteger order;

    AsnInteger cofactor;

    /**
     * Creates empty members that decodeContents fills in place.
     */
    public EcDomainParameters()
    {
        version = new AsnInteger();
        fieldId = new FieldIdentifier();
        curve = new CurveCoefficients();
        basePoint = new AsnOctetString();
        order = new AsnInteger();
        cofactor = new AsnInteger();
    }

    /**
     * Prime-field form: p becomes the field INTEGER. cofactor must be non-null, since intValue is
     * called on it.
     */
    public EcDomainParameters( int version, byte[] a, byte[] b,
                               byte[] seed, byte[] basePoint, byte[] order,
                               Integer cofactor, byte[] p )
    {
        this.version = new AsnInteger(version);
        fieldId = new FieldIdentifier(1,new AsnInteger(p));
        curve = new CurveCoefficients(a, b, seed);
        this.basePoint = new AsnOctetString(basePoint);
        this.order = new AsnInteger(order);
        this.cofactor = new AsnInteger(cofactor.intValue());
    }

    /**
     * Characteristic-two form: m is the field degree; cofactor must be non-null as in the prime
     * form.
     */
    public EcDomainParameters( int version, byte[] a, byte[] b,
                               byte[] seed, byte[] basePoint, byte[] order,
                               Integer cofactor, Integer m,
                               Integer[] basisParams )
    {
		CharacteristicTwoBasis basis;
		AsnInteger fieldParams = new AsnInteger(m.intValue());
        // null gives PP_BASIS with NULL parameters, length 1 the TP basis, and any other length
        // pentanomial parameters from the first three entries, so it needs at least three.
        if (basisParams == null)
        {
            basis = new CharacteristicTwoBasis(fieldParams, 1,
                                               new AsnNull());
        }
        else if (basisParams.length == 1)
        {
            basis = new CharacteristicTwoBasis(fieldParams, 2,
                                               new AsnInteger(basisParams[0].intValue()));
        }
        else
        {
            basis = new CharacteristicTwoBasis(fieldParams, 3,
                                               new PentanomialParameters(basisParams[0],
                                                                         basisParams[1],
                                                                         basisParams[2]));
        }
        fieldId = new FieldIdentifier(2, basis);
        this.version = new AsnInteger(version);
        this.fieldId = new FieldIdentifier(2,basis);
        this.curve = new CurveCoefficients(a, b, seed);
        this.basePoint = new AsnOctetString(basePoint);
        this.order = new AsnInteger(order);
        this.cofactor = new AsnInteger(cofactor.intValue());
    }

    public void decodeContents( AsnInput in )
        throws AsnDecodeException
    {
        version.decode(in);
        fieldId.decode(in);
        curve.decode(in);
		basePoint.decode(in);  
		order.decode(in); 
		cofactor.decode(in);
    }

    public void encodeContents( AsnOutput out )
        throws AsnEncodeException
    {
        version.encode(out);
		fieldId.encode(out);
		curve.encode(out);
		basePoint.encode(out);
		order.encode(out);
		cofactor.encode(out);
		
    }

    public FieldIdentifier getFieldId()
    {
        return fieldId;
    }

    public CurveCoefficients getCurve()
    {
        return curve;
    }

    public AsnOctetString getBasePoint()
    {
        return basePoint;
    }

    public AsnInteger getOrder()
    {
        return order;
    }

    public AsnInteger getCofactor()
    {
        return cofactor;
    }
}
