package com.zalmerix.ecc.jcae.jdk1_5;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.jcae.CurveList;
import com.zalmerix.ecc.jcae.ECF2mParams;
import com.zalmerix.ecc.jcae.ECFpParams;
import com.zalmerix.ecc.jcae.Translator;
import com.zalmerix.ecc.spec.jdk1_5.JDK1_5ECParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.security.Key;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.KeySpec;

import javax.security.spec.ECKeySpec;
import javax.security.spec.ECPrivateKeySpec;
import javax.security.spec.ECPublicKeySpec;
import javax.security.spec.F2mParameterSpec;
import javax.security.spec.FpParameterSpec;

/**
 * Translates EC parameters, keys and key specs between the
 * jdk1.5 (java.security) classes and the Zalmerix 1.3
 * (com.zalmerix / javax.security) classes.
 */
public final class JDK1_5Translator implements Translator {

    // singleton class
    private static JDK1_5Translator instance = null;

    protected JDK1_5Translator() {}       

    /**
     * Creates the shared instance on the first call and returns it on later calls.
     */
    public static JDK1_5Translator getInstance() {
	if (instance == null) {
	    instance = new JDK1_5Translator();
	}
	return instance;
    }
    
    /**
     * Translates 1.3 EC parameters (com.zalmerix.ecc.interfaces.ECParams or
     * javax.security.interfaces.ECParams) to a JDK1_5ECParameterSpec.
     *
     * @param toType target class; translation only happens if it is an ECParameterSpec
     * @param params that needs translation
     * @return the translated JDK1_5ECParameterSpec, or <code>params</code> unchanged
     * if no translation applies.
     */
    public AlgorithmParameterSpec translateECParams_1_3_to_1_5(Class toType, 
						     AlgorithmParameterSpec params) {
	// return the given params unless they are 1.3 EC params
	// and toType is an ECParameterSpec
	if(!((params instanceof ECParams || params instanceof javax.security.interfaces.ECParams) 
	     && ECParameterSpec.class.isAssignableFrom(toType) ) ) {
		return params;
	}
	
	ECField field = null;
	if(params instanceof FpParams) {
	    // Prime bytes are read as unsigned, so a prime whose top bit is set still gives a positive
	    // modulus.
	    field = new ECFieldFp(new BigInteger(1, ((FpParams)params).getPrime()));
	}	
	else if(params instanceof javax.security.interfaces.FpParams) {
	    field = new ECFieldFp(new BigInteger(1, ((javax.security.interfaces.FpParams)params).getPrime()));
	}	
	else if (params instanceof F2mParams) {
	    field = new ECFieldF2m(((F2mParams)params).getSize(), ((F2mParams)params).getBasis());
	}	
	else if(params instanceof javax.security.interfaces.F2mParams) {
	    field = new ECFieldF2m(((javax.security.interfaces.F2mParams)params).getSize(),
				   ((javax.security.interfaces.F2mParams)params).getBasis());
	}	
	else {
	    // shouldn't get here
	    throw new IllegalStateException("Illegal type of algorithm params");
	}
	
	BigInteger a;
	BigInteger b;
	byte[] gx;
	byte[] gy;
	byte[] seed;
	BigInteger h;
	int k;
	String oid;
	// The guard above ensures params is one of the two ECParams types, so the cast in the else
	// branch holds.
	if(params instanceof ECParams) {
	    a= new BigInteger(1, ((ECParams)params).getA());
	    b= new BigInteger(1, ((ECParams)params).getB());
	    gx = ((ECParams)params).getPoint().getX();
	    gy = ((ECParams)params).getPoint().getY();
	    seed = ((ECParams)params).getSeed();
	    h=new BigInteger(1, ((ECParams)params).getPointOrder());
	    k = ((ECParams)params).getCofactor();
	    oid = ((ECParams)params).getOID();
	}
	else { // javax
	    a= new BigInteger(1, ((javax.security.interfaces.ECParams)params).getA());
	    b= new BigInteger(1, ((javax.security.interfaces.ECParams)params).getB());
	    gx = ((javax.security.interfaces.ECParams)params).getGx();
	    gy = ((javax.security.interfaces.ECParams)params).getGy();
	    seed = ((javax.security.interfaces.ECParams)params).getSeed();
	    h=new BigInteger(1, ((javax.security.interfaces.ECParams)params).getPointOrder());
	    k = ((javax.security.interfaces.ECParams)params).getCofactor();
	    oid = ((javax.security.interfaces.ECParams)params).getOID();
	}

	// create the new EllipticCurve object
	EllipticCurve curve = new EllipticCurve(field, a, b, seed);
	ECPoint g = new ECPoint(new BigInteger(1, gx), new BigInteger(1, gy));
	return new JDK1_5ECParameterSpec(curve, g, h, k, oid);
    }
    
