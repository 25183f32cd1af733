/*
 * Tests the Translator that converts EC keys and curve parameters between the java.security EC
 * types (methods ending _1_5) and the provider's own types (ending _1_3), using SunEC as the
 * independent side. Signatures cross-verify in both directions, ECIES accepts JDK keys directly,
 * and parameters round-trip so that SunEC can still name the curve. Translated objects must also
 * keep equals and hashCode consistent and survive serialization, and a curve the provider lacks
 * must be refused. Every test shares one Translator and one message.
 */
package com.zalmerix.ecc.jcae.jdk1_5;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalmerix.ecc.jcae.CurveList;
import com.zalmerix.ecc.jcae.Translator;
import com.zalmerix.ecc.jcae.Zalmerix;
import com.zalmerix.ecc.util.JDKVersion;

/** EC keys and parameters between the JDK's EC types and the provider's own, checked with SunEC. */
public class JDK1_5TranslatorTest
{
    static final Translator T = JDKVersion.getTranslator();
    static final byte[] MSG = "translated keys".getBytes();

    @BeforeClass
    public static void install()
    {
	if (Security.getProvider("Zalmerix") == null)
	    Security.addProvider(new Zalmerix());
    }

    /**
     * Each call gives a fresh random SunEC pair on the named curve.
     */
    static KeyPair sunPair(String curve) throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
	g.initialize(new ECGenParameterSpec(curve));
	return g.generateKeyPair();
    }

    /**
     * SunEC expands a curve name into its full explicit ECParameterSpec.
     */
    static ECParameterSpec sunParams(String curve) throws Exception
    {
	AlgorithmParameters p = AlgorithmParameters.getInstance("EC", "SunEC");
	p.init(new ECGenParameterSpec(curve));
	return p.getParameterSpec(ECParameterSpec.class);
    }

    /** A Zalmerix key pair in the JDK's form: SunEC verifies a Zalmerix signature with it. */
    @Test
    public void zalmerixPairVerifiedBySunEC() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "Zalmerix");
	g.initialize(CurveList.byName("secp256r1"));
	KeyPair kp = g.generateKeyPair();
	Signature z = Signature.getInstance("ECDSA", "Zalmerix");
	z.initSign(kp.getPrivate());
	z.update(MSG);
	byte[] sig = z.sign();
	// The provider's public key, translated to JDK form, must be of the provider's own
	// JDK1_5ECPublicKey class. SunEC verifying with it then requires the provider's ECDSA
	// signature to match SHA1withECDSA in digest and encoding.
	ECPublicKey jpub = (ECPublicKey)T.translateECKey_1_3_to_1_5(kp.getPublic());
	assertTrue(jpub instanceof JDK1_5ECPublicKey);
	Signature s = Signature.getInstance("SHA1withECDSA", "SunEC");
	s.initVerify(jpub);
	s.update(MSG);
	assertTrue(s.verify(sig));
    }

    /** SunEC's keys as Zalmerix keys, on their named curve: they sign and verify under Zalmerix. */
    @Test
    public void sunECKeysUnderZalmerix() throws Exception
    {
	KeyPair kp = sunPair("secp256r1");
	com.zalmerix.ecc.jcae.ECPrivateKey priv =
	    (com.zalmerix.ecc.jcae.ECPrivateKey)T.translateECKey_1_5_to_1_3(kp.getPrivate());
	Key pub = T.translateECKey_1_5_to_1_3(kp.getPublic());
	// The private key translated from SunEC's explicit parameters must carry secp256r1's OID, so
	// the named curve was recognised.
	assertEquals("1.2.840.10045.3.1.7", priv.getECParams().getOID());
	Signature z = Signature.getInstance("ECDSA", "Zalmerix");
	z.initSign(priv);
	z.update(MSG);
	byte[] sig = z.sign();
	z.initVerify((java.security.PublicKey)pub);
	z.update(MSG);
	assertTrue(z.verify(sig));
	Signature s = Signature.getInstance("SHA1withECDSA", "SunEC");
	s.initVerify(kp.getPublic());
	s.update(MSG);
	assertTrue(s.verify(sig));
    }

    /** ECIES takes SunEC's keys as they are; the private key read by Zalmerix's key factory decrypts. */
    @Test
    public void eciesWithJDKKeys() throws Exception
    {
	KeyPair kp = sunPair("secp256r1");
	Cipher c = Cipher.getInstance("ECIES", "Zalmerix");
	c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
	byte[] ct = c.doFinal(MSG);
	// The SunEC private key decrypts directly, then again after the provider's ECDSA key factory
	// re-reads it from its PKCS#8 encoding.
	c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
	assertArrayEquals(MSG, c.doFinal(ct));
	c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("ECDSA", "Zalmerix")
	       .generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded())));
	assertArrayEquals(MSG, c.doFinal(ct));
    }

    /** Curve parameters both ways, prime and binary; SunEC names the curve of the result. */
    @Test
    public void paramsRoundTrip() throws Exception
    {
	// One prime and one binary curve, each paired with its OID.
	String[][] curves = { { "secp256r1", "1.2.840.10045.3.1.7" }, { "sect163k1", "1.3.132.0.1" } };
	for (int i = 0; i < curves.length; i++) {
	    javax.security.interfaces.ECParams p = (javax.security.interfaces.ECParams)
		T.translateECParams_1_5_to_1_3(javax.security.spec.ECParameterSpec.class, sunParams(curves[i][0]));
	    assertEquals(curves[i][1], p.getOID());
	    ECParameterSpec back = (ECParameterSpec)T.translateECParams_1_3_to_1_5(ECParameterSpec.class, p);
	    AlgorithmParameters ap = AlgorithmParameters.getInstance("EC", "SunEC");
	    ap.init(back);
	    // Having SunEC report the curve name for the round-tripped spec ties every field back to
	    // the named curve.
	    assertEquals(curves[i][1], ap.getParameterSpec(ECGenParameterSpec.class).getName());
	}
    }

    /** A translated private key's text hides its value; equal translated parameters and keys are one entry each in a hash set. */
    @Test
    public void paramsInHashSetAndKeyText() throws Exception
    {
	KeyPair kp = sunPair("secp256r1");
	// S in hex, searched for in the key's text after removing spaces and lowercasing.
	String s = ((ECPrivateKey)kp.getPrivate()).getS().toString(16);
	Key k = T.translateECKey_1_3_to_1_5(T.translateECKey_1_5_to_1_3(kp.getPrivate()));
	assertFalse(k.toString().replace(" ", "").toLowerCase().contains(s));
	Object a = T.translateECParams_1_3_to_1_5(ECParameterSpec.class, CurveList.byName("secp256r1"));
	Object b = T.translateECParams_1_3_to_1_5(ECParameterSpec.class, CurveList.byName("secp256r1"));
	// Two separate translations of one curve must be equal and hash alike to collapse into one set
	// entry.
	assertEquals(1, new HashSet(Arrays.asList(new Object[] {a, b})).size());
	Key[] keys = { k, T.translateECKey_1_3_to_1_5(T.translateECKey_1_5_to_1_3(kp.getPrivate())),
		       T.translateECKey_1_3_to_1_5(T.translateECKey_1_5_to_1_3(kp.getPublic())),
		       T.translateECKey_1_3_to_1_5(T.translateECKey_1_5_to_1_3(kp.getPublic())) };
	// Two translations each of the private and the public key must collapse to two entries: equal
	// translations hash alike, and private differs from public.
	assertEquals(2, new HashSet(Arrays.asList(keys)).size());
    }

    /** The JDK-form keys through ObjectOutputStream and back. */
    @Test
    public void serialization() throws Exception
    {
	// secp384r1 matches the SHA384withECDSA signature made below.
	KeyPair kp = sunPair("secp384r1");
	Key[] keys = { T.translateECKey_1_3_to_1_5(T.translateECKey_1_5_to_1_3(kp.getPrivate())),
		       T.translateECKey_1_3_to_1_5(T.translateECKey_1_5_to_1_3(kp.getPublic())) };
	ByteArrayOutputStream bo = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bo);
	out.writeObject(keys);
	out.close();
	Key[] read = (Key[])new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
	assertEquals(keys[0], read[0]);
	assertEquals(keys[1], read[1]);
	Signature s = Signature.getInstance("SHA384withECDSA", "SunEC");
	// The deserialized private key signs through SunEC, and the signature must verify under the
	// original SunEC public key.
	s.initSign((ECPrivateKey)read[0]);
	s.update(MSG);
	byte[] sig = s.sign();
	s.initVerify(kp.getPublic());
	s.update(MSG);
	assertTrue(s.verify(sig));
	assertEquals(((ECPublicKey)kp.getPublic()).getW(), ((ECPublicKey)read[1]).getW());
    }

    /** A JDK key on a curve the provider does not know (secp256k1) is refused where it comes in (ECIES). */
    @Test
    public void unknownCurve() throws Exception
    {
	ECParameterSpec k1 = sunParams("secp256k1");
	Key pub = KeyFactory.getInstance("EC", "SunEC")
	    .generatePublic(new java.security.spec.ECPublicKeySpec(k1.getGenerator(), k1));
	try {
	    Cipher.getInstance("ECIES", "Zalmerix").init(Cipher.ENCRYPT_MODE, pub);
	    fail();
	} catch (IllegalArgumentException e) {
	    // The refusal comes as IllegalArgumentException with exactly this message.
	    assertEquals("unknown curve", e.getMessage());
	}
    }
}
