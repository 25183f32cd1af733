/*
 * Checks the Zalmerix RSA cipher, signature, key pair and key factory services against SunJCE,
 * SunRsaSign and Bouncy Castle, using one 1024-bit SunRsaSign pair made once for the class. Data
 * encrypted or signed on one side is decrypted or verified on the other, and length limits, bad
 * padding and keys of another algorithm are checked. Some tests bypass the JCA and take
 * CryptoTransform objects from CryptoManager by name, calling init with a number and an argument
 * array, then transform. One test switches the global hash type to NOHASH and restores HASH in a
 * finally block.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.junit.BeforeClass;
import org.junit.Test;

public class RSATest
{
  /**
   * Made once in install and used by the sign and verify helpers and by several tests.
   */
  static KeyPair jdk;
  static final byte[] MSG = "RSA job test message".getBytes();

  @BeforeClass
  public static void install() throws Exception
  {
    if (Security.getProvider("Zalmerix") == null)
      Security.addProvider(new Zalmerix());
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
    g.initialize(1024);
    jdk = g.generateKeyPair();
  }

  /**
   * Each call builds a new Cipher, so no state carries over between operations.
   */
  static byte[] crypt(String alg, String provider, int mode, java.security.Key key, byte[] in)
      throws Exception
  {
    Cipher c = Cipher.getInstance(alg, provider);
    c.init(mode, key);
    return c.doFinal(in);
  }

  @Test
  public void cipherRoundTripsAndInteroperatesWithSunJCE() throws Exception
  {
    // Each row pairs a Zalmerix transformation with SunJCE's name for the same scheme.
    // RSA/ECB/OAEP must therefore behave as OAEP with SHA-1 and MGF1, and RSA/SHA-256/OAEP as OAEP
    // with SHA-256.
    String[][] algs = {{"RSA/ECB/PKCS1Padding", "RSA/ECB/PKCS1Padding"},
        {"RSA/ECB/OAEP", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"},
        {"RSA/SHA-256/OAEP", "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"},
        {"RSA/ECB/NoPadding", "RSA/ECB/NoPadding"}};
    for (int i = 0; i < algs.length; i++)
    {
      byte[] msg = MSG;
      // NoPadding needs a full 128-byte block for the 1024-bit modulus. MSG starts at byte 1, so
      // the zero lead byte keeps the value below the modulus and decryption returns all 128 bytes.
      if (i == 3)
      {
        msg = new byte[128];
        System.arraycopy(MSG, 0, msg, 1, MSG.length);
      }
      byte[] ours = crypt(algs[i][0], "Zalmerix", Cipher.ENCRYPT_MODE, jdk.getPublic(), msg);
      assertArrayEquals(algs[i][0], msg,
          crypt(algs[i][1], "SunJCE", Cipher.DECRYPT_MODE, jdk.getPrivate(), ours));
      assertArrayEquals(algs[i][0], msg,
          crypt(algs[i][0], "Zalmerix", Cipher.DECRYPT_MODE, jdk.getPrivate(), ours));
      // In the reverse direction, SunJCE encrypts and Zalmerix decrypts.
      byte[] theirs = crypt(algs[i][1], "SunJCE", Cipher.ENCRYPT_MODE, jdk.getPublic(), msg);
      assertArrayEquals(algs[i][0], msg,
          crypt(algs[i][0], "Zalmerix", Cipher.DECRYPT_MODE, jdk.getPrivate(), theirs));
    }
  }

  @Test
  public void cipherRejectsTooLongMessages() throws Exception
  {
    // 1024-bit key: PKCS#1 v1.5 takes 128 - 11 bytes, OAEP with SHA-1 128 - 42
    String[] algs = {"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEP"};
    // 117 = 128 − 11, and 86 = 128 − 2·20 − 2, with 20 as SHA-1's hash length.
    int[] max = {117, 86};
    for (int i = 0; i < algs.length; i++)
    {
      Cipher c = Cipher.getInstance(algs[i], "Zalmerix");
      c.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
      // At the limit the ciphertext is one modulus length, 128 bytes.
      assertEquals(algs[i], 128, c.doFinal(new byte[max[i]]).length);
      try
      {
        // One byte over the limit must be refused with IllegalBlockSizeException.
        c.doFinal(new byte[max[i] + 1]);
        fail(algs[i]);
      }
      catch (IllegalBlockSizeException expected)
      {
      }
    }
  }

  /**
   * PKCS#1 v1.5 decoding: SunJCE's private-key block (type 1) opens with the public key, and one whose 0xFF
   * run ends in 05 instead of the zero separator is refused; the decoder takes a block at an offset inside
   * its array and refuses a wrong block type there.
   */
  @Test
  public void pkcs1DecodingChecksTheBlock() throws Exception
  {
    byte[] theirs = crypt("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.ENCRYPT_MODE, jdk.getPrivate(), MSG);
    assertArrayEquals(MSG, crypt("RSA/ECB/PKCS1Padding", "Zalmerix", Cipher.DECRYPT_MODE, jdk.getPublic(), theirs));
    // A hand-built 128-byte block: 00 01, then FF in bytes 2 to 106, then 05 at 107 where the zero
    // separator belongs, then the 20-byte MSG in bytes 108 to 127.
    byte[] em = new byte[128];
    em[1] = 1;
    Arrays.fill(em, 2, 107, (byte) 0xFF);
    em[107] = 5;
    System.arraycopy(MSG, 0, em, 108, MSG.length);
    // Raw private-key RSA over the block yields a ciphertext whose public decryption gives back
    // exactly these bytes.
    byte[] bad = crypt("RSA/ECB/NoPadding", "SunJCE", Cipher.ENCRYPT_MODE, jdk.getPrivate(), em);
    try
    {
      crypt("RSA/ECB/PKCS1Padding", "Zalmerix", Cipher.DECRYPT_MODE, jdk.getPublic(), bad);
      fail("separator 05 taken");
    }
    catch (BadPaddingException expected)
    {
    }

    // 02 || eight non-zero bytes || 00 || MSG at offset 32
    byte[] block = new byte[32 + 10 + MSG.length];
    // Block type 02 sits at offset 32, with eight 0x5A padding bytes at 33 to 40 and the zero
    // separator at 41 left from array creation. MSG starts at 42, and the 32 bytes before offset
    // 32 are never part of the block.
    block[32] = 2;
    Arrays.fill(block, 33, 41, (byte) 0x5A);
    System.arraycopy(MSG, 0, block, 42, MSG.length);
    CryptoTransform dec = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.class, "EME-PKCS1-v1_5-Decode");
    dec.init(5, new Object[] {Boolean.TRUE}, null);
    // transform gets offset 32 and the remaining length, so the decoder must read the block where
    // it starts, not at index 0.
    assertArrayEquals(MSG, dec.transform(block, 32, block.length - 32, true));
    // A type byte of 0 must be refused, and this decoder signals it with IllegalArgumentException
    // rather than BadPaddingException.
    block[32] = 0;
    try
    {
      dec.transform(block, 32, block.length - 32, true);
      fail("block type 0 taken");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  /** An OAEP label (RSA transform, SHA-1, MGF1) against Bouncy Castle's OAEPEncoding both ways. */
  @Test
  public void oaepLabelMatchesBouncyCastle() throws Exception
  {
    RSAPrivateCrtKey priv = (RSAPrivateCrtKey) jdk.getPrivate();
    byte[] label = "label".getBytes();
    // The options give the hash name, the mask generation name and the label bytes, in that order,
    // and the same array serves both encoding and decoding.
    Object[] opts = {"SHA-1", "MGF1", label};
    CryptoTransform rsa = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.class, "RSA");
    // init receives 3, a Zalmerix public key built from the SunRsaSign modulus and exponent, the
    // encoder name and the options. The output is then checked as an OAEP encryption.
    rsa.init(3, new Object[] {new com.zalmerix.ecc.rsa.RSAPublicKey(priv.getModulus(), priv.getPublicExponent()),
        "EME-OAEP-Encode", opts}, new SecureRandom());
    byte[] ct = rsa.transform(MSG, 0, MSG.length, true);
    // Bouncy Castle uses SHA-1 both for the label hash and inside MGF1, matching the options.
    OAEPEncoding bc = new OAEPEncoding(new RSAEngine(), new SHA1Digest(), new SHA1Digest(), label);
    // The true flag marks a private key, given here as modulus and private exponent only, with no
    // CRT values.
    bc.init(false, new RSAKeyParameters(true, priv.getModulus(), priv.getPrivateExponent()));
    assertArrayEquals(MSG, bc.processBlock(ct, 0, ct.length));

    bc.init(true, new RSAKeyParameters(false, priv.getModulus(), priv.getPublicExponent()));
    ct = bc.processBlock(MSG, 0, MSG.length);
    // In the other direction Bouncy Castle encrypts, and the transform, given 4, a private key and
    // the decoder name with the same options, must recover MSG.
    rsa.init(4, new Object[] {new com.zalmerix.ecc.rsa.RSAPrivateKey(priv.getModulus(), priv.getPublicExponent(),
        priv.getPrivateExponent()), "EME-OAEP-Decode", opts}, new SecureRandom());
    assertArrayEquals(MSG, rsa.transform(ct, 0, ct.length, true));
  }

  @Test
  public void keysOfAnotherAlgorithmAreRejected() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
    // A 256-bit SunEC pair supplies keys of the wrong algorithm.
    g.initialize(256);
    KeyPair ec = g.generateKeyPair();
    Signature s = Signature.getInstance("SHA1withRSA", "Zalmerix");
    Cipher c = Cipher.getInstance("RSA", "Zalmerix");
    java.security.Key[] keys = {ec.getPrivate(), ec.getPublic()};
    for (int i = 0; i < keys.length; i++)
    {
      try
      {
        // The cipher must refuse each EC key, private or public, with InvalidKeyException.
        c.init(Cipher.ENCRYPT_MODE, keys[i]);
        fail("cipher took " + keys[i]);
      }
      catch (InvalidKeyException expected)
      {
      }
      try
      {
        // The signature gets the private key for signing and the public key for verifying, so each
        // key is tried where its kind would fit.
        if (i == 0)
          s.initSign(ec.getPrivate());
        else
          s.initVerify(ec.getPublic());
        fail("signature took " + keys[i]);
      }
      catch (InvalidKeyException expected)
      {
      }
    }
  }

  static byte[] sign(String alg, String provider, byte[] msg) throws Exception
  {
    Signature s = Signature.getInstance(alg, provider);
    s.initSign(jdk.getPrivate());
    s.update(msg);
    return s.sign();
  }

  static boolean verify(String alg, String provider, byte[] msg, byte[] sig) throws Exception
  {
    Signature s = Signature.getInstance(alg, provider);
    s.initVerify(jdk.getPublic());
    s.update(msg);
    return s.verify(sig);
  }

  @Test
  public void signaturesInteroperateWithSunRsaSign() throws Exception
  {
    // Agreement in both directions with SunRsaSign shows the same PKCS#1 v1.5 signature encoding
    // for SHA-1, MD5 and MD2.
    String[] algs = {"SHA1withRSA", "MD5withRSA", "MD2withRSA"};
    byte[] tampered = (byte[]) MSG.clone();
    // Flipping the low bit of the first byte gives a message whose verification must fail.
    tampered[0] ^= 1;
    for (int i = 0; i < algs.length; i++)
    {
      byte[] sig = sign(algs[i], "Zalmerix", MSG);
      assertTrue(algs[i], verify(algs[i], "SunRsaSign", MSG, sig));
      assertTrue(algs[i], verify(algs[i], "Zalmerix", MSG, sign(algs[i], "SunRsaSign", MSG)));
      assertTrue(algs[i], verify(algs[i], "Zalmerix", MSG, sig));
      assertFalse(algs[i], verify(algs[i], "Zalmerix", tampered, sig));
    }
  }

  /** The RSAPSS transform (SHA-1, salt 20) with a 1025-bit key against SunRsaSign's RSASSA-PSS. */
  @Test
  public void pssInteroperatesWithSunRsaSign() throws Exception
  {
    // With a 1025-bit modulus, PKCS#1 PSS encodes into 1024 bits, 128 bytes, while the signature
    // takes 129 bytes, so encoder and verifier must handle the extra leading byte.
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
    g.initialize(1025);
    KeyPair kp = g.generateKeyPair();
    RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
    Object[] signArgs = {new com.zalmerix.ecc.rsa.RSAPrivateKey(priv.getModulus(), priv.getPublicExponent(),
        priv.getPrivateExponent()), "SHA-1"};
    Object[] verifyArgs = {new com.zalmerix.ecc.rsa.RSAPublicKey(priv.getModulus(), priv.getPublicExponent()),
        "SHA-1"};
    Signature jdkPss = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
    // SunRsaSign is set to SHA-1, MGF1 with SHA-1, a 20-byte salt and trailer field 1, to match
    // the transform.
    jdkPss.setParameter(new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1));
    CryptoTransform pss = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.class, "RSAPSS");
    // Given 1 and the private-key arguments the transform signs, and the transform call with true
    // returns the signature.
    pss.init(1, signArgs, new SecureRandom());
    byte[] sig = pss.transform(MSG, 0, MSG.length, true);
    jdkPss.initVerify(kp.getPublic());
    jdkPss.update(MSG);
    assertTrue(jdkPss.verify(sig));

    jdkPss.initSign(kp.getPrivate());
    jdkPss.update(MSG);
    sig = jdkPss.sign();
    // Given 2 and the public-key arguments, transform only takes in the message, and verify checks
    // the signature against it.
    pss.init(2, verifyArgs, null);
    pss.transform(MSG, 0, MSG.length, true);
    assertTrue(pss.verify(sig, 0, sig.length));
    pss.init(2, verifyArgs, null);	// the same instance takes a new message after a new init
    pss.transform(MSG, 1, MSG.length - 1, true);
    assertFalse(pss.verify(sig, 0, sig.length));
    Object[] hashArgs = {verifyArgs[0], "SHA-1", null, null, Boolean.FALSE};
    pss.init(2, hashArgs, null);	// after implicit hashing, explicit: the given SHA-1 is the hash
    // The SHA-1 digest of MSG replaces MSG, and the same SunRsaSign signature must still verify.
    byte[] hash = MessageDigest.getInstance("SHA-1").digest(MSG);
    pss.transform(hash, 0, hash.length, true);
    assertTrue(pss.verify(sig, 0, sig.length));
  }

  @Test
  public void rawSignaturesAreTheZeroPaddedDigest() throws Exception
  {
    // Each raw signature name is paired with the digest it is expected to use.
    String[][] algs = {{"RawRSA", "SHA-1"}, {"RawRSAwithMD5", "MD5"}, {"RawRSAwithMD2", "MD2"}};
    RSAPublicKey pub = (RSAPublicKey) jdk.getPublic();
    byte[] tampered = (byte[]) MSG.clone();
    tampered[0] ^= 1;
    for (int i = 0; i < algs.length; i++)
    {
      byte[] sig = sign(algs[i][0], "Zalmerix", MSG);
      // Raising the signature to e mod n undoes the private operation. With no DigestInfo and no
      // padding bytes, the resulting integer equals the digest, since BigInteger drops the leading
      // zero bytes.
      BigInteger m = new BigInteger(1, sig).modPow(pub.getPublicExponent(), pub.getModulus());
      assertEquals(algs[i][0],
          new BigInteger(1, MessageDigest.getInstance(algs[i][1]).digest(MSG)), m);
      assertTrue(algs[i][0], verify(algs[i][0], "Zalmerix", MSG, sig));
      assertFalse(algs[i][0], verify(algs[i][0], "Zalmerix", tampered, sig));
    }
  }

  @Test
  public void noHashModeSignsTheGivenDigest() throws Exception
  {
    // A PKCS#1 signature and a raw one are each made over MSG first, while hashing is on.
    String[] algs = {"SHA1withRSA", "RawRSA"};
    byte[] digest = MessageDigest.getInstance("SHA-1").digest(MSG);
    SystemConfig config = SystemConfig.getConfig();
    for (int i = 0; i < algs.length; i++)
    {
      byte[] sig = sign(algs[i], "Zalmerix", MSG);
      // With NOHASH set globally, signing the SHA-1 digest must give identical bytes, which holds
      // because both schemes are deterministic.
      config.setHashType(SystemConfig.NOHASH);
      try
      {
        assertArrayEquals(algs[i], sig, sign(algs[i], "Zalmerix", digest));
        assertTrue(algs[i], verify(algs[i], "Zalmerix", digest, sig));
      }
      finally
      {
        // HASH is restored even when an assertion fails, so later tests sign with hashing again.
        config.setHashType(SystemConfig.HASH);
      }
    }
  }

  @Test
  public void generatedKeyPairSignsForSunRsaSign() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "Zalmerix");
    try
    {
      // This generator refuses 1024 bits with IllegalArgumentException, yet without initialize it
      // still makes a key, of 2048 bits per the assertion below.
      g.initialize(1024);
      fail();
    }
    catch (IllegalArgumentException expected)
    {
    }
    KeyPair kp = g.generateKeyPair();
    RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
    RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
    assertEquals(2048, pub.getModulus().bitLength());
    // The private key carries its primes, and their product must equal the public modulus.
    assertEquals(pub.getModulus(), priv.getPrimeP().multiply(priv.getPrimeQ()));
    Signature s = Signature.getInstance("SHA1withRSA", "Zalmerix");
    s.initSign(priv);
    s.update(MSG);
    byte[] sig = s.sign();
    Signature v = Signature.getInstance("SHA1withRSA", "SunRsaSign");
    v.initVerify(pub);
    v.update(MSG);
    assertTrue(v.verify(sig));
  }

  @Test
  public void keyFactoryConvertsEncodingsAndSpecsBothWays() throws Exception
  {
    KeyFactory ours = KeyFactory.getInstance("RSA", "Zalmerix");
    KeyFactory sun = KeyFactory.getInstance("RSA", "SunRsaSign");
    RSAPrivateCrtKey jdkPriv = (RSAPrivateCrtKey) jdk.getPrivate();
    RSAPublicKey jdkPub = (RSAPublicKey) jdk.getPublic();
    // SunRsaSign's own specs for the shared pair serve both as input and as expected values.
    RSAPrivateCrtKeySpec privSpec = (RSAPrivateCrtKeySpec) sun.getKeySpec(jdkPriv,
        RSAPrivateCrtKeySpec.class);
    RSAPublicKeySpec pubSpec = (RSAPublicKeySpec) sun.getKeySpec(jdkPub, RSAPublicKeySpec.class);
    // Each key is built twice, once from a spec and once from the SunRsaSign encoding, and both
    // versions must pass the same checks in the loop.
    java.security.Key[] privs = {ours.generatePrivate(privSpec),
        ours.generatePrivate(new PKCS8EncodedKeySpec(jdkPriv.getEncoded()))};
    java.security.Key[] pubs = {ours.generatePublic(pubSpec),
        ours.generatePublic(new X509EncodedKeySpec(jdkPub.getEncoded()))};
    for (int i = 0; i < 2; i++)
    {
      assertEquals("PKCS#8", privs[i].getFormat());
      // The encodings of the Zalmerix keys must decode in SunRsaSign to keys equal to the
      // originals.
      assertEquals(jdkPriv, sun.generatePrivate(new PKCS8EncodedKeySpec(privs[i].getEncoded())));
      assertEquals(jdkPub, sun.generatePublic(new X509EncodedKeySpec(pubs[i].getEncoded())));
      RSAPrivateCrtKeySpec ps = (RSAPrivateCrtKeySpec) ours.getKeySpec(privs[i],
          RSAPrivateCrtKeySpec.class);
      // Getting q and the CRT coefficient back shows the key keeps its CRT values, not just
      // modulus and exponents.
      assertEquals(privSpec.getPrimeQ(), ps.getPrimeQ());
      assertEquals(privSpec.getCrtCoefficient(), ps.getCrtCoefficient());
      assertEquals(jdkPub.getModulus(),
          ((RSAPublicKeySpec) ours.getKeySpec(pubs[i], RSAPublicKeySpec.class)).getModulus());
      // The PKCS#8 and X.509 specs from getKeySpec must match SunRsaSign's bytes exactly, not
      // merely decode to the same key.
      assertArrayEquals(jdkPriv.getEncoded(), ((PKCS8EncodedKeySpec) ours.getKeySpec(privs[i],
          PKCS8EncodedKeySpec.class)).getEncoded());
      assertArrayEquals(jdkPub.getEncoded(), ((X509EncodedKeySpec) ours.getKeySpec(pubs[i],
          X509EncodedKeySpec.class)).getEncoded());
    }
  }

  @Test
  public void keyFactoryRejectsKeysOfAnotherAlgorithm() throws Exception
  {
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
    g.initialize(256);
    KeyPair ec = g.generateKeyPair();
    KeyFactory ours = KeyFactory.getInstance("RSA", "Zalmerix");
    try
    {
      // An EC SubjectPublicKeyInfo given to the RSA factory must fail with
      // InvalidKeySpecException, and so must the EC PKCS#8 below.
      ours.generatePublic(new X509EncodedKeySpec(ec.getPublic().getEncoded()));
      fail();
    }
    catch (InvalidKeySpecException expected)
    {
    }
    try
    {
      ours.generatePrivate(new PKCS8EncodedKeySpec(ec.getPrivate().getEncoded()));
      fail();
    }
    catch (InvalidKeySpecException expected)
    {
    }
    try
    {
      // translateKey refuses a key of another algorithm with InvalidKeyException.
      ours.translateKey(ec.getPublic());
      fail();
    }
    catch (InvalidKeyException expected)
    {
    }
  }
}
