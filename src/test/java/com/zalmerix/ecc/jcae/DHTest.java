/*
 * Tests the Zalmerix Diffie-Hellman provider against SunJCE. Key pairs it generates must reach the
 * same secret that SunJCE computes. Its key factory and parameter encodings must be readable by
 * SunJCE and the other way round. X9.42 keys must round-trip through their encoding, and its key
 * agreement must refuse bad peer keys. setUp registers the provider once and builds a 1024-bit
 * SunJCE key pair whose parameters several tests reuse.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import com.zalmerix.ecc.spec.X942PrivateKeySpec;
import com.zalmerix.ecc.spec.X942PublicKeySpec;
import org.junit.BeforeClass;
import org.junit.Test;

public class DHTest {
  /**
   * SunJCE key pair made once; it acts as the other party in several tests.
   */
  private static KeyPair jdk;
  /**
   * Parameters of the jdk pair, reused so that Zalmerix keys share p and g with the SunJCE keys.
   */
  private static DHParameterSpec jdkParams;

  @BeforeClass
  public static void setUp() throws Exception {
    // Adding the provider only when it is absent avoids a second registration when another test
    // class in the same JVM has already installed it.
    if (Security.getProvider("Zalmerix") == null) {
      Security.addProvider(new Zalmerix());
    }
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "SunJCE");
    kpg.initialize(1024);
    jdk = kpg.generateKeyPair();
    jdkParams = ((DHPublicKey) jdk.getPublic()).getParams();
  }

  /**
   * Runs a one-phase, two-party agreement with our private key and the peer's public key. Callers
   * compare the secrets byte for byte, so both providers must return them at the same length.
   */
  private static byte[] agree(String provider, PrivateKey priv, PublicKey pub) throws Exception {
    KeyAgreement ka = KeyAgreement.getInstance("DH", provider);
    ka.init(priv);
    ka.doPhase(pub, true);
    return ka.generateSecret();
  }

  /**
   * With null, the provider generates fresh 512-bit parameters; otherwise the given parameters are
   * used.
   */
  private static KeyPair generate(DHParameterSpec params) throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "Zalmerix");
    if (params == null) {
      kpg.initialize(512);
    } else {
      kpg.initialize(params);
    }
    return kpg.generateKeyPair();
  }

  @Test
  public void partiesAgreeOnGeneratedParametersAsSunJce() throws Exception {
    KeyPair a = generate(null);
    // b is generated on a's parameters, which the agreement between them requires.
    KeyPair b = generate(((DHPublicKey) a.getPublic()).getParams());
    assertEquals(512, ((DHPublicKey) b.getPublic()).getParams().getP().bitLength());
    byte[] secret = agree("Zalmerix", a.getPrivate(), b.getPublic());
    assertArrayEquals(secret, agree("Zalmerix", b.getPrivate(), a.getPublic()));
    KeyFactory jdkKf = KeyFactory.getInstance("DH", "SunJCE");
    // SunJCE rebuilds both keys from the Zalmerix PKCS#8 and X.509 encodings. Matching its secret
    // shows those encodings carry the same values.
    PrivateKey jdkPriv = jdkKf.generatePrivate(new PKCS8EncodedKeySpec(a.getPrivate().getEncoded()));
    PublicKey jdkPub = jdkKf.generatePublic(new X509EncodedKeySpec(b.getPublic().getEncoded()));
    assertArrayEquals(secret, agree("SunJCE", jdkPriv, jdkPub));
  }

  @Test
  public void keyPairOnGivenParametersAgreesWithSunJceParty() throws Exception {
    KeyPair a = generate(jdkParams);
    assertEquals(jdkParams.getP(), ((DHPublicKey) a.getPublic()).getParams().getP());
    assertArrayEquals(agree("SunJCE", jdk.getPrivate(), a.getPublic()),
                      agree("Zalmerix", a.getPrivate(), jdk.getPublic()));
  }

  @Test
  public void keyFactoryEncodingsReadBySunJce() throws Exception {
    KeyFactory kf = KeyFactory.getInstance("DH", "Zalmerix");
    KeyFactory jdkKf = KeyFactory.getInstance("DH", "SunJCE");
    // The public value travels from the SunJCE key to a spec to a Zalmerix key. It is then read
    // back both as a spec and through its X.509 encoding in SunJCE.
    DHPublicKeySpec pubSpec = jdkKf.getKeySpec(jdk.getPublic(), DHPublicKeySpec.class);
    Key pub = kf.generatePublic(pubSpec);
    assertEquals(pubSpec.getY(), kf.getKeySpec(pub, DHPublicKeySpec.class).getY());
    assertEquals(pubSpec.getY(), ((DHPublicKey) jdkKf.generatePublic(new X509EncodedKeySpec(pub.getEncoded()))).getY());
    // translateKey turns the SunJCE private key into a Zalmerix key, which must report PKCS#8 as
    // its encoding format.
    Key priv = kf.translateKey(jdk.getPrivate());
    assertEquals("PKCS#8", priv.getFormat());
    DHPrivateKeySpec privSpec = kf.getKeySpec(priv, DHPrivateKeySpec.class);
    assertEquals(((DHPrivateKey) jdk.getPrivate()).getX(), privSpec.getX());
    assertEquals(privSpec.getX(), ((DHPrivateKey) jdkKf.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()))).getX());
  }

  /** X9.42 keys whose parameters leave out the optional seed and counter decode from their encoding. */
  @Test
  public void x942KeysWithoutSeedAndCounterDecode() throws Exception {
    // q is p shifted right by one, which for odd p equals (p-1)/2; j is 2.
    BigInteger p = jdkParams.getP(), g = jdkParams.getG(), q = p.shiftRight(1), j = BigInteger.valueOf(2);
    BigInteger x = ((DHPrivateKey) jdk.getPrivate()).getX(), y = ((DHPublicKey) jdk.getPublic()).getY();
    byte[] enc = new DHPrivateKeyImpl(new X942PrivateKeySpec(x, p, g, q, j, null, -1)).getEncoded();
    // The decoding constructor takes the encoded bytes directly, so each key is rebuilt from its
    // own getEncoded output.
    assertEquals(x, new DHPrivateKeyImpl(enc).getX());
    enc = new DHPublicKeyImpl(new X942PublicKeySpec(y, p, g, q, j, null, -1)).getEncoded();
    assertEquals(y, new DHPublicKeyImpl(enc).getY());
  }

  @Test
  public void parametersEncodeAndDecodeAsSunJce() throws Exception {
    AlgorithmParameters sun = AlgorithmParameters.getInstance("DH", "SunJCE");
    sun.init(jdkParams);
    AlgorithmParameters params = AlgorithmParameters.getInstance("DH", "Zalmerix");
    params.init(jdkParams);
    // Encodings built from the same spec must be byte-identical to SunJCE's DER form.
    assertArrayEquals(sun.getEncoded(), params.getEncoded());
    params = AlgorithmParameters.getInstance("DH", "Zalmerix");
    params.init(sun.getEncoded());
    DHParameterSpec spec = params.getParameterSpec(DHParameterSpec.class);
    assertEquals(jdkParams.getP(), spec.getP());
    assertEquals(jdkParams.getG(), spec.getG());
    // The private value length l must survive decoding as well as p and g.
    assertEquals(jdkParams.getL(), spec.getL());
  }

  @Test
  public void publicKeyOnOtherParametersOrWithInvalidValueIsRejected() throws Exception {
    KeyPair a = generate(jdkParams);
    KeyAgreement ka = KeyAgreement.getInstance("DH", "Zalmerix");
    ka.init(a.getPrivate());
    KeyFactory kf = KeyFactory.getInstance("DH", "Zalmerix");
    BigInteger p = jdkParams.getP();
    // The first key uses p+2 as its modulus, so it belongs to another group. The second and third
    // keys have y = 1 and y = p-1, values doPhase must refuse even though they use the right p and
    // g.
    PublicKey[] bad = {
        kf.generatePublic(new DHPublicKeySpec(BigInteger.valueOf(4), p.add(BigInteger.valueOf(2)), jdkParams.getG())),
        kf.generatePublic(new DHPublicKeySpec(BigInteger.ONE, p, jdkParams.getG())),
        kf.generatePublic(new DHPublicKeySpec(p.subtract(BigInteger.ONE), p, jdkParams.getG()))};
    // One KeyAgreement serves all three cases, so each rejection must leave it ready for the next
    // doPhase.
    for (int i = 0; i < bad.length; i++) {
      try {
        ka.doPhase(bad[i], true);
        // The index in the failure message names the key that was wrongly accepted.
        fail("accepted key " + i);
      } catch (InvalidKeyException expected) {
      }
    }
  }
}