    /**
     * Translates an ECParameterSpec to 1.3 EC parameters: a FpParameterSpec or
     * F2mParameterSpec if toType is a javax.security.spec.ECParameterSpec,
     * otherwise an ECFpParams or ECF2mParams if toType is an ECParams.
     *
     * @param toType target class of the translation
     * @param params that needs translation
     * @return the translated parameters, or <code>params</code> unchanged
     * if no translation applies.
     */
    public AlgorithmParameterSpec translateECParams_1_5_to_1_3(Class toType, 
						      AlgorithmParameterSpec params) {
	if(!(params instanceof ECParameterSpec) || !(ECParams.class.isAssignableFrom(toType) 
						     || (javax.security.spec.ECParameterSpec.class.isAssignableFrom(toType)))) {
	    return params;
	}
	
	// Only a JDK1_5ECParameterSpec carries an OID. Keys and their encodings here are on named
	// curves, so a plain ECParameterSpec takes the OID of the named curve with its values, and a
	// curve the project does not know is refused.
	String oidString = null;
	ECParameterSpec ps = (ECParameterSpec)params;
	if (params instanceof JDK1_5ECParameterSpec)
	    oidString = ((JDK1_5ECParameterSpec) params).getOID();
	else {
	    ECParams named = CurveList.byValue((ECParams)translateECParams_1_5_to_1_3(ECParams.class,
		new JDK1_5ECParameterSpec(ps.getCurve(), ps.getGenerator(), ps.getOrder(), ps.getCofactor(), null)));
	    if (named == null)
		throw new IllegalArgumentException("unknown curve");
	    oidString = named.getOID();
	}

	EllipticCurve curve = ps.getCurve();
	// toByteArray gives signed two's-complement bytes, so a value with its top bit set gains a
	// leading zero byte: 255 becomes {0x00, 0xFF}.
	byte[] a = (curve.getA()).toByteArray();
	byte[] b = curve.getB().toByteArray();
	byte[] seed = curve.getSeed();

	ECPoint G = ps.getGenerator();
	byte[] Gx = G.getAffineX().toByteArray();
	byte[] Gy = G.getAffineY().toByteArray();

	byte[] h = ps.getOrder().toByteArray();
	int k = ps.getCofactor();

	AlgorithmParameterSpec returnParams;
	ECField ecField = curve.getField();
	if (ecField instanceof ECFieldFp) {
	    byte[] p = (((ECFieldFp)ecField).getP()).toByteArray();
	    // If toType is assignable to both target types, the javax spec is chosen over ECParams.
	    if(javax.security.spec.ECParameterSpec.class.isAssignableFrom(toType)) {
		returnParams = new FpParameterSpec(a, b, seed, Gx, Gy, h, k, p, oidString);
	    }
	    else {
		if( ECParams.class.isAssignableFrom(toType)) {
		    returnParams = new ECFpParams(a, b, seed, Gx, Gy, h, k, p, oidString);
		}
		else {
		    throw new IllegalArgumentException(toType.getName() + " is not supported");
		}
	    }
	}
	else if (ecField instanceof ECFieldF2m) {
	    int size = ((ECFieldF2m)ecField).getM();
	    // Holds only the middle exponents. For x^163 + x^7 + x^6 + x^3 + 1 this is {7, 6, 3}. For
	    // a normal basis it is null.
	    int[] reductionPoly = ((ECFieldF2m)ecField).getMidTermsOfReductionPolynomial();
	    if(javax.security.spec.ECParameterSpec.class.isAssignableFrom(toType)) {
		returnParams = 
		    new F2mParameterSpec(a, b, seed, Gx, Gy, h, k, size,
						      reductionPoly, oidString);
	    }
	    else {
		if( ECParams.class.isAssignableFrom(toType)) {
		    returnParams = new ECF2mParams(a, b, seed, Gx, Gy, h, k, size,
						reductionPoly, oidString);
		}
		else {
		    throw new IllegalArgumentException(toType.getName() + " is not supported");
		}
	    }
	}
	else {
	    throw new IllegalStateException(ecField.getClass().getName() + " is not supported");
	}
	
	return returnParams;
    }

