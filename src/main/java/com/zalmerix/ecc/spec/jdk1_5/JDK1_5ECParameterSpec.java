/*
 * Extends the standard EC parameter spec with an OID string that travels alongside the curve,
 * generator, order and cofactor. equals and hashCode look only at those four inherited values, so
 * two specs that differ only in OID are equal and hash alike. toString lists every value in
 * decimal with the OID first, and it rejects field types other than prime and binary.
 */
package com.zalmerix.ecc.spec.jdk1_5;

import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * JDK1_5 Elliptic Curve specification provides an implementation of the ECParameterSpec
 * specification class.
 */

public class JDK1_5ECParameterSpec extends ECParameterSpec {
   
    private String oid;

    /**
     * Instantiate an ECParamterSpec specification.
     */
    public JDK1_5ECParameterSpec( EllipticCurve curve,
                             ECPoint bp,
                             BigInteger order,
                             int cofactor,
                             String oid) {
        super(curve, bp, order, cofactor);
        this.oid = oid;
    }

    public String getOID(){
        // Hands back a fresh String copy of the OID; a spec built without one yields null.
        return oid == null ? null : new String(oid);
    }

     public boolean equals(Object o) {
        boolean res = false;

        if (o instanceof JDK1_5ECParameterSpec) {
            JDK1_5ECParameterSpec spec = (JDK1_5ECParameterSpec)o;

           
            // The OID takes no part here; for example, two specs on the same curve, generator,
            // order and cofactor with OIDs "a" and "b" compare equal.
            res = ( getCofactor() == spec.getCofactor() &&
                    getCurve().equals(spec.getCurve()) &&
                    getGenerator().equals(spec.getGenerator()) &&
                    getOrder().equals(spec.getOrder()));
        }
        return res;
    }

     /**
      * Over the values equals compares, so equal specs hash alike.
      */
     public int hashCode() {
        return getCofactor() ^ getCurve().hashCode() ^ getGenerator().hashCode()
            ^ getOrder().hashCode();
     }


     public String toString() {
        StringBuffer sb = new StringBuffer("[ Curve = ");
        EllipticCurve curve = getCurve();
        ECField field = curve.getField();
        byte[] seed = curve.getSeed();
        ECPoint generator = getGenerator();
        String str = null;
        StringBuffer fieldInfo = new StringBuffer();
        if(field instanceof ECFieldF2m){
            str = "F2m";
            // Binary fields show their reduction polynomial as a decimal BigInteger; prime fields
            // show the prime instead.
            fieldInfo.append(" basis: ").append(" polynomial: ").append(((ECFieldF2m)field).getReductionPolynomial().toString());
        }else if(field instanceof ECFieldFp){
            str = "Fp";
            fieldInfo.append(" prime: ").append(((ECFieldFp)field).getP().toString());
        }else{
            // Any other ECField implementation makes toString itself throw instead of returning
            // text.
            throw new IllegalArgumentException("wrong filed argument");
        }
        // A null OID is appended as the text null; numbers come out in decimal via
        // BigInteger.toString, and only the seed is rendered in hex.
        sb.append(oid).append(" FieldType: ").append(str).append( " CurveAtA: ").append(curve.getA().toString())
              .append(" CurveAtB: ").append(curve.getB().toString()).append(" seed: ")
              .append(seed == null ? "NULL" : Conversion.OS2Hex(seed,0)).append(" baseAtX: ")
              .append(generator.getAffineX().toString()).append( " baseAtY: ")
              .append(generator.getAffineY().toString()).append(" order: ").append(getOrder().toString())
              .append(" size: ").append( field.getFieldSize()).append(fieldInfo).append(" ]");

        return sb.toString();
    }

}
