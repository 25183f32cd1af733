/*
 * Encrypts and decrypts with the Zalmerix elliptic-curve ciphers. The ECES and ECAES modes of ECC
 * round-trip two messages per init. An ECIES ciphertext is rebuilt from Bouncy Castle's ECDH, KDF2
 * and HMAC so that its layout is checked byte for byte. The ECIES test also decrypts with the
 * cipher's own parameters and with foreign AlgorithmParameters, and it must refuse a tampered
 * ciphertext.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.security.spec.SharedInfoParameterSpec;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalmerix.ecc.spec.ECIESParameterSpec;

/** ECC (ECES, ECAES) and ECIES encryption; ECIES ciphertexts checked with Bouncy Castle's primitives. */
public class ECEncryptionTest
{
    static final byte[] MSG = "attack at dawn, bring the keys".getBytes();
    static final byte[] MSG2 = "a second, longer message for the same init".getBytes();

    @BeforeClass
    public static void install()
    {
	if (Security.getProvider("Zalmerix") == null)
	    Security.addProvider(new Zalmerix());
    }

    /** A key pair on the named curve, or on the default curve for null. */
    static KeyPair pair(String alg, String curve) throws Exception
    {
	KeyPairGenerator g = KeyPairGenerator.getInstance(alg, "Zalmerix");
	// null skips initialize, so the generator uses its default curve.
	if (curve != null)
	    g.initialize(CurveList.byName(curve));
	return g.generateKeyPair();
    }

    @Test
    public void eccModes() throws Exception
    {
	String[] modes = {"ECES", "ECAES"};
	// ECES runs on the default curve and ECAES on secp256r1, with one key pair per mode.
	String[] curves = {null, "secp256r1"};
	for (int i = 0; i < modes.length; i++) {
	    KeyPair kp = pair(modes[i], curves[i]);
	    Cipher c = Cipher.getInstance("ECC/" + modes[i] + "/NoPadding", "Zalmerix");
	    c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
	    byte[] ct = c.doFinal(MSG);
	    byte[] ct2 = c.doFinal(MSG2);	// doFinal leaves the cipher as init did
	    c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
	    assertArrayEquals(MSG, c.doFinal(ct));
	    assertArrayEquals(MSG2, c.doFinal(ct2));
	    // shared info of one init does not carry over to the next init without it
	    c.init(Cipher.ENCRYPT_MODE, kp.getPublic(), new javax.security.spec.SharedInfoParameterSpec(
		new byte[][] {{1, 2}, {3}}));
	    c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
	    ct = c.doFinal(MSG);
	    // A new Cipher has never seen any shared info, so decrypting with it shows that ct was
	    // made without shared info.
	    c = Cipher.getInstance("ECC/" + modes[i] + "/NoPadding", "Zalmerix");
	    c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
	    assertArrayEquals(MSG, c.doFinal(ct));
	}
    }

    /** Parameters of another provider that give the shared info as a SharedInfoParameterSpec. */
    static AlgorithmParameters sharedInfoParams(final byte[] si1, final byte[] si2) throws Exception
    {
	// The anonymous Spi ignores every init and answers each getParameterSpec with a new
	// SharedInfoParameterSpec holding copies of si1 and si2. Its other methods return null, and
	// the provider passed is null.
	AlgorithmParameters p = new AlgorithmParameters(new AlgorithmParametersSpi() {
		protected void engineInit(AlgorithmParameterSpec spec) {}
		protected void engineInit(byte[] params) {}
		protected void engineInit(byte[] params, String format) {}
		protected AlgorithmParameterSpec engineGetParameterSpec(Class c) {
		    return new SharedInfoParameterSpec(new byte[][] {si1.clone(), si2.clone()});
		}
		protected byte[] engineGetEncoded() { return null; }
		protected byte[] engineGetEncoded(String format) { return null; }
		protected String engineToString() { return null; }
	    }, null, "ECIES") {};
	// AlgorithmParameters refuses getParameterSpec before init, so init is called once with a null
	// spec, which engineInit ignores.
	p.init((AlgorithmParameterSpec)null);
	return p;
    }