    /*
     * This method translates a jdk1.5 ECKey to a Zalmerix 1.3 ECC key.
     * It pads the public/private coordinates
     * @param key the jdk1.5 ECKey that needs to be translated
     * @return the equivalent 1.3 key
     */
    public Key translateECKey_1_5_to_1_3(Key key) {
	if(!(key instanceof ECKey)) {
	    return key;
	}

	ECKey ck = (ECKey)key;
	// With ECParams.class as the target, the result is an ECFpParams or ECF2mParams, which the
	// cast relies on.
	ECParams ap = (ECParams)translateECParams_1_5_to_1_3(ECParams.class, ck.getParams());

	// pad the coordinates
	int lengthBytes = (ap.getSize() + 7) >>> 3;
	Key returnKey;
	if(ck instanceof ECPrivateKey){
	    ECPrivateKey key15 = (ECPrivateKey)ck;
	    // Padded to the field length (ap.getSize() + 7) >>> 3, so 163 bits gives 21 bytes. The key
	    // spec path pads the private value to the order length instead.
	    byte[] sArray = 
		Conversion.extendArray(key15.getS().toByteArray(), lengthBytes);
	    returnKey = 
		new com.zalmerix.ecc.jcae.ECPrivateKey(SystemConfig.getConfig().getFormat(), sArray, ap);
	} else if(ck instanceof ECPublicKey){ 
	    ECPublicKey key15 = (ECPublicKey)ck;
	    byte[] xArray = Conversion.
		extendArray(key15.getW().getAffineX().toByteArray(), lengthBytes);
	    byte[] yArray = Conversion.
		extendArray(key15.getW().getAffineY().toByteArray(), lengthBytes);
	    returnKey = new
		com.zalmerix.ecc.jcae.ECPublicKey(SystemConfig.getConfig().getFormat(),
						  SystemConfig.getConfig().getPtCompression(),
						  xArray,yArray,ap);
	} else {
	    throw new
			IllegalArgumentException(key.getClass().getName() + " is not supported");
	}
	return returnKey;
    }

    /*
     * This method translates a Zalmerix 1.3 ECC key to a jdk1.5 ECKey.
     * @param key the Zalmerix 1.3 ECC key that needs to be translated
     * @return the equivalent 1.5 key.
     */
    public Key translateECKey_1_3_to_1_5(Key key) {
	// Keys of any other class are returned unchanged. The cast below requires both Zalmerix key
	// classes to also be javax.security.interfaces.ECKey.
	if(!(key instanceof com.zalmerix.ecc.jcae.ECPublicKey || key instanceof com.zalmerix.ecc.jcae.ECPrivateKey)){
	    return key;
	}
	String formatID = null;
	String algorithmID = null;
	formatID = key.getFormat();
	algorithmID = key.getAlgorithm();
	

	javax.security.interfaces.ECParams bcParams = ((javax.security.interfaces.ECKey)key).getParams();
	// Once the guard passes, 1.3 parameters translated toward ECParameterSpec come back as a
	// JDK1_5ECParameterSpec, which is what the cast expects.
	JDK1_5ECParameterSpec sunParams = (JDK1_5ECParameterSpec)
	    translateECParams_1_3_to_1_5(java.security.spec.ECParameterSpec.class, bcParams);

	Key temp;
	if(key instanceof com.zalmerix.ecc.jcae.ECPrivateKey) {
	    // Format, algorithm and codec are carried over from the 1.3 key, and the private bytes are
	    // passed on as they are.
	    temp =  new JDK1_5ECPrivateKey(formatID, algorithmID, sunParams,
					   ((com.zalmerix.ecc.jcae.ECPrivateKey)key).getExp(),
					   ((com.zalmerix.ecc.jcae.ECPrivateKey)key).codec());
	} else if(key instanceof com.zalmerix.ecc.jcae.ECPublicKey) {
	    temp = new JDK1_5ECPublicKey(formatID, algorithmID, sunParams,
					 ((com.zalmerix.ecc.jcae.ECPublicKey)key).getX(),
					 ((com.zalmerix.ecc.jcae.ECPublicKey)key).getY(),
					 ((com.zalmerix.ecc.jcae.ECPublicKey)key).codec());
	} else {
	    throw new
		IllegalArgumentException(key.getClass().getName() + " is not supported");
	}
	return temp;
    }

