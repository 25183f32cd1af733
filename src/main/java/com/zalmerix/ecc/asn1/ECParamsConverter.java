/*
 * Converts between a flat Object[] description of elliptic-curve parameters and the
 * ECParametersChoice ASN.1 structure. toParameters builds a choice from the array and toArray
 * flattens one back, so both must agree on the slot layout. Slot 0 holds either a curve name
 * String or an Integer field kind (1 prime, 2 otherwise). Slots 1–5 hold a, b, seed, base point
 * and order, and slot 6 holds the cofactor. Slot 7 holds prime bytes or an Integer, and slots 8–11
 * hold a basis code and its degrees. A null array pairs with the NULL/implicitlyCA choice in both
 * directions.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1BitString;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

class ECParamsConverter {

	/**
	 * A null array gives a NULL choice and a String in slot 0 gives a named curve. Otherwise slot
	 * 0 must be an Integer: 1 selects the prime-field constructor, and any other value reads the
	 * basis code from slot 8. Slots of the wrong type or a short array throw ClassCastException or
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ECParametersChoice toParameters(Object[] forConversion) {

		ECParametersChoice toConvert = null;
		if (forConversion == null) {
			toConvert = new ECParametersChoice(new ASN1Null());
		} else if (forConversion[0] instanceof String) {
			toConvert = new ECParametersChoice((String)forConversion[0]);
		} else {
			ECDomainParameters domainParameters = null;
			int fieldType = ((Integer)forConversion[0]).intValue();
			if (fieldType == 1) {

				domainParameters =
					new ECDomainParameters(1,
										   (byte[])forConversion[1],
										   (byte[])forConversion[2],
										   (byte[])forConversion[3],
										   (byte[])forConversion[4],
										   (byte[])forConversion[5],
										   (Integer)forConversion[6],
										   (byte[])forConversion[7]);

			}
			else {
				// Basis code 3 copies three degrees from slots 9–11 and code 2 copies one from
				// slot 9. Any other code leaves degreesForT null, so a 9-slot array with code 1
				// needs nothing past slot 8.
				int tag = ((Integer) forConversion[8]).intValue();
				Integer[] degreesForT = null;
				if (tag == 3) {
					degreesForT = new Integer[3];
					degreesForT[0] = (Integer) forConversion[9];
					degreesForT[1] = (Integer) forConversion[10];
					degreesForT[2] = (Integer) forConversion[11];
				} else if (tag == 2) {
					degreesForT = new Integer[1];
					degreesForT[0] = (Integer) forConversion[9];
				}

				domainParameters = new ECDomainParameters(1,
															(byte[])forConversion[1],
															(byte[])forConversion[2],
															(byte[])forConversion[3],
															(byte[])forConversion[4],
															(byte[])forConversion[5],
															(Integer)forConversion[6],
															(Integer) forConversion[7],
															degreesForT);

			}

			toConvert = new ECParametersChoice(domainParameters);
		} // else

		return toConvert;

	} // toParameters

	/**
	 * Returns null for a null choice or type tag 5, and a one-element array holding the curve name
	 * for tag 6. Otherwise it returns 8 slots for a prime field and 9, 10 or 12 slots for the
	 * other field kind, depending on the basis.
	 */
	public static Object[] toArray(ECParametersChoice forConversion) {

		if (forConversion == null) {
			return null;
		}
		Object[] toConvert = null;
		// 5: implicitlyCA
		if (forConversion.typeTag() == 5) {
			return toConvert;
		}
		// 6: named curve
		if (forConversion.typeTag() == 6) {
			toConvert = new Object[1];
			toConvert[0] = forConversion.getNamedCurve();
		} else {
			ECDomainParameters domainParameters = forConversion.getExplicitParams();
			FieldID fieldID = domainParameters.getFieldId();

			CurveCoefficients curveParams = domainParameters.getCurve();
			ASN1OctetString basePoint = domainParameters.getBase();
			ASN1Integer order = domainParameters.getOrder();
			ASN1Integer cofactor = domainParameters.getCofactor();
			// For a prime field, slot 7 holds the prime converted to bytes by Conversion.I2OSP. A
			// conversion failure is rethrown as IllegalArgumentException, so callers see a single
			// unchecked exception type.
			if (fieldID.getFieldType().equals(FieldID.PRIME_FIELD)) {
				toConvert = new Object[8];
				toConvert[0] = new Integer(1);

				ASN1Integer prime = (ASN1Integer) fieldID.getParameters();
				try {
					toConvert[7] = Conversion.I2OSP(prime.getValue(), -1);
				} catch (ConversionException ce) {
					throw new IllegalArgumentException(ce.getMessage());
				}
			} else { // characteristic 2 field

				ECParameters ecParameters = (ECParameters) fieldID.getParameters();
				ASN1ObjectIdentifier basis = ecParameters.getBasis();
				// The array length follows the basis. A pentanomial gives 12 slots (code 3 plus
				// three terms), a trinomial gives 10 (code 2 plus one degree), and any other basis
				// gives 9 (code 1 only). These are the same codes toParameters reads from slot 8.
				if (basis.equals(ECParameters.PP_BASIS_OID)) {
					toConvert = new Object[12];
					Pentanomial pentanomial = (Pentanomial) ecParameters.getBasisParameters();
					toConvert[8] = new Integer(3);
					toConvert[9] = new Integer(pentanomial.getTerm(0).getValue().intValue());
					toConvert[10] = new Integer(pentanomial.getTerm(1).getValue().intValue());
					toConvert[11] = new Integer(pentanomial.getTerm(2).getValue().intValue());
				} else if(basis.equals(ECParameters.TP_BASIS_OID)) {
					toConvert = new Object[10];
					toConvert[8] = new Integer(2);
					ASN1Integer temp = (ASN1Integer) ecParameters.getBasisParameters();
					toConvert[9] = new Integer(temp.getValue().intValue());
				} else {
					toConvert = new Object[9];
					toConvert[8] = new Integer(1);
				}
				// Unlike the prime case, slot 7 here is an Integer taken from getDegree. intValue
				// keeps only the low 32 bits of a larger value.
				toConvert[0] = new Integer(2);
				ASN1Integer mParams = ecParameters.getDegree();
				toConvert[7] = new Integer(mParams.getValue().intValue());

			}

			// This tail is shared by both field kinds. Slot 3 stays null when the curve carries no
			// seed.
			ASN1BitString seed = curveParams.getSeed();
			toConvert[1] = curveParams.getCoefficientA().getOctets();
			toConvert[2] = curveParams.getCoefficientB().getOctets();
			toConvert[3] = (seed == null) ? null : seed.getBytes();
			toConvert[4] = basePoint.getOctets();
			try {
				toConvert[5] = Conversion.I2OSP(order.getValue(), -1);
			} catch (ConversionException ce) {
				throw new IllegalArgumentException(ce.getMessage());
			}
			// The cofactor is narrowed to int with intValue, just like the degrees above.
			toConvert[6] = new Integer(cofactor.getValue().intValue());

		} //else neither implicitlyCA nor named curve

	return toConvert;

	} //toArray

}
