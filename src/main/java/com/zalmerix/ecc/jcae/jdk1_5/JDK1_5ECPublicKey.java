/*
 * Represents an elliptic-curve public key whose point coordinates live in a JDK1_5PointSpec, built
 * from x and y byte arrays and the curve parameters. getW turns those bytes into an ECPoint of
 * non-negative BigIntegers. getEncoded passes the point spec's own encoding to the codec-driven
 * getEncoded of JDK1_5ECKey. writeObject and readObject use the same object sequence as the
 * private key class, except that x and y replace the secret at the end; readObject rebuilds
 * everything through init. Two keys are equal only with the same point spec, the same point value
 * and the same algorithm, format and parameters.
 */
package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5ECParameterSpec;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5PointSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class JDK1_5ECPublicKey extends JDK1_5ECKey implements Serializable, 
	ECPublicKey {
	/**
	 * The custom writeObject and readObject below define what the stream holds, so their object
	 * order is what must stay compatible.
	 */
	public static final long serialVersionUID = 0;

	/*
	 * Key elements specific to Public key are stored here
	 */
	private JDK1_5PointSpec pointSpec;

	/**
	 * default constructor
	 */
	public JDK1_5ECPublicKey() {
		// Leaves every field unset until init is called.
		super();
	}

	/**
	 * @param t
	 *            <CODE>tag</CODE> string indicating kind of key
	 * @param a
	 *            <CODE>alg</CODE> string indicating kind of algorithm
	 * @param p
	 *            <CODE>p</CODE> is a object of <CODE>JDK1_5ECParameterSpec
	 * </CODE>
	 *            which is specific for EC
	 * @param x
	 *            a byte array containing the x coordinate of the public point
	 * @param y
	 *            a byte array containing the y coordinate of the public point
	 * @param codecType
	 *            <CODE>codec</CODE> is an object that can encode keys
	 */
	public JDK1_5ECPublicKey(final String t, final String a,
			final JDK1_5ECParameterSpec p, final byte[] x, final byte[] y,
			final com.zalmerix.ecc.codec.CryptoCodec codecType) {
		super();
		init(t, a, p, x, y, codecType);
	}

	/**
	 * @param t
	 *            <CODE>tag</CODE> string indicating kind of key
	 * @param a
	 *            <CODE>alg</CODE> string indicating kind of algorithm
	 * @param p
	 *            <CODE>p</CODE> is a object of <CODE>JDK1_5ECParameterSpec
	 * </CODE>
	 *            which is specific for EC
	 * @param x
	 *            a byte array containing the x coordinate of the public point
	 * @param y
	 *            a byte array containing the y coordinate of the public point
	 * @param codecType
	 *            <CODE>codec</CODE> is an object that can encode keys
	 */
	public void init(final String t, final String a, 
		final JDK1_5ECParameterSpec p, final byte[] x, final byte[] y,
		final com.zalmerix.ecc.codec.CryptoCodec codecType) {
		// Base fields are set first, then the point spec is built from x, y and the same p; since
		// init is public, calling it again replaces the whole key.
		super.init(t, a, p, codecType);
		pointSpec = new JDK1_5PointSpec(x, y, p);
	}

    /**
     * Custom serializable form of the object.
     */

    private void writeObject(java.io.ObjectOutputStream s)
			throws IOException {

    	// Writes the same objects in the same order as the private key class, with the point's x
    	// and y at the end; readObject depends on this exact order.
    	s.writeObject(this.format);
		s.writeObject(this.alg);
		EllipticCurve ecurve;
		ecurve = this.params.getCurve();
		ECField f = ecurve.getField();
        // The tags F2mp, F2m and Fp tell readObject which field constructor to use and how many
        // objects follow: two, one and one.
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
		// The Boolean tells readObject whether a seed object follows.
		if (seedbyte != null) {
			
			s.writeObject(new Boolean(true));
			s.writeObject(seedbyte);
		}
		else
		{
			s.writeObject(new Boolean(false));
		}

		/* Writing fields related to base point */
		s.writeObject(this.params.getGenerator().getAffineX());
		// Order, cofactor, OID and codec type follow; the OID is written even when null, keeping
		// the object count fixed.
		s.writeObject(this.params.getGenerator().getAffineY());
        /* Writing order */
		s.writeObject(this.params.getOrder());
        /* Writing cofactor */
		s.writeObject(new Integer(this.params.getCofactor()));
		/* add the optional OID field */
		s.writeObject(this.params.getOID());
		/* Write out codec type */
		s.writeObject(this.codec.getType());
		// The coordinates come after the codec type, as the arrays returned by the point spec, and
		// readObject reads them back as byte[].
		s.writeObject(this.pointSpec.getX());
		s.writeObject(this.pointSpec.getY());
	}

	/**
	 * Reads the objects in writeObject's order and rebuilds field, curve, generator and parameter
	 * spec before calling init.
	 */
	private void readObject(java.io.ObjectInputStream s)
			throws java.lang.ClassNotFoundException, java.io.IOException {
		/* Read in info from serialized form */
		String a;
		String k = (String) s.readObject();
		a = (String) s.readObject();
        // this to determine whether we are dealing with Fp or F2m
        int h = 0;

        BigInteger bigI_p = null;
        BigInteger bigI_a = null;
        BigInteger bigI_b = null;
        byte[] seedbyte = null;
        ECField f = null;

        String tmpstr = (String)s.readObject();
        // For example, tag F2mp is followed by an Integer degree and a BigInteger reduction
        // polynomial, giving new ECFieldF2m(m, rp); an unrecognised tag leaves f null.
        if (tmpstr.equals("F2mp"))
        {
            // this is F2m with a reduction polynomial
            h = ((Integer)s.readObject()).intValue();
            bigI_p = (BigInteger)s.readObject();
            f = new ECFieldF2m(h,bigI_p);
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
		boolean seedExists = ((Boolean) s.readObject()).booleanValue();
		// Only when the flag is true is a seed array read and passed to the curve.
		if (seedExists == true) {
			seedbyte = (byte[]) s.readObject();
			EC = new EllipticCurve(f, bigI_a, bigI_b, seedbyte);
		} else {
			EC = new EllipticCurve(f, bigI_a, bigI_b);
		}

		/* Reading fields related to base point */
		BigInteger baseAtX = (BigInteger) s.readObject();
		BigInteger baseAtY = (BigInteger) s.readObject();
		ECPoint base = new ECPoint(baseAtX, baseAtY);

		/* Reading order */
		BigInteger order = (BigInteger) s.readObject();
		/* Reading cofactor */
		int cofactor = ((Integer) s.readObject()).intValue();
		/*
		 * add the optional OID field
		 */
		String OID = (String) s.readObject();

		/*
		 * Initialize parameter objects
		 */
		JDK1_5ECParameterSpec ecParams = new JDK1_5ECParameterSpec(
				EC, base, order, cofactor, OID);
		/*
		 * Initialize codec objects
		 */
		String codeType = null;

		String t2 = (String) s.readObject();
		// The suffix depends on the reader's SystemConfig, not the writer's: format 10 yields t2 +
		// "/Raw", anything else t2 + "/Asn1".
		if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW)
			codeType = t2 + "/Raw";
		else
			codeType = t2 + "/Asn1";

		// The codec is looked up by name through CryptoManager instead of being read from the
		// stream.
		CryptoCodec codec = (CryptoCodec) CryptoManager.getInstance(
				CryptoCodec.TYPE, codeType);

		byte[] jdk1_5PointSpecX = (byte[]) s.readObject();
		byte[] 	jdk1_5PointSpecY = (byte[]) s.readObject();
		
		// init restores the base-class fields, which are not serialized because JDK1_5ECKey is not
		// Serializable, and builds a fresh point spec from the two arrays.
		this.init(k, a, ecParams, jdk1_5PointSpecX, jdk1_5PointSpecY, codec);
	}

	/*
	 * Standard external key extraction algorithms
	 */
	public ECPoint getW() {
		// Each coordinate is read as an unsigned big-endian value, so an array starting with 0xFF
		// still gives a positive number.
		return new ECPoint(new BigInteger(1, this.pointSpec.getX()),
				new BigInteger(1, this.pointSpec.getY()));
	}

	/**
	 * @return byte Array containing public key-encoded form
	 */
	public byte[] getEncoded() {
		// The point spec's own encoding, not the raw coordinates, is the input the base class
		// wraps through the codec.
		return (this.getEncoded(this.pointSpec.getEncoded()));
	}

	/**
	 * Returns the point spec so equals can compare it with another key's.
	 */
	private JDK1_5PointSpec getPoint() {
		return this.pointSpec;
	}

	/**
	 * @return String representation of key
	 */
	public String toString() {
		final StringBuffer s = new StringBuffer();
		// The point spec's toString supplies the key text; with null params the base part appends
		// the text null.
		s.append("[ key: " + this.pointSpec.toString());
		s.append(super.toString());
		s.append(" ] ");
		return s.toString();
	}

	/**
	 * Check for equality of two objects
	 * 
	 * @param k
	 *            the object to be compared w/ this object
	 * @return <CODE>true</CODE> iff this object and k are equals.
	 */
	public boolean equals(final Object k) {
		boolean flag = false;
		if (k instanceof JDK1_5ECPublicKey) {
			final JDK1_5ECPublicKey key = (JDK1_5ECPublicKey) k;

			// The point specs must be equal by their own equals, then the coordinates as numbers
			// through getW, then algorithm, format and parameters; any object that is not a
			// JDK1_5ECPublicKey, including null, gives false.
			flag = this.pointSpec.equals(key.getPoint())
					&& this.getW().equals(key.getW())
					&& this.equalsParams(key);
		}
		return flag;
	}

	/**
	 * Hash of the point and the parameters, which equals compares.
	 */
	public int hashCode() {
		return this.getW().hashCode() ^ this.params.hashCode();
	}
}
