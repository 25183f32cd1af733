package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;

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

import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.SystemConfig;

/** ECDH against SunEC, ECMQV against Bouncy Castle's ECMQVBasicAgreement. */
public class ECAgreementTest
{
    @BeforeClass
    public static void install()
    {
	if (Security.getProvider("Zalmerix") == null)
	    Security.addProvider(new Zalmerix());
    }

    static KeyPair sunEC() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
	g.initialize(new ECGenParameterSpec("secp256r1"));
	return g.generateKeyPair();
    }

    /** The Zalmerix keys of a SunEC key pair, through the encodings. */
    static KeyPair convert(KeyPair kp)
    {
	byte[] p8 = kp.getPrivate().getEncoded(), x509 = kp.getPublic().getEncoded();
	return new KeyPair(new ECPublicKey(SystemConfig.ASN1, SystemConfig.UNCOMPRESSED,
	    new ECPublicKeySpec(SystemConfig.ASN1, SystemConfig.UNCOMPRESSED, null, x509, 0, x509.length)),
	    new ECPrivateKey(SystemConfig.ASN1, new ECPrivateKeySpec(SystemConfig.ASN1, null, p8, 0, p8.length)));
    }

    static byte[] agree(String alg, java.security.Key[] keys) throws Exception
    {
	KeyAgreement ka = KeyAgreement.getInstance(alg, "Zalmerix");
	ka.init(keys[0]);
	for (int i = 1; i < keys.length; i++)
	    ka.doPhase(keys[i], i == keys.length - 1);
	return ka.generateSecret();
    }

    @Test
    public void ecdhEqualsSunEC() throws Exception
    {
	KeyPair a = sunEC(), b = sunEC();
	KeyAgreement jdk = KeyAgreement.getInstance("ECDH", "SunEC");
	jdk.init(a.getPrivate());
	jdk.doPhase(b.getPublic(), true);
	byte[] expected = jdk.generateSecret();
	KeyPair za = convert(a), zb = convert(b);
	assertArrayEquals(expected, agree("ECDH", new java.security.Key[] {za.getPrivate(), zb.getPublic()}));
	assertArrayEquals(expected, agree("ECDH", new java.security.Key[] {zb.getPrivate(), za.getPublic()}));
    }

    static ECPrivateKeyParameters bcPriv(KeyPair kp, ECDomainParameters d)
    {
	return new ECPrivateKeyParameters(new BigInteger(1, ((ECPrivateKey)kp.getPrivate()).getExp()), d);
    }

    static ECPublicKeyParameters bcPub(KeyPair kp, ECDomainParameters d)
    {
	return new ECPublicKeyParameters(d.getCurve().decodePoint(((ECPublicKey)kp.getPublic()).getPoint().getEncoded(4)), d);
    }

    @Test
    public void ecmqvBothSidesEqualBouncyCastle() throws Exception
    {
	KeyPair as = convert(sunEC()), ae = convert(sunEC()), bs = convert(sunEC()), be = convert(sunEC());
	byte[] secret = agree("ECMQV", new java.security.Key[] {as.getPrivate(), ae.getPrivate(), bs.getPublic(), be.getPublic()});
	assertArrayEquals(secret, agree("ECMQV", new java.security.Key[] {bs.getPrivate(), be.getPrivate(), as.getPublic(), ae.getPublic()}));

	X9ECParameters x9 = SECNamedCurves.getByName("secp256r1");
	ECDomainParameters d = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
	ECMQVBasicAgreement bc = new ECMQVBasicAgreement();
	bc.init(new MQVPrivateParameters(bcPriv(as, d), bcPriv(ae, d), bcPub(ae, d)));
	BigInteger z = bc.calculateAgreement(new MQVPublicParameters(bcPub(bs, d), bcPub(be, d)));
	assertEquals(z, new BigInteger(1, secret));
    }

    @Test
    public void keyFromAnotherCurve() throws Exception
    {
	KeyAgreement ka = KeyAgreement.getInstance("ECDH", "Zalmerix");
	ka.init(convert(sunEC()).getPrivate());
	com.zalmerix.ecc.interfaces.ECParams p = CurveList.byName("sect163k1");
	try {
	    ka.doPhase(new ECPublicKey(SystemConfig.ASN1, SystemConfig.COMPRESSED, p.getPoint().getX(), p.getPoint().getY(), p), true);
	    fail();
	} catch (InvalidKeyException e) {}
    }
}
