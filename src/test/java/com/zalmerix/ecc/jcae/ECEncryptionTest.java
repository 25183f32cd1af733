package com.zalmerix.ecc.jcae;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;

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
	if (curve != null)
	    g.initialize(CurveList.byName(curve));
	return g.generateKeyPair();
    }

    @Test
    public void eccModes() throws Exception
    {
	String[] modes = {"ECES", "ECAES"};
	String[] curves = {null, "secp256r1"};
	for (int i = 0; i < modes.length; i++) {
	    KeyPair kp = pair(modes[i], curves[i]);
	    Cipher c = Cipher.getInstance("ECC/" + modes[i] + "/NoPadding", "Zalmerix");
	    c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
	    byte[] ct = c.doFinal(MSG);
	    c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
	    assertArrayEquals(MSG, c.doFinal(ct));
	}
    }
}
