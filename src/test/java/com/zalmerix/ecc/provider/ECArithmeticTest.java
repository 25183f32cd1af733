/*
 * Tests the provider's field and point arithmetic directly, without the JCA layer. Curves are
 * built from Bouncy Castle's parameters by setting the field on an FFFactory and then converting
 * each constant. Results are checked against SunEC key pairs for secp256r1, against Bouncy Castle
 * point multiplication for sect163k1, and against group identities such as n*G at infinity. A
 * final test covers bad field input.
 */
package com.zalmerix.ecc.provider;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HashSet;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.junit.Test;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.NoSuchECTypeException;

/** Point arithmetic on secp256r1 and sect163k1; curve constants from Bouncy Castle as a cross-check. */
public class ECArithmeticTest
{
    /**
     * BigInteger.toByteArray is two's complement and may prepend a zero sign byte, so fromBytes
     * has to accept that form.
     */
    static byte[] b(org.bouncycastle.math.ec.ECFieldElement e) { return e.toBigInteger().toByteArray(); }

    /**
     * The factory's field must already be set. b is made through a.fromBytes so it shares a's
     * field. Binary curves get an F2mPoint, prime curves an FpProjPoint.
     */
    static ECA generator(X9ECParameters c, FFFactory f, boolean binary)
    {
	FF a = f.fromBytes(b(c.getCurve().getA()));
	ECCurve curve = new ECCurve(a, a.fromBytes(b(c.getCurve().getB())));
	FF x = a.fromBytes(b(c.getG().getAffineXCoord())), y = a.fromBytes(b(c.getG().getAffineYCoord()));
	return binary ? (ECA)new F2mPoint(x, y, curve) : new FpProjPoint(x, y, curve);
    }

    @Test
    public void primeCurveAgainstSunEC() throws Exception
    {
	X9ECParameters c = SECNamedCurves.getByName("secp256r1");
	FFFactory f = FFFactory.getInstance("FP");
	// A prime field is set from p's bytes alone, with no reduction terms.
	f.setField(c.getCurve().getField().getCharacteristic().toByteArray(), null);
	ECA g = generator(c, f, false);
	// n*G reaching infinity confirms that the generator and curve were converted correctly.
	assertTrue(g.multiply(c.getN()).isInfinity());

	KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "SunEC");
	kpg.initialize(new ECGenParameterSpec("secp256r1"));
	KeyPair kp = kpg.generateKeyPair();
	// SunEC's private scalar times G must equal its public point, compared coordinate by
	// coordinate as field elements.
	ECA q = g.multiply(((ECPrivateKey)kp.getPrivate()).getS());
	java.security.spec.ECPoint w = ((ECPublicKey)kp.getPublic()).getW();
	assertEquals(q.getX(), q.getX().fromBytes(w.getAffineX().toByteArray()));
	assertEquals(q.getY(), q.getX().fromBytes(w.getAffineY().toByteArray()));
    }

    /** P + (-P) on a prime curve is infinity, with a zero x, and prints; a projective and an affine 3P are one in a hash set. */
    @Test
    public void primeCurveInfinity() throws Exception
    {
	X9ECParameters c = SECNamedCurves.getByName("secp256r1");
	FFFactory f = FFFactory.getInstance("FP");
	f.setField(c.getCurve().getField().getCharacteristic().toByteArray(), null);
	ECA g = generator(c, f, false);
	ECA o = g.add(g.negate());
	assertTrue(o.isInfinity());
	assertEquals("(infinity)", o.toString());
	assertEquals(g.getX().zero(), o.getX());
	assertEquals("(infinity)", g.multiply(c.getN()).toString());
	// 3G is formed once as G plus 2G and once by scalar multiplication, and both must agree.
	ECA p3 = g.add(g.twice()), q3 = g.multiply(BigInteger.valueOf(3));
	assertEquals(p3, q3);
	assertEquals(1, new HashSet(Arrays.asList(new Object[] {p3, q3})).size());
    }

    @Test
    public void binaryCurve() throws Exception
    {
	X9ECParameters c = SECNamedCurves.getByName("sect163k1");
	FFFactory f = FFFactory.getInstance("F2M");
	// Degree 163 with reduction terms 7, 6 and 3, each as 4 big-endian bytes, gives x^163 + x^7 +
	// x^6 + x^3 + 1, the sect163k1 polynomial.
	f.setField(new byte[] {0, 0, 0, (byte)163}, new byte[][] {{0, 0, 0, 7}, {0, 0, 0, 6}, {0, 0, 0, 3}});
	ECA g = generator(c, f, true);
	assertTrue(g.multiply(c.getN()).isInfinity());

	BigInteger k = new BigInteger("3a41434aa99c2ef40c8495b2ed9739cb2155a1e0d", 16);
	// Bouncy Castle's product is normalised to affine coordinates before comparing.
	org.bouncycastle.math.ec.ECPoint e = c.getG().multiply(k).normalize();
	ECA q = g.multiply(k);
	assertEquals(q.getX(), q.getX().fromBytes(b(e.getAffineXCoord())));
	assertEquals(q.getY(), q.getX().fromBytes(b(e.getAffineYCoord())));
	// (n-1)G must equal -G, since nG is infinity.
	assertEquals(g.negate(), g.multiply(c.getN().subtract(BigInteger.ONE)));
    }

    @Test
    public void badFieldInput() throws Exception
    {
	try {
	    FFFactory.getInstance("F3");
	    fail();
	} catch (NoSuchECTypeException e) {}
	FFFactory f = FFFactory.getInstance("F2M");
	f.setField(new byte[] {0, 0, 0, (byte)163}, new byte[][] {{0, 0, 0, 7}, {0, 0, 0, 6}, {0, 0, 0, 3}});
	// 2^163 has degree 163, one more than any reduced element of this field allows.
	assertFalse(f.isInField(new BigInteger("1").shiftLeft(163).toByteArray()));
	try {
	    // A one-byte zero element has no inverse and must raise ArithmeticException.
	    f.fromBytes(new byte[1]).inverse();
	    fail();
	} catch (ArithmeticException e) {}
    }
}
