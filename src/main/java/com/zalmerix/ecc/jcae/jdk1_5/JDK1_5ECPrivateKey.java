/*
 * Represents an elliptic-curve private key as a copied byte array holding the secret scalar, plus
 * the shared fields from JDK1_5ECKey. getS exposes the scalar as a non-negative BigInteger, and
 * getEncoded hands the raw bytes to the codec-driven encoding in the base class. writeObject and
 * readObject replace default serialization with a fixed sequence of objects: the curve, generator,
 * order, cofactor, OID, codec type and secret. readObject then rebuilds the key through init. Two
 * keys are equal only with the same scalar value and the same algorithm, format and parameters.
 */
package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5ECParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class JDK1_5ECPrivateKey extends JDK1_5ECKey implements Serializable,
    ECPrivateKey
{
    /**
     * The stream content comes from the custom writeObject and readObject below, so their object
     * sequence, not the field list, is what must stay compatible.
     */
    public static final long serialVersionUID = 0;

    /*
     * The key value
     */
    private byte[] secret;

    /**
     * Leaves every field unset; such a key only becomes usable once readObject reaches init.
     */
    public JDK1_5ECPrivateKey()
    {
        super();
    }

    /**
     * @param t <CODE>tag</CODE> string indicating kind of key
     * @param a <CODE>alg</CODE> string indicating kind of algorithm
     * @param p <CODE>p</CODE> is a object of <CODE>JDK1_5ECParameterSpec
     * </CODE> which is specific for EC
     * @param s <CODE>secret</CODE> a byte array containing the secret value
     * @param codecType <CODE>codec</CODE> is an object that can encode keys
     */
    public JDK1_5ECPrivateKey(final String t, final String a,
        final JDK1_5ECParameterSpec p, final byte[] s,
        final com.zalmerix.ecc.codec.CryptoCodec codecType)
    {
        super();
        init(t, a, p, s, codecType);
    }

    /**
     * @param t <CODE>tag</CODE> string indicating kind of key
     * @param a <CODE>alg</CODE> string indicating kind of algorithm
     * @param s <CODE>secret</CODE> a byte array containing the secret value
     * @param p <CODE>p</CODE> is a object of <CODE>JDK1_5ECParameterSpec
     * </CODE> which is specific for EC
     */
    private void init(final String t, final String a,
        final JDK1_5ECParameterSpec p, final byte[] s,
        final com.zalmerix.ecc.codec.CryptoCodec codecType)
    {
        super.init(t, a, p, codecType);
        // The secret is cloned, so later changes to the caller's array do not alter this key; a
        // null s throws NullPointerException here.
        this.secret = s.clone();
    }

    /**
     * Custom serializable form of the object.
     */

    private void writeObject(java.io.ObjectOutputStream s)
        throws java.io.IOException
    {

        // The layout is format, alg, a field tag with its field data, curve a and b, a Boolean
        // seed flag with the optional seed, generator x and y, order, cofactor as an Integer, OID,
        // codec type and secret; readObject reads the same objects in the same order, so both
        // methods must change together.
        s.writeObject(this.format);
        s.writeObject(this.alg);
        EllipticCurve ecurve;
        ecurve = this.params.getCurve();
        ECField f = ecurve.getField();
        // A binary field with a reduction polynomial is tagged F2mp and stores degree and
        // polynomial; without one it is tagged F2m and stores only the degree; every other field
        // is cast to ECFieldFp and tagged Fp.
        if (f instanceof ECFieldF2m)
        {
            if (((ECFieldF2m)f).getReductionPolynomial() != null)
            {
                s.writeObject("F2mp"); // key for F2m with reduction polynomial
                s.writeObject(new Integer(((ECFieldF2m)f).getM()));
                s.writeObject(((ECFieldF2m)f).getReductionPolynomial());
            }
            else
            {
                s.writeObject("F2m");
                s.writeObject(new Integer(((ECFieldF2m)f).getM()));
            }
        }
        else
        {
            s.writeObject("Fp"); // Fp
            s.writeObject(((ECFieldFp)f).getP());
        }
        /*
         * These parts have to do with curve
         */
        s.writeObject(ecurve.getA());
        s.writeObject(ecurve.getB());
        // a flag tells whether the seed follows

        byte[] seedbyte = ecurve.getSeed();
        // The flag goes first so readObject knows whether a seed object follows.
        if (seedbyte != null)
        {

            s.writeObject(new Boolean(true));
            s.writeObject(seedbyte);
        }
        else
        {
            s.writeObject(new Boolean(false));
        }

        /* Writing fields related to base point */
        s.writeObject(this.params.getGenerator().getAffineX());
        // Order, cofactor, OID and codec type follow; the OID is written even when null, so the
        // number of objects read back stays fixed.
        s.writeObject(this.params.getGenerator().getAffineY());
        /* Writing order */
        s.writeObject(this.params.getOrder());
        /* Writing cofactor */
        s.writeObject(new Integer(this.params.getCofactor()));

        /*
         * add the optional OID field
         */
        s.writeObject(this.params.getOID());
        /* Write out codec type */
        s.writeObject(this.codec.getType());
        /* Write out private key */
        s.writeObject(this.secret);
    }

    /**
     * Restores the key from the sequence written by writeObject, rebuilding field, curve,
     * generator and parameter spec before finishing with init.
     */
    private void readObject(java.io.ObjectInputStream s)
        throws java.lang.ClassNotFoundException, java.io.IOException
    {
        /* Read in info from serialized form */
        String a;
        String k = (String)s.readObject();
        a = (String)s.readObject();
        // this to determine whether we are dealing with Fp or F2m
        int h = 0;

        BigInteger bigI_p = null;
        BigInteger bigI_a = null;
        BigInteger bigI_b = null;
        byte[] seedbyte = null;
        ECField f = null;

        String tmpstr = (String)s.readObject();
        // The tag decides which constructor rebuilds the field: for example, tag F2m followed by
        // Integer 163 gives new ECFieldF2m(163); an unrecognised tag leaves f null.
        if (tmpstr.equals("F2mp"))
        {
            // this is F2m with a reduction polynomial
            h = ((Integer)s.readObject()).intValue();
            bigI_p = (BigInteger)s.readObject();
            f = new ECFieldF2m(h, bigI_p);
        }
        else if (tmpstr.equals("F2m"))
        {
            // this is F2m
            h = ((Integer)s.readObject()).intValue();
            f = new ECFieldF2m(h);
        }
        else if (tmpstr.equals("Fp"))
        {
            // this is Fp
            bigI_p = (BigInteger)s.readObject();
            f = new ECFieldFp(bigI_p);
        }
        bigI_a = (BigInteger)s.readObject();
        bigI_b = (BigInteger)s.readObject();

        EllipticCurve EC;
        // The Boolean flag decides whether a seed object is read, mirroring writeObject.
        boolean seedExists = ((Boolean)s.readObject()).booleanValue();
        if (seedExists == true)
        {
            seedbyte = (byte[])s.readObject();
            EC = new EllipticCurve(f, bigI_a, bigI_b, seedbyte);
        }
        else
        {
            EC = new EllipticCurve(f, bigI_a, bigI_b);
        }

        /* Reading fields related to base point */
        BigInteger baseAtX = (BigInteger)s.readObject();
        BigInteger baseAtY = (BigInteger)s.readObject();
        ECPoint base = new ECPoint(baseAtX, baseAtY);

        /* Reading order */
        BigInteger order = (BigInteger)s.readObject();
        /* Reading cofactor */
        int cofactor = ((Integer)s.readObject()).intValue();
        /*
         * add the optional OID field
         */
        String OID = (String)s.readObject();

        /*
         * Initialize parameter objects
         */
        JDK1_5ECParameterSpec ecParams = new JDK1_5ECParameterSpec(
            EC, base, order, cofactor, OID);

        /*
         * Initialize codec objects
         */
        String codeType = null;

        // Only the type name is stored, and the suffix comes from the reading side's SystemConfig:
        // format 10 turns t2 into t2 + "/Raw", any other value into t2 + "/Asn1", so a key can
        // come back with a different codec than it was written with.
        String t2 = (String)s.readObject();
        if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW)
            codeType = t2 + "/Raw";
        else
            codeType = t2 + "/Asn1";

        // The codec instance is looked up by name through CryptoManager, not taken from the
        // stream.
        CryptoCodec codec = (CryptoCodec)CryptoManager.getInstance(
            CryptoCodec.TYPE, codeType);

        byte[] priv = (byte[])s.readObject();
        // init copies priv and sets the base-class fields, which deserialization does not restore
        // because JDK1_5ECKey is not Serializable.
        this.init(k, a, ecParams, priv, codec);
    }

    /*
     * Standard external key extraction algorithms
     */

    /**
     * Return secret key as a BigInteger
     * 
     * @return s the secret key
     */
    public BigInteger getS()
    {
        // Sign 1 reads the bytes as an unsigned big-endian value, so a single byte 0x80 gives 128
        // rather than -128.
        return new BigInteger(1, this.secret);
    }

    /**
     * Return encoded form
     * 
     * @return byte array containing encoded form
     */
    public byte[] getEncoded()
    {
        // The raw secret bytes go to the base class, which wraps them through the codec.
        return (this.getEncoded(this.secret));
    }

    /**
     * Return string version of this object
     * 
     * @return string representation
     */
    public String toString()
    {
        final StringBuffer s = new StringBuffer();

        // The secret itself is not printed.
        s.append("[ key: (not shown) ");
        // If params is null the base toString returns null, and the text null is appended.
        s.append(super.toString());
        s.append(" ] ");
        return s.toString();
    }

    /**
     * Check for equality of the private keys and the parameters
     * 
     * @return <CODE>true</CODE> if and only if they are equal
     */
    public boolean equals(final Object o)
    {
        boolean flag = false;
        if (o instanceof JDK1_5ECPrivateKey)
        {
            final JDK1_5ECPrivateKey k = (JDK1_5ECPrivateKey)o;

            // Scalars are compared as numbers, so secrets that differ only in leading zero bytes
            // count as equal; equalsParams then also requires matching algorithm and format.
            flag = this.getS().equals(k.getS()) && this.equalsParams(k);
        }
        return flag;
    }

    /**
     * Hash of the private value and the parameters, which equals compares.
     */
    public int hashCode()
    {
        return this.getS().hashCode() ^ this.params.hashCode();
    }
}