    /*
     * This method translates a 1.3 ECKeySpec to a jdk1.5 EC key spec.
     * @param spec the 1.3 ECKeySpec that needs to be translated
     * @return the equivalent 1.5 key spec.
     */
    public KeySpec translateECKeySpec_1_3_to_1_5(KeySpec spec)  {
	if(!(spec instanceof ECKeySpec)){
	    return spec;
	}

	ECKeySpec bcspec = (ECKeySpec)spec;
	ECParameterSpec sunParams = (ECParameterSpec)
	    translateECParams_1_3_to_1_5(java.security.spec.ECParameterSpec.class, bcspec.getParams());
	KeySpec temp;
	if(bcspec instanceof ECPrivateKeySpec){
	    // Private value and coordinates are read as unsigned bytes, so a top bit set does not make
	    // them negative.
	    BigInteger s = new BigInteger(1, ((ECPrivateKeySpec)bcspec).getExp());
	    temp = new java.security.spec.ECPrivateKeySpec(s, sunParams);
	} else if(bcspec instanceof ECPublicKeySpec){
	    ECPoint pt = new ECPoint(new BigInteger(1, ((ECPublicKeySpec)bcspec).getX()),
				     new BigInteger(1, ((ECPublicKeySpec)bcspec).getY()));
	    temp = new java.security.spec.ECPublicKeySpec(pt, sunParams);
	} else {
	    throw new
		IllegalArgumentException(spec.getClass().getName() + " is not supported");
	}

	return temp;      
    }

    /*
     * This method translates a jdk1.5 EC key spec to a 1.3 ECKeySpec.
     * It pads the public/private coordinates
     * @param spec the jdk1.5 key spec that needs to be translated
     * @return the equivalent 1.3 key spec, or spec unchanged if it is not an EC key spec
     */
    public KeySpec translateECKeySpec_1_5_to_1_3(KeySpec spec) {
	// Starts as the input, so a spec that is neither an EC private nor an EC public key spec is
	// returned unchanged.
	KeySpec temp = spec;
	if(spec instanceof java.security.spec.ECPrivateKeySpec) {
	    // The private value is padded to the order length in bytes, while the public coordinates
	    // below are padded to the field length.
	    javax.security.spec.ECParameterSpec ap = (javax.security.spec.ECParameterSpec)translateECParams_1_5_to_1_3(javax.security.spec.ECParameterSpec.class, 
					     ((java.security.spec.ECPrivateKeySpec)spec).getParams());
	    // pad the private value
	    byte[] sArray = 
		Conversion.extendArray(((java.security.spec.ECPrivateKeySpec)spec).getS().toByteArray(),
				       ap.getOrderSizeBytes());
	    temp = new ECPrivateKeySpec(sArray, ap);
	} else if(spec instanceof java.security.spec.ECPublicKeySpec){
	    javax.security.spec.ECParameterSpec ap = (javax.security.spec.ECParameterSpec)translateECParams_1_5_to_1_3(javax.security.spec.ECParameterSpec.class,
					     ((java.security.spec.ECPublicKeySpec)spec).getParams());
	    // pad the coordinates
	    int lengthBytes = (ap.getSize() + 7) >>> 3;
	    // Field length in bytes is (ap.getSize() + 7) >>> 3, so 233 bits gives 30 bytes and 256
	    // bits gives 32.
	    byte[] xArray = Conversion.extendArray(((java.security.spec.ECPublicKeySpec)spec).getW().getAffineX().toByteArray(), lengthBytes);
	    byte[] yArray = Conversion.extendArray(((java.security.spec.ECPublicKeySpec)spec).getW().getAffineY().toByteArray(), lengthBytes);

	  temp = new ECPublicKeySpec(xArray,yArray,ap);
	} 
	return temp;
    }
}
