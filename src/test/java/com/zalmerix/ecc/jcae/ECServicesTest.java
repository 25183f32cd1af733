/*
 * Installs the Zalmerix provider and drives its EC key pair, key factory, parameter and signature
 * services through the standard JCA factories, comparing results with SunEC and Bouncy Castle.
 * Generated pairs are checked by recomputing the public point from the private scalar. SunEC keys
 * are carried into Zalmerix keys through their X.509 and PKCS#8 encodings, and signatures made on
 * one side are verified on the other for ECDSA, raw ECDSA over a digest, and ECNR. One test
 * switches the global point compression setting to uncompressed and sets it back to compressed in
 * a finally block, so other code reading that setting meanwhile sees the change.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashSet;

import javax.security.spec.CurveOIDParameterSpec;
import javax.security.spec.ECRawPublicKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECNRSigner;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.system.SystemConfig;

/** The EC key pair, key factory, parameter and signature services, checked against SunEC and Bouncy Castle. */
public class ECServicesTest
{
    /**
     * Message bytes that the signature tests sign, or hash before signing.
     */
    static final byte[] MSG = "Romanes eunt domus".getBytes();

    @BeforeClass
    public static void install()
    {
	// The provider is added only when absent, because the other test classes here install it the
	// same way and addProvider does nothing for a name already registered.
	if (Security.getProvider("Zalmerix") == null)
	    Security.addProvider(new Zalmerix());
    }

    /** Q = dG, recomputed with Bouncy Castle's curve arithmetic. */
    static void assertPair(KeyPair kp, String curve)
    {
	ECPrivateKey priv = (ECPrivateKey)kp.getPrivate();
	ECPublicKey pub = (ECPublicKey)kp.getPublic();
	// The cast requires the key's parameters to be an FFParameterSpec that carries the curve name.
	assertEquals(curve, ((com.zalmerix.ecc.spec.FFParameterSpec)priv.getECParams()).getName());
	// Bouncy Castle multiplies its base point of the same named curve by d and normalizes the
	// result to affine form. The coordinates must equal the key's X and Y read as unsigned
	// integers.
	org.bouncycastle.math.ec.ECPoint q = SECNamedCurves.getByName(curve).getG()
	    .multiply(new BigInteger(1, priv.getExp())).normalize();
	assertEquals(q.getAffineXCoord().toBigInteger(), new BigInteger(1, pub.getX()));
	assertEquals(q.getAffineYCoord().toBigInteger(), new BigInteger(1, pub.getY()));
    }

