/*
 * Round-trip tests for the DER structure classes. Each test takes an encoding made by a JDK
 * provider or by Bouncy Castle's ASN.1 classes and decodes it into the project's structures. It
 * checks a few decoded fields against the source values, then rebuilds the structure from those
 * fields and requires the re-encoding to equal the original bytes exactly. Key material comes from
 * fresh JDK key pairs through the pair helper, so the values differ on every run. The last test
 * feeds short or mis-tagged DER to RSAPublicKeyStructure and requires each input to throw
 * ASN1ParsingException.
 */
package com.zalmerix.ecc.asn1der;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmerix.ecc.asn1.ECParametersChoice;
import com.zalmerix.ecc.asn1.ECPrivateKeyInfo;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1Null;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.params.cipher.PBES2Parameters;
import com.zalmerix.ecc.asn1der.pkcs.pkcs5.PBEParameter;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmOctets;
import com.zalmerix.ecc.asn1der.pkix.DomainParameters;
import com.zalmerix.ecc.asn1der.structures.IntegerPairOptional;
import com.zalmerix.ecc.asn1der.structures.IntegerTriple;
import com.zalmerix.ecc.asn1der.structures.Pkcs1PrivateKey;
import com.zalmerix.ecc.asn1der.structures.RSAPublicKeyStructure;
import com.zalmerix.ecc.jcae.RC2CBCParameter;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import org.junit.Test;

/**
 * Decodes DER made by the JDK's providers (and Bouncy Castle's ASN.1 for X9.42) and checks that
 * re-encoding gives the same bytes.
 */
public class StructuresTest {

