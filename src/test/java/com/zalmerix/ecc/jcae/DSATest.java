/*
 * Tests the Zalmerix DSA provider against the JDK's SUN provider. It covers key generation and key
 * encodings, signing and verifying in both directions, parameter encodings, raw signing of a
 * precomputed digest, and rejection of EC keys. setUp registers Zalmerix once and makes a 1024-bit
 * SUN key pair that later tests use as the foreign party. The sign and verify helpers each run one
 * full Signature cycle for a named algorithm and provider.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class DSATest {
  /**
   * The message signed throughout; both providers see the same bytes from it.
   */
  private static final byte[] MSG = "DSA job test".getBytes();
  private static KeyPair jdk;

  @BeforeClass
  public static void setUp() throws Exception {
    if (Security.getProvider("Zalmerix") == null) {
      Security.addProvider(new Zalmerix());
    }
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "SUN");
    kpg.initialize(1024);
    jdk = kpg.generateKeyPair();
  }

  private static byte[] sign(String alg, String provider, java.security.PrivateKey key, byte[] data)
      throws Exception {
    Signature s = Signature.getInstance(alg, provider);
    s.initSign(key);
    s.update(data);
    return s.sign();
  }

  private static boolean verify(String alg, String provider, java.security.PublicKey key,
                                byte[] data, byte[] sig) throws Exception {
    Signature s = Signature.getInstance(alg, provider);
    s.initVerify(key);
    s.update(data);
    return s.verify(sig);
  }

  @Test
  public void generatedKeyPairEncodesForJdkAndSignaturesInteroperate() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "Zalmerix");
    kpg.initialize(512);
    KeyPair kp = kpg.generateKeyPair();
    KeyFactory jdkKf = KeyFactory.getInstance("DSA", "SUN");
    // Both keys pass through SUN's key factory from their encodings, so later checks test what a
    // SUN reader sees.
    DSAPublicKey pub = (DSAPublicKey) jdkKf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
    DSAPrivateKey priv = (DSAPrivateKey) jdkKf.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
    DSAParams p = pub.getParams();
    assertEquals(512, p.getP().bitLength());
    // y = g^x mod p shows that the decoded private and public keys form a pair.
    assertEquals(p.getG().modPow(priv.getX(), p.getP()), pub.getY());
    assertEquals(((DSAPublicKey) kp.getPublic()).getY(), pub.getY());

    byte[] sig = sign("SHA1withDSA", "Zalmerix", kp.getPrivate(), MSG);
    assertTrue(verify("SHA1withDSA", "SUN", pub, MSG, sig));
    byte[] jdkSig = sign("SHA1withDSA", "SUN", priv, MSG);
    // Under the name DSA, Zalmerix verifies a SHA1withDSA signature made by SUN.
    assertTrue(verify("DSA", "Zalmerix", kp.getPublic(), MSG, jdkSig));
    byte[] tampered = (byte[]) MSG.clone();
    // Flipping one bit of the message must make the same signature fail.
    tampered[0] ^= 1;
    assertFalse(verify("DSA", "Zalmerix", kp.getPublic(), tampered, jdkSig));
  }

  @Test
  public void keyPairOnGivenParametersAndKeyFactoryReadsJdkEncodings() throws Exception {
    DSAParams p = ((DSAPublicKey) jdk.getPublic()).getParams();
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "Zalmerix");
    // Keys are generated on the JDK's p, q and g rather than on fresh parameters.
    kpg.initialize(new DSAParameterSpec(p.getP(), p.getQ(), p.getG()));
    KeyPair kp = kpg.generateKeyPair();
    DSAPublicKey pub = (DSAPublicKey) kp.getPublic();
    assertEquals(p.getP(), pub.getParams().getP());
    assertEquals(p.getG().modPow(((DSAPrivateKey) kp.getPrivate()).getX(), p.getP()), pub.getY());

    KeyFactory kf = KeyFactory.getInstance("DSA", "Zalmerix");
    DSAPublicKey zpub = (DSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded()));
    DSAPrivateKey zpriv = (DSAPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded()));
    assertEquals(((DSAPublicKey) jdk.getPublic()).getY(), kf.getKeySpec(zpub, DSAPublicKeySpec.class).getY());
    assertEquals(((DSAPrivateKey) jdk.getPrivate()).getX(), zpriv.getX());
    // The Zalmerix public key re-encodes to exactly the bytes SUN produced.
    assertArrayEquals(jdk.getPublic().getEncoded(), zpub.getEncoded());
    // A signature made with the private key read from PKCS#8 must verify under SUN's original
    // public key.
    assertTrue(verify("SHA1withDSA", "SUN", jdk.getPublic(), MSG, sign("DSA", "Zalmerix", zpriv, MSG)));
  }

  @Test
  public void parametersEncodeAndDecodeAsJdk() throws Exception {
    DSAParams p = ((DSAPublicKey) jdk.getPublic()).getParams();
    DSAParameterSpec spec = new DSAParameterSpec(p.getP(), p.getQ(), p.getG());
    AlgorithmParameters jdkParams = AlgorithmParameters.getInstance("DSA", "SUN");
    jdkParams.init(spec);
    AlgorithmParameters params = AlgorithmParameters.getInstance("DSA", "Zalmerix");
    params.init(spec);
    assertArrayEquals(jdkParams.getEncoded(), params.getEncoded());
    params = AlgorithmParameters.getInstance("DSA", "Zalmerix");
    // Decoding SUN's encoded parameters must restore q and g.
    params.init(jdkParams.getEncoded());
    assertEquals(p.getQ(), params.getParameterSpec(DSAParameterSpec.class).getQ());
    assertEquals(p.getG(), params.getParameterSpec(DSAParameterSpec.class).getG());
  }

  @Test
  public void rawDsaSignsGivenDigest() throws Exception {
    byte[] digest = MessageDigest.getInstance("SHA-1").digest(MSG);
    // RawDSA signs the 20-byte SHA-1 digest as given, without hashing it again, so its signature
    // verifies as SHA1withDSA over the message.
    byte[] sig = sign("RawDSA", "Zalmerix", jdk.getPrivate(), digest);
    assertTrue(verify("SHA1withDSA", "SUN", jdk.getPublic(), MSG, sig));
  }

  @Test
  public void keyOfAnotherAlgorithmIsRejected() throws Exception {
    // A SunEC key pair supplies keys of another algorithm to both the Signature and the key
    // factory.
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "SunEC");
    kpg.initialize(256);
    KeyPair ec = kpg.generateKeyPair();
    try {
      Signature.getInstance("DSA", "Zalmerix").initSign(ec.getPrivate());
      fail();
    } catch (InvalidKeyException expected) {
    }
    try {
      KeyFactory.getInstance("DSA", "Zalmerix").translateKey(ec.getPublic());
      fail();
    } catch (InvalidKeyException expected) {
    }
  }
}
