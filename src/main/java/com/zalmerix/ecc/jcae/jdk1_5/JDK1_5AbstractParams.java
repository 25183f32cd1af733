/*
 * Holds an EC parameter spec together with an algorithm name, a format name and a codec. All four
 * are set by init, which must run before the getters or getEncoded give useful results. getEncoded
 * passes the spec's OID to the codec and returns one element of the codec's output for the
 * supplied bytes. toString renders the curve, generator, order and cofactor in hex for debugging,
 * and equalsParams compares two holders by algorithm, format and parameters.
 */
package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5ECParameterSpec;
import com.zalmerix.ecc.util.Conversion;

import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public abstract class JDK1_5AbstractParams {
      /**
     * Elliptic Curve parameters.
     */
    protected JDK1_5ECParameterSpec params;

    /**
     * Algorithm name.
     */
    protected String algorithm;

    /**
     * Format name.
     */
    protected String format;

    /**
     * Codec instance to encode EC Params.
     */
    protected CryptoCodec codec = null;


    /**
     * Default constructor.
     */
    JDK1_5AbstractParams() {
    }

   /**
     * Other Params initiallized method.
     *
     * @param format Format name
     * @param algorithm algorithm name
     * @param params EC parameters.
     * @param codec codec instance.
     */
    protected void init(String format, String algorithm, JDK1_5ECParameterSpec params ,CryptoCodec codec) {
        // Assigns all four fields without null checks, so a null codec only shows up later as a
        // NullPointerException in getEncoded.
        this.format = format;
        this.algorithm = algorithm;
        this.params = params;
        this.codec = codec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return format;
    }

    public ECParameterSpec getParams() {
        return params;
    }

    public byte[] getEncoded(byte[] encoding) {
        String str = null;
        if(this.params  != null){
            str = (params.getOID());
        }
        // The codec gets a one-element array holding the OID, or null when there are no params or
        // the spec carries no OID.
        codec.init(1, str == null ? null : new Object[]{ str});
        // The whole input array is processed from offset 0, and the result is element 1 of the
        // returned array, cast to a byte array.
        return  (byte[])codec.codecToObject(encoding, 0, encoding.length, true)[1];
    }

    /**
     * Output suitable for debugging.
     */
    public String toString() {
        StringBuffer bp = new StringBuffer();
        if (this.params == null) {
            // Without params there is nothing to show, so null is returned rather than a string.
            return null;
        } else {
            EllipticCurve curve = params.getCurve();
            ECField field = curve.getField();

            // Only binary and prime fields get a field-specific part; any other field type goes
            // straight on to the size.
            if(field instanceof java.security.spec.ECFieldF2m) {
                bp.append(" F2m ");
                bp.append(" M: " + ((ECFieldF2m)field).getM());
            } else if (field instanceof ECFieldFp) {
                bp.append(" Fp ");
                bp.append(" Prime: " + Conversion.OS2Hex(((ECFieldFp)field).getP().toByteArray(), 8));
            }

            bp.append(" size: "+field.getFieldSize());
            bp.append(" curveAtA: " + Conversion.OS2Hex(curve.getA().toByteArray(), 8));
            bp.append(" curveAtB: " + Conversion.OS2Hex(curve.getB().toByteArray(), 8));
            byte[] seed = curve.getSeed();
            bp.append(seed == null ? " seed: NULL":" seed: " + Conversion.OS2Hex(seed, 8));

            ECPoint base = params.getGenerator();
            bp.append(" baseAtX: " + Conversion.OS2Hex(base.getAffineX().toByteArray(), 8));
            bp.append(" baseAtY: " + Conversion.OS2Hex(base.getAffineY().toByteArray(), 8));
            bp.append(" order: " + Conversion.OS2Hex(params.getOrder().toByteArray(), 8));
            bp.append(" Cofactor: " + params.getCofactor());

            return bp.toString();
        }
    }

    public boolean equalsParams(Object o) {
        boolean result = false;
        if (o instanceof JDK1_5AbstractParams) { 
            JDK1_5AbstractParams otherECC = (JDK1_5AbstractParams)o;
            // The cast holds for the getParams shown here, which returns the params field typed as
            // JDK1_5ECParameterSpec.
            JDK1_5ECParameterSpec otherParams = (JDK1_5ECParameterSpec)otherECC.getParams();
            
            // This holder's own algorithm and format must be non-null or this throws; the params
            // comparison uses JDK1_5ECParameterSpec.equals, which ignores the OID.
            result = (algorithm.equals(otherECC.getAlgorithm()) &&
                format.equals(otherECC.getFormat()) &&
                params.equals(otherParams));
            }
        
        return result;
    }

}
