package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5ECParameterSpec;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5PointSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * EC public key implementing the jdk1.5 API.
 */
public class JDK1_5ECPublicKey extends JDK1_5ECKey
    implements Serializable,java.security.interfaces.ECPublicKey{

    public final static long serialVersionUID = 0x0L;

    /**
     * Public point coordinates as byte arrays, kept together with the curve parameters.
     */
    private JDK1_5PointSpec pointSpec;

    public JDK1_5ECPublicKey() {
    }

    public JDK1_5ECPublicKey(String format, String algorithm,
			    JDK1_5ECParameterSpec aParams, byte[] keyX, 
			    byte[] keyY, CryptoCodec codec) {
	init(format, algorithm, aParams, keyX, keyY, codec);
    }

    /**
     * Public, so a key made with the no-argument constructor can also be initialised by callers.
     */
    public void init(String format, String algorithm,
		      JDK1_5ECParameterSpec aParams, byte[] keyX, 
		      byte[] keyY, CryptoCodec codec) {
	super.init(format, algorithm, aParams, codec);
	pointSpec = new JDK1_5PointSpec(keyX,keyY,aParams);
    }

    /*
     * Methods defining how keys are serialized.
     */

    private void writeObject(ObjectOutputStream out) throws IOException {
	// write out the format string
	out.writeObject(format);
	
	// write out the algorithm string
	out.writeObject(algorithm);
	
	// ECParameterSpec values
	EllipticCurve ellCurve = spec.getCurve();
	ECField field = ellCurve.getField();
	// The tag string written first tells readObject which values follow. "F2mp" is followed by m
	// and the reduction polynomial, "F2m" by m only, and "Fp" by the prime.
	if (field instanceof ECFieldF2m) {
	    // if a polynomial basis is used to represent the finite field
	    if (((ECFieldF2m) field).getReductionPolynomial() != null) {
		out.writeObject("F2mp");
		out.writeObject(new Integer(((ECFieldF2m)field).getM()));
		out.writeObject((((ECFieldF2m)field).getReductionPolynomial()));
	    }
	    else {
		// if no polynomial is given, assume a normal basis is
		// used to represent the finite field
		out.writeObject("F2m");
		out.writeObject(new Integer(((ECFieldF2m) field).getM()));
	    }
	}
	else { // field is ECFieldFp
	    out.writeObject("Fp");
	    out.writeObject(((ECFieldFp) field).getP());
	}	
	// Write out the equation-defining coeffecients
	out.writeObject(ellCurve.getA());
	out.writeObject(ellCurve.getB());	
	// write out the optional seed
	if (ellCurve.getSeed() != null) {
	    // The flag comes first so readObject knows whether a seed object follows.
	    out.writeObject(new Boolean(true));
	    out.writeObject(ellCurve.getSeed());
	}
	else {
	    out.writeObject(new Boolean(false));
	}

	// Write read-only values
	// the generator point
	out.writeObject(spec.getGenerator().getAffineX());
	out.writeObject(spec.getGenerator().getAffineY());
	// the order and co-factor
	out.writeObject(spec.getOrder());
	out.writeObject(new Integer(spec.getCofactor()));

	// Write out OID
	out.writeObject(spec.getOID());
	
	// write out the codec type
	out.writeObject(codec.getType());
	
	//write the public key value
	out.writeObject(pointSpec.getX());
	// Coordinates are written last, after the codec type, as two separate arrays, X before Y.
	out.writeObject(pointSpec.getY());   
    }

    /**
     * Reads values in exactly the order writeObject wrote them, ending with X then Y. A change to
     * the order or types in one method must be mirrored in the other, or the casts here fail with
     * ClassCastException.
     */
    private void readObject(ObjectInputStream in) 
	throws ClassNotFoundException, IOException { 
	// read the format string
	String formatType = (String)in.readObject();

	// read the algorithm string
	String algorithmType = (String)in.readObject();

	// read the ECParameterSpec values	
	ECField field = null;
	String fieldType = (String)in.readObject();
	if (fieldType.equals("F2mp")) {
	    Integer m = (Integer)in.readObject();
	    BigInteger reduction = (BigInteger)in.readObject();
	    field = new ECFieldF2m((int)m.intValue(), reduction);
	}
	else if (fieldType.equals("F2m")) {
	    Integer m = (Integer)in.readObject();
	    field = new ECFieldF2m((int)m.intValue());
	}
	else if (fieldType.equals("Fp")) {
	    BigInteger p = (BigInteger)in.readObject();
	    field = new ECFieldFp(p);
	}
	
	BigInteger a = (BigInteger)in.readObject();
	BigInteger b = (BigInteger)in.readObject();

	// read the optional seed
	boolean hasSeed = ((Boolean)in.readObject()).booleanValue();
	EllipticCurve curve = null;
	byte[] seed = null;
	if (hasSeed) {
	    seed = (byte[])in.readObject();
	    curve = new EllipticCurve(field,a,b,seed);
	}
	else {
	    curve = new EllipticCurve(field,a,b);
	}

	// the generator point
	BigInteger x = (BigInteger)in.readObject();
	BigInteger y = (BigInteger)in.readObject();
	ECPoint g = new ECPoint(x,y);

	// the order and co-factor
	BigInteger order = (BigInteger)in.readObject();
	int cofactor = ((Integer)in.readObject()).intValue();
	
	// the OID
	String formatOID = (String)in.readObject();
	JDK1_5ECParameterSpec spec = new JDK1_5ECParameterSpec(curve,g,order,cofactor,formatOID);
	// Only the codec type name is stored. The /Raw or /Asn1 suffix comes from the reading side's
	// current configuration, so a key can be restored with a different codec than the one it was
	// written with.
	String codecFormat=(String)in.readObject();
	String codecType;
	// format 10 selects the raw codec, anything else the ASN.1 one
	if(SystemConfig.getConfig().getFormat()==10){
	    codecType=codecFormat+"/Raw";
	}
	else{
	    codecType=codecFormat+"/Asn1";
	}
	CryptoCodec codec = (CryptoCodec)CryptoManager.getInstance(CryptoCodec.TYPE, codecType);

	byte[] fromCodecX = (byte[]) in.readObject();
	byte[] fromCodecY = (byte[]) in.readObject();
	// initialize ECPublicKey
	init(formatType, algorithmType, spec, fromCodecX, fromCodecY, codec);
    }

    /**
     * Get the public key W value as an ECPoint.
     * @return the public key W value.
     */
    public ECPoint getW() {
	// Signum 1 reads the coordinate bytes as unsigned, so a top byte of 0xFF stays positive.
	BigInteger x = new BigInteger(1, pointSpec.getX());
	BigInteger y = new BigInteger(1, pointSpec.getY());
	return new ECPoint(x, y);
    }

    /**
     * Returns the public key in its encoding format. 
     * The encodings are found in CryptoCodec.
     * @return this public key encoded as a byte array.
     */
    public byte[] getEncoded() {
	return getEncoded(pointSpec.getEncoded());
    }

    /**
     * Returns the point associated with this public key. 
     * @return this public key point.
     */
    private JDK1_5PointSpec getPointSpec() {
	return pointSpec;
    }

    /**
     * Get a string representation of this Public key point.
     */
    public String toString() {
	StringBuffer s = new StringBuffer();
	s.append("[ key: " + pointSpec.toString());
	s.append(super.toString());
	s.append(" ] ");
	return s.toString();
    }

    /**
     * Returns true if obj is a JDK1_5ECPublicKey representing the
     * same point with the same parameters.
     */
    public boolean equals(Object obj) {
	boolean equal = false;
	
	if (obj instanceof JDK1_5ECPublicKey) {
	    JDK1_5ECPublicKey thatKey = (JDK1_5ECPublicKey)obj;
	    // The point spec, the numeric point W and the curve parameters must all match. W alone
	    // ignores leading zero bytes in the coordinate arrays.
	    equal = (this.pointSpec.equals(thatKey.getPointSpec()) &&
		     this.getW().equals(thatKey.getW()) &&
		     this.equalsParams(thatKey));
	}
	return equal;
    }
}
