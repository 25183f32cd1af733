/*
 * Checks CurveList's named curves and the point codec against Bouncy Castle. Each listed curve's
 * coefficients, order, cofactor, generator and field are compared with SEC 2 values. Lookups by
 * name, OID and size are probed, and parameters are converted to the javax spec types and back.
 * Compressed and malformed point encodings are then decoded. The tests share no state; each one
 * looks up its curves afresh through CurveList.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.junit.Test;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.spec.PointSpec;

/** Named curves checked against Bouncy Castle's SEC 2 tables; point encodings against its codec. */
public class CurveListTest
{
    /**
     * Reads the bytes as an unsigned big-endian magnitude, so a coefficient whose first byte has
     * its high bit set is not taken as negative.
     */
    static BigInteger i(byte[] b) { return new BigInteger(1, b); }

    @Test
    public void curvesMatchPublishedParameters()
    {
	String[] names = {"sect163k1", "sect163r2", "sect233k1", "sect233r1", "sect283k1", "sect283r1",
	    "sect409k1", "sect409r1", "sect571k1", "sect571r1", "secp192r1", "secp224r1", "secp256r1",
	    "secp384r1", "secp521r1"};
	// For each name, the OID that Bouncy Castle gives must lead back to the same spec through
	// byOID, so a name table and an OID table that disagree fail here.
	for (int n = 0; n < names.length; n++) {
	    X9ECParameters x = SECNamedCurves.getByName(names[n]);
	    String oid = SECNamedCurves.getOID(names[n]).getId();
	    ECParams p = CurveList.byName(names[n]);
	    assertEquals(p, CurveList.byOID(oid));
	    assertEquals(oid, p.getOID());
	    assertEquals(x.getCurve().getA().toBigInteger(), i(p.getA()));
	    assertEquals(x.getCurve().getB().toBigInteger(), i(p.getB()));
	    assertEquals(x.getN(), i(p.getPointOrder()));
	    assertEquals(x.getH().intValue(), p.getCofactor());
	    // Format 4 is compared with Bouncy Castle's uncompressed encoding, which is a tag byte
	    // followed by X and Y.
	    assertArrayEquals(x.getG().getEncoded(false), p.getPoint().getEncoded(4));
	    if (p instanceof FpParams)
		assertEquals(x.getCurve().getField().getCharacteristic(), i(((FpParams)p).getPrime()));
	    else {
		org.bouncycastle.math.ec.ECCurve.F2m f = (org.bouncycastle.math.ec.ECCurve.F2m)x.getCurve();
		// A trinomial basis is expected as a one-element array and a pentanomial as three
		// exponents in the order k3, k2, k1.
		int[] k = f.isTrinomial() ? new int[] {f.getK1()} : new int[] {f.getK3(), f.getK2(), f.getK1()};
		assertArrayEquals(k, ((F2mParams)p).getBasis());
		assertEquals(f.getM(), p.getSize());
	    }
	}
    }

    @Test
    public void lookups()
    {
	// The name ImplicitlyCA resolves to the same parameters as sect163k1.
	assertEquals(CurveList.byName("sect163k1"), CurveList.byName("ImplicitlyCA"));
	// A size of 256 with second argument 1 returns the P-256 OID, and with 2 it returns the binary
	// curve sect283k1. A size of 600 with 1 finds nothing and returns null rather than throwing.
	assertEquals("1.2.840.10045.3.1.7", CurveList.bySize(256, 1).getOID());
	assertEquals("sect283k1", ((com.zalmerix.ecc.spec.FFParameterSpec)CurveList.bySize(256, 2)).getName());
	assertNull(CurveList.bySize(600, 1));
	// Unknown names and OIDs throw IllegalArgumentException, unlike bySize, which returns null.
	try {
	    CurveList.byName("secp256k2");
	    fail();
	} catch (IllegalArgumentException e) {}
	try {
	    CurveList.byOID("1.3.132.0.99");
	    fail();
	} catch (IllegalArgumentException e) {}
    }

    @Test
    public void convertBothWays()
    {
	ECParams p = CurveList.byName("secp384r1");
	// true converts the internal spec to the matching javax spec type, and false converts a javax
	// spec back.
	javax.security.spec.ECParameterSpec j = (javax.security.spec.ECParameterSpec)CurveList.convertParams(p, true);
	assertArrayEquals(p.getPoint().getX(), j.getGx());
	assertEquals(p, CurveList.convertParams(j, false));
	// without an OID the javax values are copied into a new internal spec
	ECParams q = CurveList.byName("sect283k1");
	javax.security.spec.F2mParameterSpec f = (javax.security.spec.F2mParameterSpec)CurveList.convertParams(q, true);
	javax.security.spec.F2mParameterSpec g = new javax.security.spec.F2mParameterSpec(f.getA(), f.getB(), null,
	    f.getGx(), f.getGy(), f.getPointOrder(), f.getCofactor(), f.getSize(), f.getBasis(), null);
	// The rebuilt spec must equal the listed curve, so equality here rests on the copied curve
	// values.
	assertEquals(q, CurveList.convertParams(g, false));
    }

    /** Compressed points: each square-root path (p = 3 mod 4, p = 1 mod 8, F2m cofactor 2 and 4). */
    @Test
    public void compressedPoints()
    {
	String[] names = {"secp256r1", "secp224r1", "sect163k1", "sect233k1"};
	// Scaling the generator by a fixed multiplier makes the decoded point differ from the
	// generator itself.
	BigInteger k = new BigInteger("1234567890abcdef1234567890abcdef", 16);
	for (int n = 0; n < names.length; n++) {
	    ECParams p = CurveList.byName(names[n]);
	    byte[] enc = SECNamedCurves.getByName(names[n]).getG().multiply(k).getEncoded(true);
	    PointParams q = p.getPoint().getDecoded(enc, 0, enc.length);
	    // Format 2 re-encodes in compressed form, and matching Bouncy Castle's bytes shows the
	    // decoder recovered the right Y.
	    assertArrayEquals(enc, q.getEncoded(2));
	    byte[] full = q.getEncoded(4);
	    // A PointSpec built from the uncompressed bytes must equal the decoded point, which ties
	    // the two encodings together.
	    assertEquals(q, new PointSpec(full, 0, full.length, p));
	}
    }

    @Test
    public void badPoints()
    {
	ECParams p = CurveList.byName("secp256r1");
	// The uncompressed secp256r1 encoding is 65 bytes: the tag, 32 bytes of X and 32 of Y. Index
	// 64 is therefore the last byte of Y, and flipping its low bit makes the point fail the curve
	// check.
	byte[] enc = p.getPoint().getEncoded(4);
	enc[64] ^= 1;
	String[] msg = new String[3];
	try {
	    new PointSpec(enc, 0, enc.length, p);
	} catch (IllegalArgumentException e) { msg[0] = e.getMessage(); }
	try {
	    // Thirty-three bytes is the compressed size, but with tag 4 the length is rejected.
	    new PointSpec(enc, 0, 33, p);
	} catch (IllegalArgumentException e) { msg[1] = e.getMessage(); }
	// Tag 5 is none of the accepted compression formats.
	enc[0] = 5;
	try {
	    new PointSpec(enc, 0, enc.length, p);
	} catch (IllegalArgumentException e) { msg[2] = e.getMessage(); }
	// Each message is stored instead of failing at once, so one comparison shows what every case
	// threw. A case that did not throw leaves null in its slot.
	assertEquals("[invalid point., invalid input length., wrong pt compression format]", Arrays.asList(msg).toString());
    }
}
