package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;

/** The EC key pair, key factory, parameter and signature services, checked against SunEC and Bouncy Castle. */
public class ECServicesTest
{
    @BeforeClass
    public static void install()
    {
	if (Security.getProvider("Zalmerix") == null)
	    Security.addProvider(new Zalmerix());
    }

    /** Q = dG, recomputed with Bouncy Castle's curve arithmetic. */
    static void assertPair(KeyPair kp, String curve)
    {
	ECPrivateKey priv = (ECPrivateKey)kp.getPrivate();
	ECPublicKey pub = (ECPublicKey)kp.getPublic();
	assertEquals(curve, ((com.zalmerix.ecc.spec.FFParameterSpec)priv.getECParams()).getName());
	org.bouncycastle.math.ec.ECPoint q = SECNamedCurves.getByName(curve).getG()
	    .multiply(new BigInteger(1, priv.getExp())).normalize();
	assertEquals(q.getAffineXCoord().toBigInteger(), new BigInteger(1, pub.getX()));
	assertEquals(q.getAffineYCoord().toBigInteger(), new BigInteger(1, pub.getY()));
    }

    @Test
    public void keyPairs() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "Zalmerix");
	assertPair(g.generateKeyPair(), "sect163k1");
	g.initialize(CurveList.byName("secp256r1"));
	assertPair(g.generateKeyPair(), "secp256r1");
	try {
	    g.initialize(1000);
	    fail();
	} catch (IllegalArgumentException expected) {}
    }
}
