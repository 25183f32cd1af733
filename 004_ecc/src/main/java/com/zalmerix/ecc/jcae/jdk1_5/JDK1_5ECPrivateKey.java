package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5ECParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * EC private key implementing the jdk1.5 API.
 */
public class JDK1_5ECPrivateKey extends JDK1_5ECKey
  implements Serializable, java.security.interfaces.ECPrivateKey {

    public static final long serialVersionUID = 0x0l;

    /**
     * Private value held as unsigned big-endian bytes, so leading zero bytes do not change the
     * value getS returns.
     */
    private byte[] exp;

    public JDK1_5ECPrivateKey() {
    }

    public JDK1_5ECPrivateKey(String format, String algorithm,
				  JDK1_5ECParameterSpec aParams, byte[] key,
				  CryptoCodec codec) {
	init(format, algorithm, aParams, key, codec);
    }

    private void init(String format, String algorithm,
		      JDK1_5ECParameterSpec aParams, byte[] key, CryptoCodec codec) {
	super.init(format, algorithm, aParams, codec);
	// Cloned so that later changes to the caller's array cannot alter this key.
	exp = (byte[])key.clone();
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
	
	//write the private key value
	out.writeObject(this.exp);  
    }

    /**
     * Reads values in exactly the order writeObject wrote them. Any change to the order or types
     * in one method must be made in the other, or the casts here fail with ClassCastException.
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

	byte[] fromCodec = (byte[]) in.readObject();
	// initialize ECPrivateKey
	init(formatType, algorithmType, spec, fromCodec, codec);
    }

    /**
     * Get the private key <code>s</code> value as a BigInteger.
     * @return the private key <code>s</code> value.
     */
    public BigInteger getS() {
	// Signum 1 reads the bytes as unsigned: {0xFF} gives 255, not -1.
	return new BigInteger(1, exp);
    }
    
    /**
     * Returns private key in its encoding format. 
     * The encodings are found in CryptoCodec.
     * @return this key encoded as a byte array.
     */
    public byte[] getEncoded() {
	return getEncoded(exp);
    }
    
    /**
     * Get a string representation of this Private key.
     */
    public String toString() {
	StringBuffer s = new StringBuffer();
	// get the key and decode it to hex
	String key = Conversion.OS2Hex(getS().toByteArray(), 2);
	s.append("[ key: " + key);
	s.append(super.toString());
	s.append(" ] ");
	return s.toString();
    }

    /**
     * Returns true if obj is a JDK1_5ECPrivateKey with the same
     * private value and the same parameters.
     */
    public boolean equals(Object obj) {
	boolean equal = false;
	
	if (obj instanceof JDK1_5ECPrivateKey) {
	    JDK1_5ECPrivateKey thatKey = (JDK1_5ECPrivateKey)obj;
	    // Compares numeric values, so two private values that differ only in leading zero bytes
	    // are equal.
	    equal = (this.getS().equals(thatKey.getS()) 
		     && this.equalsParams(thatKey));
	}
	return equal;
    }
}
