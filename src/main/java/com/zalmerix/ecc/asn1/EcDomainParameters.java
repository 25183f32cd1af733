/*
 * Holds elliptic-curve domain parameters as an ASN.1 SEQUENCE of version, field identifier, curve
 * coefficients, base point, order and cofactor. Two constructors build a prime-field or a
 * characteristic-two description from raw byte arrays and boxed integers. The no-arg constructor
 * prepares empty components for decodeContents. decodeContents and encodeContents walk the six
 * components in the same fixed order, which is the order of the encoding.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

public class EcDomainParameters extends ASN1Sequence
{
    ASN1Integer version;

    FieldIdentifier fieldId;

    CurveCoefficients curve;

    ASN1OctetString basePoint;

    ASN1Integer order;

    ASN1Integer cofactor;

    /**
     * Every component gets an empty holder, so decodeContents can call decode on each one without
     * null checks.
     */
    public EcDomainParameters()
    {
        version = new ASN1Integer();
        fieldId = new FieldIdentifier();
        curve = new CurveCoefficients();
        basePoint = new ASN1OctetString();
        order = new ASN1Integer();
        cofactor = new ASN1Integer();
    }

    /**
     * Prime-field form: p becomes the field parameter under field type 1. The cofactor is unboxed,
     * so a null cofactor throws NullPointerException.
     */
    public EcDomainParameters( int version, byte[] a, byte[] b,
                               byte[] seed, byte[] basePoint, byte[] order,
                               Integer cofactor, byte[] p )
    {
        this.version = new ASN1Integer(version);
        fieldId = new FieldIdentifier(1,new ASN1Integer(p));
        curve = new CurveCoefficients(a, b, seed);
        this.basePoint = new ASN1OctetString(basePoint);
        this.order = new ASN1Integer(order);
        this.cofactor = new ASN1Integer(cofactor.intValue());
    }

    /**
     * Characteristic-two form: m is the field degree, field type 2 is used, and basisParams
     * chooses the basis.
     */
    public EcDomainParameters( int version, byte[] a, byte[] b,
                               byte[] seed, byte[] basePoint, byte[] order,
                               Integer cofactor, Integer m,
                               Integer[] basisParams )
    {
		CharacteristicTwoBasis basis;
		// m is unboxed here, so it must not be null.
		ASN1Integer fieldParams = new ASN1Integer(m.intValue());
        // null gives GN_BASIS with NULL parameters, length 1 the TP basis, and any other length
        // pentanomial parameters from the first three entries, so it needs at least three.
        if (basisParams == null)
        {
            basis = new CharacteristicTwoBasis(fieldParams, 1,
                                               new ASN1Null());
        }
        else if (basisParams.length == 1)
        {
            basis = new CharacteristicTwoBasis(fieldParams, 2,
                                               new ASN1Integer(basisParams[0].intValue()));
        }
        else
        {
            // For example, {a, b, c} gives Pentanomial(a, b, c), and entries after the third are
            // ignored. An empty array, or one of length 2, reaches an index past its end and
            // throws ArrayIndexOutOfBoundsException.
            basis = new CharacteristicTwoBasis(fieldParams, 3,
                                               new Pentanomial(basisParams[0],
                                                                         basisParams[1],
                                                                         basisParams[2]));
        }
        this.version = new ASN1Integer(version);
        this.fieldId = new FieldIdentifier(2,basis);
        this.curve = new CurveCoefficients(a, b, seed);
        this.basePoint = new ASN1OctetString(basePoint);
        this.order = new ASN1Integer(order);
        this.cofactor = new ASN1Integer(cofactor.intValue());
    }

    /**
     * Reads the components in declaration order. A failure in any component propagates as
     * ASN1ParsingException, and the components after it are left unread.
     */
    public void decodeContents( ASN1Decoder in )
        throws ASN1ParsingException
    {
        version.decode(in);
        fieldId.decode(in);
        curve.decode(in);
		basePoint.decode(in);  
		order.decode(in); 
		cofactor.decode(in);
    }

    /**
     * Writes the same six components in the order decodeContents reads them, so an encoded value
     * decodes back into the same fields.
     */
    public void encodeContents( ASN1Encoder out )
        throws ASN1EncodingException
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

    public ASN1OctetString getBasePoint()
    {
        return basePoint;
    }

    public ASN1Integer getOrder()
    {
        return order;
    }

    public ASN1Integer getCofactor()
    {
        return cofactor;
    }
}
