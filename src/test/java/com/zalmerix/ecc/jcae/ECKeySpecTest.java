/*
 * Checks that the EC key classes read SunEC's PKCS#8 and X.509 encodings of a secp256r1 pair,
 * report the same scalar, point and curve, and write encodings that SunEC or their own spec
 * classes read back. It also checks a compressed binary-curve public key, a raw-encoded private
 * key and Java serialization of both key types. Each spec is built from an encoding array with an
 * offset and length, then wrapped in a key that uses the same codec.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.Test;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.system.SystemConfig;

/** The EC key classes encoded and decoded through the codecs, checked against SunEC. */
public class ECKeySpecTest
{
    @Test
    public void keysAgainstSunEC() throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
	g.initialize(new ECGenParameterSpec("secp256r1"));
	KeyPair kp = g.generateKeyPair();
	BigInteger s = ((java.security.interfaces.ECPrivateKey)kp.getPrivate()).getS();
	byte[] p8 = kp.getPrivate().getEncoded();
	// No curve is passed to the spec, yet the key must report secp256r1 below, so the curve has to
	// come out of the PKCS#8 encoding itself.
	ECPrivateKey priv = new ECPrivateKey(SystemConfig.ASN1,
	    new ECPrivateKeySpec(SystemConfig.ASN1, null, p8, 0, p8.length));
	// getExp is read as an unsigned big-endian magnitude, since signum 1 keeps a high first byte
	// from turning the value negative.
	assertEquals(s, new BigInteger(1, priv.getExp()));
	assertEquals(CurveList.byName("secp256r1"), priv.getECParams());
	assertEquals("PKCS#8", priv.getFormat());
	// Only the scalar is compared after SunEC decodes the re-encoded key, not the PKCS#8 bytes
	// themselves.
	java.security.interfaces.ECPrivateKey back = (java.security.interfaces.ECPrivateKey)
	    KeyFactory.getInstance("EC", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
	assertEquals(s, back.getS());

	byte[] x509 = kp.getPublic().getEncoded();
	ECPublicKey pub = new ECPublicKey(SystemConfig.ASN1, SystemConfig.UNCOMPRESSED,
	    new ECPublicKeySpec(SystemConfig.ASN1, SystemConfig.UNCOMPRESSED, null, x509, 0, x509.length));
	assertEquals(((java.security.interfaces.ECPublicKey)kp.getPublic()).getW().getAffineX(),
		     new BigInteger(1, pub.getX()));
	// For the public key, the X.509 bytes must come back unchanged, with the point written
	// uncompressed as SunEC wrote it.
	assertArrayEquals(x509, pub.getEncoded());
	assertEquals("1.2.840.10045.3.1.7", pub.getParams().getOID());
	assertEquals("X.509", pub.getFormat());
    }

    @Test
    public void binaryCurveCompressedAndRaw()
    {
	ECParams p = CurveList.byName("sect163k1");
	// The curve's base point serves as the public point, so no key pair has to be generated; the
	// key is compared directly with the spec decoded from its compressed encoding.
	ECPublicKey pub = new ECPublicKey(SystemConfig.ASN1, SystemConfig.COMPRESSED,
	    p.getPoint().getX(), p.getPoint().getY(), p);
	byte[] enc = pub.getEncoded();
	assertEquals(pub, new ECPublicKeySpec(SystemConfig.ASN1, SystemConfig.COMPRESSED, null, enc, 0, enc.length));

	ECPrivateKey priv = new ECPrivateKey(SystemConfig.RAW, new byte[] {1, 2, 3}, p);
	enc = priv.getEncoded();
	// the raw encoding carries no curve: ImplicitlyCA, sect163k1 by default
	assertEquals(priv, new ECPrivateKeySpec(SystemConfig.RAW, null, enc, 0, enc.length));
    }

    /** Keys serialize after their javax parameters were asked for, and read back equal. */
    @Test
    public void serialization() throws Exception
    {
	ECParams p = CurveList.byName("secp256r1");
	Object[] keys = {new ECPrivateKey(SystemConfig.ASN1, new byte[] {7}, p),
	    new ECPublicKey(SystemConfig.ASN1, SystemConfig.COMPRESSED, p.getPoint().getX(), p.getPoint().getY(), p)};
	for (int i = 0; i < keys.length; i++) {
	    ((javax.security.interfaces.ECKey)keys[i]).getParams();
	    // Each key is written to a byte array and read back through a fresh ObjectInputStream, and
	    // the copy must be equal under the key's equals.
	    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
	    new java.io.ObjectOutputStream(b).writeObject(keys[i]);
	    assertEquals(keys[i], new java.io.ObjectInputStream(
		new java.io.ByteArrayInputStream(b.toByteArray())).readObject());
	}
    }
}
