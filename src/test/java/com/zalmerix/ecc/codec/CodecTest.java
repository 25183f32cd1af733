/*
 * Tests CryptoCodec instances obtained by kind name under the ASN.1 or raw configuration. Decoding
 * (mode 2) returns an Object array whose elements from index 1 hold the decoded fields. Encoding
 * (mode 1) takes such fields as init parameters and returns the bytes at index 1. The tests feed
 * decoded output back into an encoder and compare the result with the original DER from the JDK or
 * Bouncy Castle. The run helper creates, initializes and runs a new codec on each call, so no
 * codec state carries between steps.
 */
package com.zalmerix.ecc.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmerix.ecc.asn1.ECParametersChoice;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.Test;

/**
 * The codecs as the key, parameter and signature classes use them, checked against encodings of
 * the JDK's providers and of Bouncy Castle's X9 ASN.1 classes.
 */
public class CodecTest {
  private static final String P256 = "1.2.840.10045.3.1.7";

  /**
   * A new codec on each call: params go to init and the input bytes to codecToObject, and the
   * whole result array comes back for the caller to index.
   */
  private static Object[] run(String kind, int mode, Object[] params, byte[] in) {
    CryptoCodec c = CryptoCodec.getInstance(kind, SystemConfig.ASN1);
    c.init(mode, params);
    return c.codecToObject(in, true);
  }

  /**
   * Copies the elements from index from to the end, which is the form the encoder takes as its
   * init parameters.
   */
  private static Object[] tail(Object[] r, int from) {
    Object[] t = new Object[r.length - from];
    System.arraycopy(r, from, t, 0, t.length);
    return t;
  }

  @Test
  public void explicitCurveParametersRoundTrip() throws Exception {
    // One prime-field curve and two binary-field curves; the element at index 2 must be 1 for the
    // first and 2 for the other two.
    String[] curves = {"secp256r1", "sect163k1", "sect233k1"};
    for (int i = 0; i < curves.length; i++) {
      byte[] der = org.bouncycastle.asn1.sec.SECNamedCurves.getByName(curves[i]).getEncoded();
      Object[] r = run("ECParams", 2, null, der);
      assertEquals("ECParameters", r[1]);
      assertEquals(new Integer(i == 0 ? 1 : 2), r[2]);
      // The elements from index 2 on, the field-kind value included, go back to the encoder with
      // no input bytes, and its output must equal Bouncy Castle's explicit encoding.
      assertArrayEquals(der, (byte[]) run("ECParams", 1, tail(r, 2), null)[1]);
    }
    // A bare named-curve encoding decodes to the OID itself at index 1 instead of the explicit
    // ECParameters form.
    Object[] named = run("ECParams", 2, null, new byte[] {6, 3, 0x2b, (byte) 0x81, 4});
    assertEquals("1.3.132", named[1].toString());
  }

  @Test
  public void ecKeysThroughCodecsAgainstSunEC() throws Exception {
    // The keys come from SunEC so that SunEC can also parse the encoder's output at the end.
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
    g.initialize(256);
    KeyPair kp = g.generateKeyPair();
    byte[] x509 = kp.getPublic().getEncoded();
    Object[] pub = run("ECPublicKey", 2, null, x509);
    assertEquals(P256, pub[1].toString());
    // The encoder needs only the curve OID and the raw key bits from index 2 to rebuild the full
    // X.509 encoding.
    assertArrayEquals(x509, (byte[]) run("ECPublicKey", 1, new Object[] {P256},
        (byte[]) pub[2])[1]);

    BigInteger s = ((ECPrivateKey) kp.getPrivate()).getS();
    Object[] priv = run("ECPrivateKey", 2, null, kp.getPrivate().getEncoded());
    assertEquals(P256, ((ECParametersChoice) priv[1]).getNamedCurve().toString());
    // Index 2 holds the private value as big-endian bytes, read with signum 1 so it compares as an
    // unsigned integer with getS.
    assertEquals(s, new BigInteger(1, (byte[]) priv[2]));
    // SunEC's KeyFactory then parses the PKCS#8 that the encoder wrote, and it must recover the
    // same private value.
    byte[] p8 = (byte[]) run("ECPrivateKey", 1, new Object[] {P256}, (byte[]) priv[2])[1];
    ECPrivateKey back = (ECPrivateKey) KeyFactory.getInstance("EC", "SunEC")
        .generatePrivate(new PKCS8EncodedKeySpec(p8));
    assertEquals(s, back.getS());
  }

  @Test
  public void signatureCodecsAgainstJdkVerifiers() throws Exception {
    String[][] cases = {{"EC", "SHA256withECDSA", "ECDSA"}, {"DSA", "SHA1withDSA", "DSA"}};
    byte[] msg = "codec".getBytes("ASCII");
    for (int i = 0; i < cases.length; i++) {
      KeyPairGenerator g = KeyPairGenerator.getInstance(cases[i][0]);
      g.initialize(i == 0 ? 256 : 1024);
      KeyPair kp = g.generateKeyPair();
      // The P1363 variant returns r followed by s as equal-length halves; the ECDSA and DSA codecs
      // encode this raw form into the DER that the plain JDK verifier must accept.
      Signature sig = Signature.getInstance(cases[i][1] + "inP1363Format");
      sig.initSign(kp.getPrivate());
      sig.update(msg);
      byte[] raw = sig.sign();
      byte[] der = (byte[]) run(cases[i][2], 1, null, raw)[1];
      Signature v = Signature.getInstance(cases[i][1]);
      v.initVerify(kp.getPublic());
      v.update(msg);
      assertTrue(v.verify(der));
      Object[] rs = run(cases[i][2], 2, null, der);
      // The first half of the raw signature is r. The decoded DER must return it at index 1, and
      // the two are compared as unsigned integers because the DER INTEGER can differ in length
      // from the fixed-size half.
      byte[] r = new byte[raw.length / 2];
      System.arraycopy(raw, 0, r, 0, r.length);
      assertEquals(new BigInteger(1, r), new BigInteger(1, (byte[]) rs[1]));
    }
  }

  @Test
  public void rawCodecReportsTheGivenCurve() {
    // The raw configuration does not parse the point, so three arbitrary bytes decode and the
    // curve comes back as the one given to init.
    CryptoCodec c = CryptoCodec.getInstance("ECPublicKey", SystemConfig.RAW);
    c.init(2, new Object[] {P256});
    Object[] r = c.codecToObject(new byte[] {4, 1, 2}, true);
    assertEquals(P256, r[1]);
    assertEquals("ECPublicKey", c.getType());
  }

  @Test
  public void malformedEncodingsAreRejected() {
    String[] kinds = {"ECParams", "ECPublicKey", "ECPrivateKey"};
    for (int i = 0; i < kinds.length; i++) {
      try {
        // The SEQUENCE declares more content bytes than follow it, and each of the three kinds
        // must throw IllegalArgumentException for this input.
        run(kinds[i], 2, null, new byte[] {0x30, 0x05, 0x06, 0x01});
        fail(kinds[i]);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
