/*
 * Translates elliptic-curve parameters between ECParametersChoice objects and a positional Object
 * array. A null array stands for implicit parameters carried as ASN.1 NULL, and an array whose
 * slot 0 is a String holds a curve name. Otherwise slot 0 is 1 for a prime field or 2 for a
 * characteristic-two field, and slots 1-6 carry a, b, seed, base point, order and cofactor. Slot 7
 * is the prime p as bytes or the field degree m, and slots from 8 onward give the basis type and
 * its values, in the same layout for both directions.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1BitString;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

class EcParametersConverter
{
    /**
     * Branches on slot 0. A String selects a named curve; anything else is cast to Integer as the
     * curve type, so any other type fails with ClassCastException.
     */
    public static ECParametersChoice fromArray(Object[] input)
    {
        ECParametersChoice result = null;
        ECDomainParameters parameters = null;
    
        if (input == null)
        {
            result = new ECParametersChoice(new ASN1Null());
        }
        else if (input[0] instanceof String)
        {
            result = new ECParametersChoice((String) input[0]);
        }
        else
        {
            int curveType = ((Integer) input[0]).intValue();
            // Type 1 reads slots 1-7, with slot 7 as the prime's bytes. Any other curve type is
            // treated as characteristic two.
            if (curveType == 1)
            {
                parameters = new ECDomainParameters(
                    1,
                    (byte[]) input[1],
                    (byte[]) input[2],
                    (byte[]) input[3],
                    (byte[]) input[4],
                    (byte[]) input[5],
                    (Integer) input[6],
                    (byte[]) input[7]);
            }
            else
            {
                // Basis type 3 reads three values from slots 9-11 and type 2 reads one from slot
                // 9; any other value leaves params null, which the constructor maps to GN_BASIS
                // with NULL parameters.
                int basisType = ((Integer) input[8]).intValue();
                Integer[] params = null;
                if (basisType == 3)
                {
                    params = new Integer[3];
                    params[0] = (Integer) input[9];
                    params[1] = (Integer) input[10];
                    params[2] = (Integer) input[11];
                }
                else if (basisType == 2)
                {
                    params = new Integer[1];
                    params[0] = (Integer) input[9];
                }
                // Here slot 7 is unboxed as the degree m. For example, {2, a, b, seed, G, n, h,
                // 163, 2, 7} gives a TP basis with parameter 7.
                parameters = new ECDomainParameters(
                    1,
                    (byte[]) input[1],
                    (byte[]) input[2],
                    (byte[]) input[3],
                    (byte[]) input[4],
                    (byte[]) input[5],
                    (Integer) input[6],
                    (Integer) input[7],
                    params);
            }
            result = new ECParametersChoice(parameters);
        
        }
        return result;
    }
    
    /**
     * Reverses the array layout: typeTag 5 gives null, typeTag 6 gives a one-slot array holding
     * the curve name, and any other tag gives an explicit-parameter array.
     */
    public static Object[] toArray(ECParametersChoice input)
    {
        if (input == null)
        {
            return null;
        }
                
        Object[] result = null;
        ECDomainParameters parameters;
        if (input.typeTag() == 5)
        {
        	result = null;
        }
        else if (input.typeTag() == 6)
        {
        	result = new Object[1];
        	result[0] = input.getNamedCurve();
        }
        else
        {	
        	parameters = input.getExplicitParams();
	        FieldID id = parameters.getFieldId();
	        
	        ASN1Integer p, k;
	        ASN1OctetString a, b;
	        ASN1ObjectIdentifier basis;
	        ASN1OctetString g;
	        
	        CurveCoefficients curve = parameters.getCurve();
	        g = parameters.getBase();
	        k = parameters.getOrder();
	        ASN1Integer h = parameters.getCofactor();
	        // The prime branch fills slots 0 and 7, and the shared code after the if fills slots
	        // 1-6. Each branch must therefore size the array to at least 8.
	        if (id.getFieldType().equals(FieldID.PRIME_FIELD))
	        {
	            result = new Object[8];
	            result[0] = new Integer(1);
	            p = (ASN1Integer) id.getParameters();
	            // ConversionException is rethrown as IllegalArgumentException, so callers only see
	            // unchecked exceptions.
	            try
	            {
	                result[7] = Conversion.I2OSP(p.getValue(),-1);
	            }
	            catch (ConversionException c)
	            {
	                throw new IllegalArgumentException(c.getMessage());
	            }
	        }
	        else
	        {
	            // Nine slots fit the basis without parameters; the PP and TP branches replace the
	            // array with 12 and 10 slots so slots 8-11 or 8-9 fit.
	            result = new Object[9];
	            ECParameters charTwo = (ECParameters) id.getParameters();
	            basis = charTwo.getBasis();
	            // Pentanomial-basis parameters are read as Pentanomial, the type
	            // ECParameters.decodeContents creates for that OID.
	            if (basis.equals(ECParameters.PP_BASIS_OID))
	            {
	                result = new Object[12];
	                Pentanomial pentParams = (Pentanomial) charTwo.getBasisParameters();
	                result[8] = new Integer(3);
	                // Each term's value is narrowed with intValue, so values outside the int range
	                // lose their high bits.
	                result[9] = new Integer(pentParams.getTerm(0).getValue().intValue());
	                result[10] = new Integer(pentParams.getTerm(1).getValue().intValue());
	                result[11] = new Integer(pentParams.getTerm(2).getValue().intValue());
	            }
	            else if (basis.equals(ECParameters.TP_BASIS_OID))
	            {
	                result = new Object[10];
	                result[8] = new Integer(2);
	                result[9] = new Integer(((ASN1Integer) charTwo.getBasisParameters()).getValue().intValue());
	            }
	            else
	            {
	                // Any OID other than PP or TP is written as basis type 1 with no parameter
	                // slots, which keeps the 9-slot array.
	                result[8] = new Integer(1);
	            }
	            result[0] = new Integer(2);
	            // The degree goes to slot 7, the slot that fromArray unboxes as m.
	            result[7] = new Integer(charTwo.getDegree().getValue().intValue());
	        }
	 
	    	ASN1BitString seed = curve.getSeed();
	        a = curve.getCoefficientA();
	        b = curve.getCoefficientB();
	        result[1] = a.getOctets();
	        result[2] = b.getOctets();
	        // A missing seed leaves slot 3 null.
	        result[3] = (seed == null ? null : seed.getBytes());
	        result[4] = g.getOctets();
	        try
	        {
	            result[5] = Conversion.I2OSP(k.getValue(), -1);
	        }
	        catch (ConversionException c)
	        {
	            throw new IllegalArgumentException(c.getMessage());
	        }
	        // The cofactor is narrowed to int, matching the Integer that fromArray expects in slot
	        // 6.
	        result[6] =  new Integer(h.getValue().intValue());
        }

        return result;
    }
}
