/*
 * Holds the algorithm name, format string, curve parameters and codec that the EC public and
 * private key classes share. Subclasses set these through init and then rely on them for encoding,
 * printing and comparison. getEncoded takes the subclass's raw key bytes, primes the codec with
 * the curve OID when one exists, and returns the second element of the codec's result. toString
 * renders the curve, generator, order and cofactor. equalsParams compares algorithm, format and
 * parameters, so subclasses only add their own key-value check.
 */
package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.spec.jdk1_5.JDK1_5ECParameterSpec;
import com.zalmerix.ecc.util.Conversion;

import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * All actual keys should extend this.
 * 
 */

public abstract class JDK1_5ECKey
{
    /*
     * format of key
     */
    protected String format;

    /**
     * set <CODE>alg</CODE> to algorithm name.
     */
    protected String alg;

    /*
     * The param is of type JDK1_5ECParameterSpec i.e. all that specifies curve
     * & generator, & come from package com.zalmerix.ecc.spec.jdk1_5
     */
    protected JDK1_5ECParameterSpec params;

    /*
     * Need a codec to handle internal key
     */

    protected com.zalmerix.ecc.codec.CryptoCodec codec = null;

    /**
     * Package-private and empty; subclasses call it and then set every field through init. Because
     * this class is not Serializable, deserializing a subclass runs this constructor, which is why
     * the subclasses' readObject methods call init again.
     */
    JDK1_5ECKey()
    {

    }

    /**
     * @param format the key format
     * @param a the algorithm name
     * @param p is a object of <CODE>JDK1_5ECParameterSpec</CODE> which is
     *          specific for EC
     * @param codecType the codec used to encode the key
     */
    protected void init(final String format, final String a,
        final JDK1_5ECParameterSpec p,
        final com.zalmerix.ecc.codec.CryptoCodec codecType)
    {
        // Fields are assigned by reference, so the parameter spec and codec objects are the
        // caller's own instances.
        this.format = format;
        this.alg = a;
        this.params = p;
        this.codec = codecType;
    }

    /**
     * return algorithm name
     */
    public String getAlgorithm()
    {
        return this.alg;
    }

    /**
     * returned format should conform with:
     * <P>
     * 1. "X.509" for public keys <BR>
     * 2. "PKCS#8" for private keys
     * 
     * @return
     */
    public String getFormat()
    {
        return this.format;
    }

    /**
     * @return params
     */
    public ECParameterSpec getParams()
    {
        return this.params;
    }

    /**
     * Encodes (probably an internal) key
     */
    public byte[] getEncoded(byte[] internalKey)
    {
        /* First retrieve OID of curve */
        String oid = null;
        // Without parameters no OID is available, so the codec is initialised with null instead of
        // a one-element array.
        if (this.params != null)
        {
            oid = this.params.getOID();
        }
        // The codec must be initialised before codecToObject, and it must already be set by init;
        // a non-null OID is passed as the single element of an Object array.
        codec.init(1,
            oid == null ? null : new Object[]
            { oid });
        /* Package internalKey into an externalKey object */
        final Object[] temp = codec.codecToObject(internalKey, 0,
            internalKey.length, true);

        // Only the second slot of the array the codec returns is handed back, as the encoded
        // bytes.
        return (byte[])temp[1];
    }

    /**
     * outputs string version of this object
     * 
     * @return Java standard string version of this object
     */
    public String toString()
    {
        final StringBuffer s = new StringBuffer();

        // A key without parameters yields null here, so subclasses that append this result print
        // the text null after their key value.
        if (this.params == null)
            return null;

        final EllipticCurve ec = this.params.getCurve();
        final ECField f = ec.getField();
        // Binary fields report their degree M and prime fields their prime p in hex; any other
        // ECField adds neither but still gets the size and curve values below.
        if (f instanceof ECFieldF2m)
        {
            s.append(" F2m ");
            s.append(" M: " + ((ECFieldF2m)f).getM());
        }
        else if (f instanceof ECFieldFp)
        {
            s.append(" Fp ");
            s.append(" Prime: "
                + Conversion.OS2Hex(((ECFieldFp)f).getP().toByteArray(), 8));
        }

        s.append(" size: " + f.getFieldSize());

        s.append(" curveAtA: " + Conversion.OS2Hex(ec.getA().toByteArray(), 8));
        s.append(" curveAtB: " + Conversion.OS2Hex(ec.getB().toByteArray(), 8));
        // The seed is optional on an EllipticCurve, so a missing one is printed as NULL instead of
        // being passed to the hex conversion.
        final byte[] b = ec.getSeed();
        s.append((b == null ? " seed: NULL" : " seed: "
            + Conversion.OS2Hex(b, 8)));

        final ECPoint base = this.params.getGenerator();
        s.append(" baseAtX: " + Conversion.OS2Hex(base.getAffineX().toByteArray(), 8));
        s.append(" baseAtY: " + Conversion.OS2Hex(base.getAffineY().toByteArray(), 8));
        s.append(" order: " + Conversion.OS2Hex(this.params.getOrder().toByteArray(), 8));
        s.append(" Cofactor: " + this.params.getCofactor());

        return s.toString();
    }

    /**
     * This function returns true if the algorithm, format and parameters are
     * equal for the two objects.
     * 
     * @param o <CODE>Object</CODE> input object
     * @return true if params are equal
     */
    public boolean equalsParams(final Object o)
    {
        boolean flag = false;

        /* check first if they are of the right instance */
        if (o instanceof JDK1_5ECKey)
        {
            // Both keys need init to have run, since this key's alg, format and params are
            // dereferenced directly; parameter equality is left to JDK1_5ECParameterSpec.equals.
            final JDK1_5ECKey k = (JDK1_5ECKey)o;
            // The cast holds because getParams returns the params field, which is declared as
            // JDK1_5ECParameterSpec.
            final JDK1_5ECParameterSpec other = (JDK1_5ECParameterSpec)k.getParams();
            /* check algorithm, format and params */
            flag = (this.alg.equals(k.getAlgorithm())
                && this.format.equals(k.getFormat()) && this.params.equals(other));
        }
        // Any object that is not a JDK1_5ECKey, including null, gives false.
        return flag;
    }
}