    @Test
    public void eciesAgainstBouncyCastle() throws Exception
    {
	// Keys come from the ECDSA generator on secp256r1, and the ECIES cipher uses them as they are.
	KeyPair kp = pair("ECDSA", "secp256r1");
	byte[] si1 = {1, 2, 3}, si2 = {4, 5};
	Cipher c = Cipher.getInstance("ECIES", "Zalmerix");
	// Copies are passed so that si1 and si2 stay unchanged for the Bouncy Castle check, whatever
	// the cipher does with the spec.
	c.init(Cipher.ENCRYPT_MODE, kp.getPublic(), new ECIESParameterSpec(new byte[][] {si1.clone(), si2.clone()}, false));
	// The parameters are read before doFinal so they can be used for decryption later.
	AlgorithmParameters params = c.getParameters();
	byte[] ct = c.doFinal(MSG);
	// The first byte gives the point form. With 4 the point is uncompressed, 1 + 2*32 = 65 bytes
	// on this curve; otherwise it is compressed, 1 + 32 = 33 bytes.
	int r = ct[0] == 4 ? 65 : 33;

	// SEC 1: R || M xor K1 || HMAC-SHA1(K2, C || SharedInfo2), K1 || K2 = KDF(x(dR), SharedInfo1)
	X9ECParameters x9 = SECNamedCurves.getByName("secp256r1");
	ECDomainParameters d = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN());
	ECDHBasicAgreement ag = new ECDHBasicAgreement();
	ag.init(new ECPrivateKeyParameters(new BigInteger(1, ((ECPrivateKey)kp.getPrivate()).getExp()), d));
	// The shared X coordinate is padded to 32 bytes, the field size of secp256r1, before it enters
	// the KDF.
	byte[] z = BigIntegers.asUnsignedByteArray(32, ag.calculateAgreement(
	    new ECPublicKeyParameters(x9.getCurve().decodePoint(Arrays.copyOf(ct, r)), d)));
	KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SHA1Digest());
	kdf.init(new KDFParameters(z, si1));
	// k holds the message mask followed by the 20-byte HMAC-SHA1 key; for the 30-byte MSG that is
	// 50 bytes.
	byte[] k = new byte[MSG.length + 20], tag = new byte[20];
	kdf.generateBytes(k, 0, k.length);
	for (int i = 0; i < MSG.length; i++)
	    assertEquals(MSG[i], ct[r + i] ^ k[i]);
	HMac mac = new HMac(new SHA1Digest());
	// The HMAC key is the 20 bytes after the mask, and the tag covers the masked bytes and then
	// si2.
	mac.init(new KeyParameter(k, MSG.length, 20));
	mac.update(ct, r, MSG.length);
	mac.update(si2, 0, si2.length);
	mac.doFinal(tag, 0);
	assertArrayEquals(tag, Arrays.copyOfRange(ct, r + MSG.length, ct.length));

	c.init(Cipher.DECRYPT_MODE, kp.getPrivate(), params);
	assertArrayEquals(MSG, c.doFinal(ct));
	assertArrayEquals(MSG, c.doFinal(ct));	// the cipher zeroized its spec after the first
	// Parameters from outside the provider reach it only as a SharedInfoParameterSpec, and
	// decryption must succeed with them as with its own.
	c.init(Cipher.DECRYPT_MODE, kp.getPrivate(), sharedInfoParams(si1, si2));
	assertArrayEquals(MSG, c.doFinal(ct));
	// Flipping a bit of the masked message breaks the HMAC tag. Decrypting with the same params
	// leaves the changed byte as the only cause of failure.
	ct[r + 1] ^= 1;
	c.init(Cipher.DECRYPT_MODE, kp.getPrivate(), params);
	try {
	    c.doFinal(ct);
	    fail();
	} catch (IllegalArgumentException e) {}
    }
}
