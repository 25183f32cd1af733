/*
 * Runs Zalmerix key agreement on elliptic curves. ECDH secrets are compared with SunEC, and ECMQV
 * secrets are compared between both parties and with Bouncy Castle. A peer key on another curve
 * must be refused. agree feeds the first key to init and the rest to doPhase, which lets the ECMQV
 * test pass a static and an ephemeral key for each side.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.crypto.agreement.ECMQVBasicAgreement;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.MQVPrivateParameters;
import org.bouncycastle.crypto.params.MQVPublicParameters;
import org.junit.BeforeClass;
import org.junit.Test;

/** ECDH against SunEC, ECMQV against Bouncy Castle's ECMQVBasicAgreement. */
public class ECAgreementTest
{
    @BeforeClass
    public static void install()
    {
	if (Security.getProvider("Zalmerix") == null)
	    Security.addProvider(new Zalmerix());
    }

    static byte[] agree(String alg, Key[] keys) throws Exception
    {
	KeyAgreement ka = KeyAgreement.getInstance(alg, "Zalmerix");
	ka.init(keys[0]);
	// Keys after the first go to doPhase in order, and only the last call passes true. For four
	// keys the phases are false, false, true.
	for (int i = 1; i < keys.length; i++)
	    ka.doPhase(keys[i], i == keys.length - 1);
	return ka.generateSecret();
    }

    @Test
    public void ecdhEqualsSunEC() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
	g.initialize(new ECGenParameterSpec("secp256r1"));
	KeyPair a = g.generateKeyPair(), b = g.generateKeyPair();
	KeyAgreement jdk = KeyAgreement.getInstance("ECDH", "SunEC");
	jdk.init(a.getPrivate());
	jdk.doPhase(b.getPublic(), true);
	byte[] expected = jdk.generateSecret();

	// one side with the JDK's keys as they are, the other with them read by Zalmerix's key factory
	assertArrayEquals(expected, agree("ECDH", new Key[] {a.getPrivate(), b.getPublic()}));
	// The key factory is requested under the name ECDH and reads the opposite party's SunEC keys
	// from their PKCS#8 and X.509 bytes.
	KeyFactory f = KeyFactory.getInstance("ECDH", "Zalmerix");
	Key bPriv = f.generatePrivate(new PKCS8EncodedKeySpec(b.getPrivate().getEncoded()));
	Key aPub = f.generatePublic(new X509EncodedKeySpec(a.getPublic().getEncoded()));
	assertArrayEquals(expected, agree("ECDH", new Key[] {bPriv, aPub}));
    }

    static ECPrivateKeyParameters bcPriv(KeyPair kp, ECDomainParameters d)
    {
	// The scalar from getExp is read as unsigned, so a high first byte is not taken as a sign.
	return new ECPrivateKeyParameters(new BigInteger(1, ((ECPrivateKey)kp.getPrivate()).getExp()), d);
    }

    static ECPublicKeyParameters bcPub(KeyPair kp, ECDomainParameters d)
    {
	// The point crosses over in uncompressed form (format 4), which Bouncy Castle's decodePoint
	// accepts.
	return new ECPublicKeyParameters(d.getCurve().decodePoint(((ECPublicKey)kp.getPublic()).getPoint().getEncoded(4)), d);
    }

    @Test
    public void ecmqvBothSidesEqualBouncyCastle() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECMQV", "Zalmerix");
	g.initialize(CurveList.byName("secp256r1"));
	KeyPair as = g.generateKeyPair(), ae = g.generateKeyPair(), bs = g.generateKeyPair(), be = g.generateKeyPair();
	// The keys go in this order: own static private, own ephemeral private, peer static public,
	// peer ephemeral public. Swapping the roles must give the same secret.
	byte[] secret = agree("ECMQV", new Key[] {as.getPrivate(), ae.getPrivate(), bs.getPublic(), be.getPublic()});
	assertArrayEquals(secret, agree("ECMQV", new Key[] {bs.getPrivate(), be.getPrivate(), as.getPublic(), ae.getPublic()}));

	X9ECParameters x9 = SECNamedCurves.getByName("secp256r1");
	ECDomainParameters d = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
	ECMQVBasicAgreement bc = new ECMQVBasicAgreement();
	// Bouncy Castle gets a's static and ephemeral private keys and a's ephemeral public key, then
	// b's two public keys. Its BigInteger result is compared with the secret read as unsigned.
	bc.init(new MQVPrivateParameters(bcPriv(as, d), bcPriv(ae, d), bcPub(ae, d)));
	BigInteger z = bc.calculateAgreement(new MQVPublicParameters(bcPub(bs, d), bcPub(be, d)));
	assertEquals(z, new BigInteger(1, secret));
    }

    @Test
    public void keyFromAnotherCurve() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECDH", "Zalmerix");
	g.initialize(CurveList.byName("sect163k1"));
	Key binary = g.generateKeyPair().getPublic();
	// The generator is re-initialised on secp256r1 for the private key, so the sect163k1 public
	// key lies on a different curve.
	g.initialize(CurveList.byName("secp256r1"));
	KeyAgreement ka = KeyAgreement.getInstance("ECDH", "Zalmerix");
	ka.init(g.generateKeyPair().getPrivate());
	try {
	    ka.doPhase(binary, true);
	    fail();
	} catch (InvalidKeyException e) {}
    }
}