  /**
   * Generates a fresh key pair from the default JDK provider for the algorithm, with bits passed
   * to initialize as the key size, so the encodings under test change on every run.
   */
  private static KeyPair pair(String alg, int bits) throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
    g.initialize(bits);
    return g.generateKeyPair();
  }

  @Test
  public void rsaKeysRoundTrip() throws Exception {
    // A 1024-bit key is enough here, since only the JDK's PKCS#8 and X.509 encodings of a CRT key
    // are needed.
    KeyPair kp = pair("RSA", 1024);
    RSAPrivateCrtKey k = (RSAPrivateCrtKey) kp.getPrivate();
    PrivateKeyInfo info = new PrivateKeyInfo();
    // getEncoded gives the PKCS#8 PrivateKeyInfo, whose private key octets hold the PKCS#1 RSA key
    // structure decoded next.
    info.decode(k.getEncoded());
    assertEquals("RSA", info.getAlgorithm().getAlgorithmName());
    Pkcs1PrivateKey p1 = new Pkcs1PrivateKey();
    p1.decode(info.getPrivateKey());
    // Only the second prime and the CRT coefficient are compared field by field; the byte
    // comparison below covers the other six values.
    assertEquals(k.getPrimeQ(), p1.getPrime2());
    assertEquals(k.getCrtCoefficient(), p1.getCoefficient());
    // Built from the eight decoded values in PKCS#1 order, so the comparison checks the
    // constructor's argument order as well as the encoder.
    Pkcs1PrivateKey again = new Pkcs1PrivateKey(p1.getModulus(), p1.getPublicExponent(),
        p1.getPrivateExponent(), p1.getPrime1(), p1.getPrime2(), p1.getExponent1(),
        p1.getExponent2(), p1.getCoefficient());
    // The AlgorithmIdentifier gets only the OID, so the byte equality holds only if that
    // constructor writes the parameters field exactly as the JDK's encoding has it.
    assertArrayEquals(k.getEncoded(), new PrivateKeyInfo(new AlgorithmIdentifier(
        new ASN1ObjectIdentifier("1.2.840.113549.1.1.1")), again.encode()).encode());

    AlgorithmOctets spki = new AlgorithmOctets();
    // The X.509 SubjectPublicKeyInfo splits into the algorithm and the key bits, whose content is
    // the RSA public key SEQUENCE decoded next.
    spki.decode(kp.getPublic().getEncoded());
    RSAPublicKeyStructure pub = new RSAPublicKeyStructure();
    pub.decode(spki.getData());
    assertEquals(k.getModulus(), pub.getModulus());
    assertArrayEquals(kp.getPublic().getEncoded(), new AlgorithmOctets(new AlgorithmIdentifier(
        new ASN1ObjectIdentifier("1.2.840.113549.1.1.1")),
        new RSAPublicKeyStructure(pub.getModulus(), pub.getPublicExponent()).encode()).encode());
  }

  @Test
  public void dsaPublicKeyRoundTrip() throws Exception {
    // For DSA the domain parameters travel in the AlgorithmIdentifier as an IntegerTriple, and the
    // key bits hold only y as a DER INTEGER.
    DSAPublicKey k = (DSAPublicKey) pair("DSA", 1024).getPublic();
    AlgorithmOctets spki = new AlgorithmOctets();
    spki.decode(k.getEncoded());
    IntegerTriple pqg = (IntegerTriple) spki.getAlgorithm().getParameters();
    // The triple's second element must be q.
    assertEquals(k.getParams().getQ(), pqg.getSecond());
    ASN1Integer y = new ASN1Integer();
    y.decode(spki.getData());
    assertEquals(k.getY(), y.getValue());
    // This AlgorithmIdentifier constructor takes the OID as a string plus a parameters object.
    assertArrayEquals(k.getEncoded(), new AlgorithmOctets(new AlgorithmIdentifier(
        "1.2.840.10040.4.1", new IntegerTriple(pqg.getFirst(), pqg.getSecond(), pqg.getThird())),
        new ASN1Integer(k.getY()).encode()).encode());
  }

  /** A DSA public key whose parameters are left out (inherited), as Bouncy Castle writes it. */
  @Test
  public void dsaPublicKeyWithoutParameters() throws Exception {
    // The AlgorithmIdentifier here has no parameters field at all, and the decoder must report
    // that absence as an ASN1Null instance.
    byte[] der = new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(
        new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
            new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.840.10040.4.1")),
        new org.bouncycastle.asn1.ASN1Integer(12345)).getEncoded();
    AlgorithmOctets spki = new AlgorithmOctets();
    spki.decode(der);
    assertTrue(spki.getAlgorithm().getParameters() instanceof ASN1Null);
    ASN1Integer y = new ASN1Integer();
    y.decode(spki.getData());
    // The key bits carry the INTEGER written above, so y decodes back to 12345.
    assertEquals(BigInteger.valueOf(12345), y.getValue());
  }

  @Test
  public void ecKeysRoundTrip() throws Exception {
    // For a 256-bit EC key the parameters decode as an ECParametersChoice holding a curve name,
    // which must be the OID asserted below.
    KeyPair kp = pair("EC", 256);
    AlgorithmOctets spki = new AlgorithmOctets();
    spki.decode(kp.getPublic().getEncoded());
    ECParametersChoice c = (ECParametersChoice) spki.getAlgorithm().getParameters();
    assertEquals("1.2.840.10045.3.1.7", c.getNamedCurve().toString());
    // Rebuilt from the curve name as a string, with the original key bits passed through
    // unchanged; the point itself is never parsed.
    assertArrayEquals(kp.getPublic().getEncoded(), new AlgorithmOctets(new AlgorithmIdentifier(
        "1.2.840.10045.2.1", new ECParametersChoice("1.2.840.10045.3.1.7")), spki.getData())
        .encode());

    byte[] p8 = kp.getPrivate().getEncoded();
    PrivateKeyInfo info = new PrivateKeyInfo();
    info.decode(p8);
    ECPrivateKeyInfo ec = new ECPrivateKeyInfo();
    // The assertion needs the inner EC private key to have no optional parameters, which the
    // decoder returns as null, because the curve already sits in the outer AlgorithmIdentifier.
    ec.decode(info.getPrivateKey());
    assertNull(ec.getParameters());
    // Version 1 and the private octets, with both optional fields null; the byte comparison below
    // passes only if the JDK's encoding also leaves both out.
    ECPrivateKeyInfo again =
        new ECPrivateKeyInfo(1, ec.getPrivateKey().getOctets(), null, null);
    assertArrayEquals(p8, new PrivateKeyInfo(new AlgorithmIdentifier("1.2.840.10045.2.1",
        new ECParametersChoice("1.2.840.10045.3.1.7")), again.encode()).encode());
  }

  @Test
  public void jdkAlgorithmParametersRoundTrip() throws Exception {
    // The JDK encodes DH parameters as p, g and the optional private-value length, which
    // IntegerPairOptional decodes, with the length as its third value.
    AlgorithmParameters ap = AlgorithmParameters.getInstance("DH");
    // p is 2^127 - 1: 1 shifted left 127 places, minus 1.
    BigInteger p = BigInteger.ONE.shiftLeft(127).subtract(BigInteger.ONE);
    ap.init(new DHParameterSpec(p, BigInteger.valueOf(3), 100));
    IntegerPairOptional dh = new IntegerPairOptional();
    dh.decode(ap.getEncoded());
    assertEquals(100, dh.getThird());
    assertArrayEquals(ap.getEncoded(), new IntegerPairOptional(p, dh.getSecond(), 100).encode());

    // PBE parameters are a salt and an iteration count; the same 8-byte salt is reused by the
    // later cases.
    ap = AlgorithmParameters.getInstance("PBEWithMD5AndDES");
    byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
    ap.init(new PBEParameterSpec(salt, 2048));
    PBEParameter pbe = new PBEParameter();
    pbe.decode(ap.getEncoded());
    assertEquals(2048, pbe.getIterationCount());
    assertArrayEquals(ap.getEncoded(), new PBEParameter(salt, 2048).encode());

    // PBES2 parameters nest a key derivation scheme and an encryption scheme carrying the 16-byte
    // zero IV; only the re-encoding is compared, with no field checks.
    ap = AlgorithmParameters.getInstance("PBEWithHmacSHA256AndAES_128");
    ap.init(new PBEParameterSpec(salt, 1000, new IvParameterSpec(new byte[16])));
    PBES2Parameters pbes2 = new PBES2Parameters();
    pbes2.decode(ap.getEncoded());
    assertArrayEquals(ap.getEncoded(), pbes2.encode());

    // Each size is encoded and decoded in turn; 300 lies above the 0 to 255 range of RC2's version
    // mapping table, so RC2CBCParameter must handle sizes both inside and outside that table.
    int[] bits = {40, 64, 128, 56, 300};
    for (int i = 0; i < bits.length; i++) {
      ap = AlgorithmParameters.getInstance("RC2");
      // The salt array also serves as the 8-byte IV here.
      ap.init(new RC2ParameterSpec(bits[i], salt));
      RC2CBCParameter rc2 = new RC2CBCParameter();
      rc2.decode(ap.getEncoded());
      assertEquals(bits[i], rc2.getSize());
      assertArrayEquals(ap.getEncoded(), new RC2CBCParameter(bits[i], salt).encode());
    }
  }

  @Test
  public void x942DomainParametersWithAndWithoutOptionals() throws Exception {
    // Small values that keep the encoding short. With p = 23 and q = 11, (p - 1) / q = 22 / 11 =
    // 2, which matches the subgroup factor passed below.
    BigInteger p = BigInteger.valueOf(23), g = BigInteger.valueOf(5), q = BigInteger.valueOf(11);
    // Bouncy Castle's X9.42 DomainParameters takes p, g, q in that order, then the subgroup factor
    // and the validation parameters (seed and counter), so every optional field is present.
    byte[] full = new org.bouncycastle.asn1.x9.DomainParameters(p, g, q, BigInteger.valueOf(2),
        new org.bouncycastle.asn1.x9.ValidationParams(new byte[] {9, 8, 7}, 42)).getEncoded();
    DomainParameters d = new DomainParameters();
    d.decode(full);
    assertEquals(BigInteger.valueOf(2), d.getSubgroupFactor());
    assertEquals(42, d.getValidationParms().getCounter());
    assertArrayEquals(full, d.encode());

    // With both optional values null, the fields are left out, and the decoder must return null
    // for each or the re-encoding would not match.
    byte[] bare =
        new org.bouncycastle.asn1.x9.DomainParameters(p, g, q, null, null).getEncoded();
    d = new DomainParameters();
    d.decode(bare);
    assertNull(d.getSubgroupFactor());
    assertNull(d.getValidationParms());
    assertArrayEquals(bare, d.encode());
  }

  @Test
  public void malformedInputIsRejected() {
    // Each array is invalid in a different way, and all four must surface as ASN1ParsingException
    // rather than another exception or a partial result.
    byte[][] bad = {
      {0x30, 0x06, 0x02, 0x01, 0x01},             // length past the end
      {0x31, 0x06, 0x02, 0x01, 0x01, 0x02, 0x01, 0x02}, // SET where SEQUENCE is expected
      {0x30, (byte) 0x80, 0x02, 0x01, 0x01, 0x00, 0x00}, // indefinite length
      {0x30, 0x03, 0x02, 0x01, 0x01},             // second INTEGER missing
    };
    // The loop moves past each expected exception; the fail message carries the index of any input
    // that was accepted.
    for (int i = 0; i < bad.length; i++) {
      try {
        new RSAPublicKeyStructure().decode(bad[i]);
        fail("accepted case " + i);
      } catch (ASN1ParsingException expected) {
      }
    }
  }
}