    static KeyPair sunPair() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
	g.initialize(new ECGenParameterSpec("secp256r1"));
	return g.generateKeyPair();
    }

    /** A SunEC key pair as Zalmerix keys, through the Zalmerix key factory. */
    static KeyPair zalmerix(KeyPair kp) throws Exception
    {
	// The factory is asked under the ECDSA name and must decode SunEC's own encodings; the
	// resulting keys feed the interoperability tests below.
	KeyFactory f = KeyFactory.getInstance("ECDSA", "Zalmerix");
	return new KeyPair(f.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded())),
			   f.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded())));
    }

    @Test
    public void keyPairs() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "Zalmerix");
	assertPair(g.generateKeyPair(), "secp256r1");	// no initialize: a curve of 128-bit strength
	// An ECParams from CurveList is accepted directly as the generator's parameter spec.
	g.initialize(CurveList.byName("sect163k1"));
	assertPair(g.generateKeyPair(), "sect163k1");
	try {
	    // A size of 1000 must be refused with IllegalArgumentException.
	    g.initialize(1000);
	    fail();
	} catch (IllegalArgumentException expected) {}
    }

    @Test
    public void keyFactoryAgainstSunEC() throws Exception
    {
	// Uncompressed points are set globally so the X.509 bytes can match SunEC's below. The finally
	// block restores COMPRESSED whatever the setting was before.
	SystemConfig.getConfig().setPtCompression(SystemConfig.UNCOMPRESSED);
	try {
	    KeyPair sun = sunPair();
	    KeyPair kp = zalmerix(sun);
	    assertEquals(((java.security.interfaces.ECPrivateKey)sun.getPrivate()).getS(),
			 new BigInteger(1, ((ECPrivateKey)kp.getPrivate()).getExp()));
	    assertArrayEquals(sun.getPublic().getEncoded(), kp.getPublic().getEncoded());

	    KeyFactory f = KeyFactory.getInstance("ECDSA", "Zalmerix");
	    KeyFactory sunF = KeyFactory.getInstance("EC", "SunEC");
	    // The X509EncodedKeySpec returned by the Zalmerix factory must be one that SunEC turns
	    // into a key equal to its original public key.
	    assertEquals(sun.getPublic(), sunF.generatePublic(f.getKeySpec(kp.getPublic(), X509EncodedKeySpec.class)));
	    assertEquals(((java.security.interfaces.ECPrivateKey)sun.getPrivate()).getS(), ((java.security.interfaces.ECPrivateKey)
		sunF.generatePrivate(f.getKeySpec(kp.getPrivate(), PKCS8EncodedKeySpec.class))).getS());

	    // Each javax spec type must round trip through getKeySpec and generatePublic or
	    // generatePrivate into a key equal to its source.
	    assertEquals(kp.getPublic(), f.generatePublic(f.getKeySpec(kp.getPublic(), ECRawPublicKeySpec.class)));
	    assertEquals(kp.getPublic(), f.generatePublic(f.getKeySpec(kp.getPublic(), javax.security.spec.ECPublicKeySpec.class)));
	    assertEquals(kp.getPrivate(), f.generatePrivate(f.getKeySpec(kp.getPrivate(), javax.security.spec.ECPrivateKeySpec.class)));
	} finally {
	    SystemConfig.getConfig().setPtCompression(SystemConfig.COMPRESSED);
	}
    }

    /** A key read twice is one key in a hash set, and the private key's text does not show its value. */
    @Test
    public void keysInHashSetsAndText() throws Exception
    {
	KeyPair sun = sunPair();
	// Two separate decodings of one SunEC pair give distinct objects with equal content.
	KeyPair a = zalmerix(sun), b = zalmerix(sun);
	String s = ((java.security.interfaces.ECPrivateKey)sun.getPrivate()).getS().toString(16);
	// The scalar's hex digits must not appear in the text even after spaces are removed and
	// letters lowercased, so neither a spaced nor an uppercase hex dump passes.
	assertFalse(a.getPrivate().toString().replace(" ", "").toLowerCase().contains(s));
	// A set of size one requires the two keys to be equal and to share a hashCode.
	assertEquals(1, new HashSet(Arrays.asList(new Object[] {a.getPublic(), b.getPublic()})).size());
	assertEquals(1, new HashSet(Arrays.asList(new Object[] {a.getPrivate(), b.getPrivate()})).size());
    }

    @Test
    public void parametersAndGenerator() throws Exception
    {
	AlgorithmParameters sun = AlgorithmParameters.getInstance("EC", "SunEC");
	sun.init(new ECGenParameterSpec("secp256r1"));
	AlgorithmParameters p = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
	// Parameters initialized from SunEC's DER encoding must decode to the same ECParams that
	// CurveList gives for secp256r1.
	p.init(sun.getEncoded());
	assertEquals(CurveList.byName("secp256r1"), p.getParameterSpec(ECParams.class));
	p = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
	// Built from the OID string alone, the parameters must encode to exactly SunEC's bytes for
	// secp256r1.
	p.init(new CurveOIDParameterSpec("1.2.840.10045.3.1.7"));
	assertArrayEquals(sun.getEncoded(), p.getEncoded());

	AlgorithmParameterGenerator pg = AlgorithmParameterGenerator.getInstance("ECDSA", "Zalmerix");
	// A request for 200 bits yields sect233k1 parameters, per the assertion below, and those
	// parameters then drive the key pair generator.
	pg.init(200);
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "Zalmerix");
	g.initialize(pg.generateParameters().getParameterSpec(ECParams.class));
	assertPair(g.generateKeyPair(), "sect233k1");
    }

    @Test
    public void ecdsaAgainstSunEC() throws Exception
    {
	KeyPair sun = sunPair();
	KeyPair kp = zalmerix(sun);
	// The plain ECDSA name is checked against SunEC's SHA1withECDSA, so the test relies on both
	// sides hashing with SHA-1 and encoding the signature the same way.
	Signature z = Signature.getInstance("ECDSA", "Zalmerix");
	Signature s = Signature.getInstance("SHA1withECDSA", "SunEC");
	z.initSign(kp.getPrivate());
	z.update(MSG);
	s.initVerify(sun.getPublic());
	s.update(MSG);
	assertTrue(s.verify(z.sign()));

	s.initSign(sun.getPrivate());
	s.update(MSG);
	byte[] sig = s.sign();
	z.initVerify(kp.getPublic());
	z.update(MSG);
	assertTrue(z.verify(sig));
	// Verify has reset the object, so these five bytes from offset 1 form a new, different message
	// and the same signature must fail.
	z.update(MSG, 1, 5);
	assertFalse(z.verify(sig));
	z.update(MSG);
	// A signature missing its last byte must yield false instead of throwing.
	assertFalse(z.verify(java.util.Arrays.copyOf(sig, sig.length - 1)));
	// a key of another curve
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "Zalmerix");
	g.initialize(CurveList.byName("sect163k1"));
	// A sect163k1 public key cannot check a secp256r1 signature, and verify must return false.
	z.initVerify(g.generateKeyPair().getPublic());
	z.update(MSG);
	assertFalse(z.verify(sig));
	try {
	    // SunEC's own key object, never converted by the factory, is refused at initVerify.
	    z.initVerify(sun.getPublic());
	    fail();
	} catch (java.security.InvalidKeyException expected) {}
    }

    @Test
    public void rawECDSAAgainstSunEC() throws Exception
    {
	KeyPair sun = sunPair();
	KeyPair kp = zalmerix(sun);
	// RawECDSA takes the finished SHA-256 digest as input. SunEC's NONEwithECDSA verifies over the
	// same bytes, so both sides sign the digest unchanged.
	byte[] digest = MessageDigest.getInstance("SHA-256").digest(MSG);
	Signature z = Signature.getInstance("RawECDSA", "Zalmerix");
	z.initSign(kp.getPrivate());
	z.update(digest);
	Signature s = Signature.getInstance("NONEwithECDSA", "SunEC");
	s.initVerify(sun.getPublic());
	s.update(digest);
	assertTrue(s.verify(z.sign()));
    }

    /** ECNR on a binary curve against Bouncy Castle's ECNRSigner (IEEE 1363). */
    @Test
    public void ecnrAgainstBouncyCastle() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECNR", "Zalmerix");
	g.initialize(CurveList.byName("sect163k1"));
	KeyPair kp = g.generateKeyPair();
	// Bouncy Castle's view of the same curve is used to rebuild the public point from the key's X
	// and Y.
	X9ECParameters x9 = SECNamedCurves.getByName("sect163k1");
	ECDomainParameters dp = new ECDomainParameters(x9);
	ECPublicKey pub = (ECPublicKey)kp.getPublic();
	ECNRSigner bc = new ECNRSigner();
	bc.init(false, new ECPublicKeyParameters(x9.getCurve().createPoint(
	    new BigInteger(1, pub.getX()), new BigInteger(1, pub.getY())), dp));
	byte[] digest = MessageDigest.getInstance("SHA-1").digest(MSG);

	Signature z = Signature.getInstance("ECNR", "Zalmerix");
	z.initSign(kp.getPrivate());
	z.update(MSG);
	// The ECNR signature is a DER SEQUENCE of two INTEGERs, r then s, which are unpacked for
	// ECNRSigner.
	ASN1Sequence rs = ASN1Sequence.getInstance(z.sign());
	// ECNRSigner is handed the SHA-1 digest, so the check passes only if the ECNR service hashed
	// MSG with SHA-1 before signing.
	assertTrue(bc.verifySignature(digest, ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(),
				      ASN1Integer.getInstance(rs.getObjectAt(1)).getValue()));

	// Here Bouncy Castle signs with the same scalar, and the r and s values are wrapped in DER for
	// RawECNR, which verifies over the digest passed to update.
	bc.init(true, new ECPrivateKeyParameters(new BigInteger(1, ((ECPrivateKey)kp.getPrivate()).getExp()), dp));
	BigInteger[] bcSig = bc.generateSignature(digest);
	byte[] sig = new DERSequence(new ASN1Encodable[] {new ASN1Integer(bcSig[0]), new ASN1Integer(bcSig[1])}).getEncoded();
	z = Signature.getInstance("RawECNR", "Zalmerix");
	z.initVerify(kp.getPublic());
	z.update(digest);
	assertTrue(z.verify(sig));
	// Flipping the low bit of the first digest byte must make verification fail.
	digest[0] ^= 1;
	z.update(digest);
	assertFalse(z.verify(sig));
    }
}
