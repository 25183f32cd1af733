/*
 * Tests the provider's symmetric ciphers through javax.crypto. Block ciphers are run in every
 * listed mode, with and without PKCS5Padding, and checked against SunJCE or by round trip.
 * Separate tests cover DESX and RC5 known answers, RC4, GCM and CCM* (AEAD), parameter encodings,
 * AES key wrap, key generators and factories, and error cases. Nearly every encryption goes
 * through run, which splits input across update and doFinal, so each cipher's internal buffering
 * is exercised too. Inputs come from bytes, a deterministic pattern, so the failures are
 * repeatable.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.spec.AESParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;
import javax.security.spec.DESXKeySpec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalmerix.ecc.asn1der.asn1.ASN1ByteDecoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.GCMParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;

public class SymmetricCipherTest
{
  /**
   * Mode names for the first test; each is also passed unchanged to SunJCE, so every entry must be
   * a name both providers accept.
   */
  static final String[] MODES = {"ECB", "CBC", "CFB", "OFB", "CFB64", "OFB64", "CTR"};

  @BeforeClass
  public static void install()
  {
    if (Security.getProvider("Zalmerix") == null)
      Security.addProvider(new Zalmerix());
  }

  /**
   * Byte i is start + 7*i truncated to 8 bits: bytes(3, 100) gives 100, 107, 114, and bytes(40, 1)
   * has 260, which wraps to 4, at index 37.
   */
  static byte[] bytes(int n, int start)
  {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++)
      b[i] = (byte) (start + 7 * i);
    return b;
  }

  /**
   * The first five bytes go through update and the rest through doFinal, so inputs must be at
   * least five bytes long. update may return null when it has nothing to emit yet, which the
   * length and copy below allow for.
   */
  static byte[] run(Cipher c, int mode, Key k, AlgorithmParameterSpec p, byte[] in) throws GeneralSecurityException
  {
    c.init(mode, k, p);
    byte[] head = c.update(in, 0, 5);
    byte[] tail = c.doFinal(in, 5, in.length - 5);
    byte[] out = new byte[(head == null ? 0 : head.length) + tail.length];
    if (head != null)
      System.arraycopy(head, 0, out, 0, head.length);
    // The tail is placed at the end of out, which is correct whether or not head contributed
    // bytes.
    System.arraycopy(tail, 0, out, out.length - tail.length, tail.length);
    return out;
  }

  /**
   * Every cipher in every mode, with and without PKCS5Padding: the ciphertext equals SunJCE's
   * over the PKCS#5-padded text (DESX and RC5, which SunJCE lacks, decrypt back), and decrypts.
   */
  @Test
  public void everyCipherEveryModeEveryPadding() throws Exception
  {
    // Each row is an algorithm name and its key length in bytes.
    String[][] ciphers = {{"AES", "16"}, {"AES", "32"}, {"DES", "8"}, {"DESede", "24"}, {"RC2", "16"},
      {"DESX", "24"}, {"RC5", "16"}};
    for (int i = 0; i < ciphers.length; i++)
    {
      String alg = ciphers[i][0];
      SecretKey key = new SecretKeySpec(bytes(Integer.parseInt(ciphers[i][1]), 1), alg);
      int bs = alg.equals("AES") ? 16 : 8;
      for (int m = 0; m < MODES.length; m++)
      {
        String mode = MODES[m];
        byte[] iv = bytes(bs, 100);
        // ECB takes no IV; AES in CTR gets the provider's AESParameterSpec, every other case an
        // IvParameterSpec over the same iv bytes.
        AlgorithmParameterSpec p = mode.equals("ECB") ? null
            : alg.equals("AES") && mode.equals("CTR") ? new AESParameterSpec(iv) : new IvParameterSpec(iv);
        for (int pad = 0; pad < 2; pad++)
        {
          String t = alg + "/" + mode + (pad == 0 ? "/NoPadding" : "/PKCS5Padding");
          // Unpadded text is four whole blocks. Padded text is three blocks less three bytes, so
          // padding adds three bytes: for AES, 45 bytes become 48.
          byte[] plain = bytes(pad == 0 ? 4 * bs : 3 * bs - 3, 50);
          Cipher z = Cipher.getInstance(t, "Zalmerix");
          byte[] ct = run(z, Cipher.ENCRYPT_MODE, key, p, plain);
          assertArrayEquals(t, plain, run(z, Cipher.DECRYPT_MODE, key, p, ct));
          if (alg.equals("DESX") || alg.equals("RC5"))
            continue;
          // The reference text is the plaintext padded to the ciphertext's length, each added byte
          // holding the count added (three bytes of 3 for 45 to 48). Under NoPadding the lengths
          // match and nothing is added.
          byte[] padded = new byte[ct.length];
          System.arraycopy(plain, 0, padded, 0, plain.length);
          for (int j = plain.length; j < padded.length; j++)
            padded[j] = (byte) (padded.length - plain.length);
          Cipher sun = Cipher.getInstance(alg + "/" + mode + "/NoPadding", "SunJCE");
          // SunJCE always gets a plain IvParameterSpec, so for AES/CTR the assertion requires
          // AESParameterSpec(iv) to start the counter where SunJCE does.
          sun.init(Cipher.ENCRYPT_MODE, key, mode.equals("ECB") ? null : new IvParameterSpec(iv));
          assertArrayEquals(t, sun.doFinal(padded), ct);
        }
      }
    }
  }

  /** DESX by its definition C = K2 xor DES_K(P xor K1); RC5-32/12/16 on Rivest's vectors. */
  @Test
  public void desxAndRc5Vectors() throws Exception
  {
    // As the check below applies it, key bytes 0-7 are the DES key, 8-15 are XORed into the input
    // and 16-23 into the output. i % 8 repeats each 8-byte whitening value over both blocks.
    byte[] k = bytes(24, 3), p = bytes(16, 9);
    Cipher desx = Cipher.getInstance("DESX/ECB/NoPadding", "Zalmerix");
    desx.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESX"));
    byte[] ct = desx.doFinal(p);
    Cipher des = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
    des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 8, "DES"));
    byte[] x = new byte[16];
    for (int i = 0; i < 16; i++)
      x[i] = (byte) (p[i] ^ k[8 + i % 8]);
    x = des.doFinal(x);
    for (int i = 0; i < 16; i++)
      assertEquals((byte) (x[i] ^ k[16 + i % 8]), ct[i]);

    // Each row holds a key, a plaintext and the expected ciphertext in hex; the second row's
    // plaintext is the first row's ciphertext.
    String[][] v = {{"00000000000000000000000000000000", "0000000000000000", "21a5dbee154b8f6d"},
      {"915f4619be41b2516355a50110a9ce91", "21a5dbee154b8f6d", "f7c013ac5b2b8952"}};
    Cipher rc5 = Cipher.getInstance("RC5/ECB/NoPadding", "Zalmerix");
    for (int i = 0; i < v.length; i++)
    {
      // RC5ParameterSpec takes version, rounds and word size in bits, here 16, 12 and 32.
      rc5.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decode(v[i][0]), "RC5"), new RC5ParameterSpec(16, 12, 32));
      assertEquals(v[i][2], Hex.toHexString(rc5.doFinal(Hex.decode(v[i][1]))));
    }
  }

  /** RC4 under both names against SunJCE's ARCFOUR. */
  @Test
  public void rc4AgainstSunJCE() throws Exception
  {
    SecretKey key = new SecretKeySpec(bytes(16, 5), "RC4");
    Cipher sun = Cipher.getInstance("ARCFOUR", "SunJCE");
    sun.init(Cipher.ENCRYPT_MODE, key);
    byte[] plain = bytes(37, 1), ct = sun.doFinal(plain);
    String[] names = {"RC4", "ARC4"};
    for (int i = 0; i < names.length; i++)
    {
      Cipher z = Cipher.getInstance(names[i], "Zalmerix");
      // The same Cipher is re-initialised for decryption; the stream restarts from the key, so the
      // keystream is applied again from its start.
      assertArrayEquals(ct, run(z, Cipher.ENCRYPT_MODE, key, null, plain));
      assertArrayEquals(plain, run(z, Cipher.DECRYPT_MODE, key, null, ct));
    }
  }

  /** AES-GCM decrypted by SunJCE; AES-CCM* against Bouncy Castle's CCM (M = 8, with data; M = 0 in chunks). */
  @Test
  public void aesGcmAndCcmStar() throws Exception
  {
    SecretKey key = new SecretKeySpec(bytes(16, 2), "AES");
    byte[] iv = bytes(12, 4), aad = bytes(20, 6), plain = bytes(45, 8);
    Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding", "Zalmerix");
    // The provider's GCMParameterSpec takes the IV, the AAD and a tag length of 16 bytes. SunJCE's
    // spec below takes the tag length in bits (128) and gets its AAD through updateAAD.
    byte[] ct = run(gcm, Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(iv, aad, 16), plain);
    assertArrayEquals(iv, gcm.getIV());
    Cipher sun = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
    sun.init(Cipher.DECRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(128, iv));
    sun.updateAAD(aad);
    assertArrayEquals(plain, sun.doFinal(ct));
    assertArrayEquals(plain, run(gcm, Cipher.DECRYPT_MODE, key, new GCMParameterSpec(iv, aad, 16), ct));
    // ct is reused for CCM* below, and the parameter loop at the end needs both ciphertexts.
    byte[] gcmCt = ct;

    byte[] nonce = bytes(13, 9);
    Cipher ccm = Cipher.getInstance("AES/CCMSTAR/NoPadding", "Zalmerix");
    ct = run(ccm, Cipher.ENCRYPT_MODE, key, new CCMSTARParameterSpec(nonce, aad, 8), plain);
    CCMBlockCipher bc = new CCMBlockCipher(new AESEngine());
    // Bouncy Castle takes the MAC size in bits: 64 matches the M of 8 bytes given to
    // CCMSTARParameterSpec.
    bc.init(true, new AEADParameters(new KeyParameter(key.getEncoded()), 64, nonce, aad));
    byte[] ref = new byte[bc.getOutputSize(plain.length)];
    // processBytes returns how many bytes it wrote, so doFinal appends its output, including the
    // tag, right after them.
    bc.doFinal(ref, bc.processBytes(plain, 0, plain.length, ref, 0));
    assertArrayEquals(ref, ct);
    assertArrayEquals(plain, run(ccm, Cipher.DECRYPT_MODE, key, new CCMSTARParameterSpec(nonce, aad, 8), ct));
    // M = 0 is the same keystream without a MAC: a block-aligned non-final chunk of a longer array decrypts
    CryptoTransform t = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "CCMSTAR");
    // This transform is built directly from an array holding the block cipher name, the nonce, a
    // null slot, the raw key and a tag length of 0.
    t.init(4, new Object[] {"AES", nonce, null, key.getEncoded(), new Integer(0)}, null);
    byte[] out = new byte[plain.length];
    // ref holds 45 encrypted bytes followed by an 8-byte tag. Only the 45 bytes are fed in: one
    // 16-byte block with final false, then the remaining 29 with final true. The tag is never
    // read.
    t.transform(ref, 0, 16, out, 0, false);
    t.transform(ref, 16, plain.length - 16, out, 16, true);
    assertArrayEquals(plain, out);

    // both modes' parameters survive their encoding and drive the decryption
    Cipher[] c = {gcm, ccm};
    for (int i = 0; i < 2; i++)
    {
      // Each cipher's current parameters are encoded, read back by the provider's
      // AlgorithmParameters and turned into a spec. That spec must reproduce the exact ciphertext
      // and tag, so the encoding has to keep the IV or nonce, the AAD and the tag length.
      AlgorithmParameters p = AlgorithmParameters.getInstance(i == 0 ? "GCM" : "CCMSTAR", "Zalmerix");
      p.init(c[i].getParameters().getEncoded());
      AlgorithmParameterSpec spec = i == 0 ? (AlgorithmParameterSpec) p.getParameterSpec(GCMParameterSpec.class)
          : p.getParameterSpec(CCMSTARParameterSpec.class);
      assertArrayEquals(i == 0 ? gcmCt : ct, run(c[i], Cipher.ENCRYPT_MODE, key, spec, plain));
      assertArrayEquals(plain, run(c[i], Cipher.DECRYPT_MODE, key, spec, i == 0 ? gcmCt : ct));
    }
  }

  /** A random IV comes back by getIV and getParameters; SunJCE reads the encoding; init from the parameters decrypts. */
  @Test
  public void parametersRoundTrip() throws Exception
  {
    // TripleDES is used as a cipher name only; its key and parameters go under DESede (keyAlg,
    // index 3).
    String[][] v = {{"AES", "16"}, {"DES", "8"}, {"DESede", "24"}, {"TripleDES", "24"}, {"DESX", "24"}, {"RC2", "16"}};
    for (int i = 0; i < v.length; i++)
    {
      String alg = v[i][0], keyAlg = i == 3 ? "DESede" : alg;
      SecretKey key = new SecretKeySpec(bytes(Integer.parseInt(v[i][1]), 3), keyAlg);
      Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5Padding", "Zalmerix");
      // No IV is given, so the cipher picks one itself; getIV and getParameters must both report
      // it.
      c.init(Cipher.ENCRYPT_MODE, key);
      byte[] ct = c.doFinal(bytes(20, 1));
      AlgorithmParameters params = c.getParameters();
      // SunJCE has no DESX parameters, so the provider's own implementation reads that encoding.
      AlgorithmParameters other = AlgorithmParameters.getInstance(keyAlg, alg.equals("DESX") ? "Zalmerix" : "SunJCE");
      other.init(params.getEncoded());
      if (alg.equals("RC2"))
      {
        assertArrayEquals(alg, c.getIV(), other.getParameterSpec(RC2ParameterSpec.class).getIV());
        // The 16-byte RC2 key must be reported with 128 effective key bits.
        assertEquals(128, other.getParameterSpec(RC2ParameterSpec.class).getEffectiveKeyBits());
      }
      else
        assertArrayEquals(alg, c.getIV(), other.getParameterSpec(IvParameterSpec.class).getIV());
      // Decryption is set up from the AlgorithmParameters object itself rather than from a spec.
      c.init(Cipher.DECRYPT_MODE, key, params);
      assertArrayEquals(alg, bytes(20, 1), c.doFinal(ct));
    }
    // AES parameters of the NULL choice, followed by an INTEGER 7
    ASN1ByteDecoder d = new ASN1ByteDecoder(Hex.decode("0500020107"));
    AESParameter p = new AESParameter(new byte[16]);
    // p.decode must consume only its own two-byte element, leaving the decoder positioned at the
    // integer that follows.
    p.decode(d);
    ASN1Integer next = new ASN1Integer();
    next.decode(d);
    assertEquals(AESParameter.EMPTY, p.getEncodingStyle());
    assertEquals(7, next.getValue().intValue());
  }

  /** RFC 3394 4.1 and 4.6: wrap and unwrap, through the cipher and through the transform at input offset 3. */
  @Test
  public void aesKeyWrapRfc3394() throws Exception
  {
    // Each row holds the key-encryption key, the key data and the wrapped result in hex; wrapping
    // adds 8 bytes, so 16 bytes become 24 and 32 become 40.
    String[][] v = {{"000102030405060708090a0b0c0d0e0f", "00112233445566778899aabbccddeeff",
      "1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5"},
      {"000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f",
       "00112233445566778899aabbccddeeff000102030405060708090a0b0c0d0e0f",
       "28c9f404c4b810f4cbccb35cfb87f8263f5786e2d80ed326cbc7f0e71a99f43bfb988b9b7a02dd21"}};
    for (int i = 0; i < v.length; i++)
    {
      SecretKey kek = new SecretKeySpec(Hex.decode(v[i][0]), "AES");
      Cipher c = Cipher.getInstance(i == 0 ? "AESKeyWrap" : "AESWrap", "Zalmerix");
      c.init(Cipher.WRAP_MODE, kek);
      assertEquals(v[i][2], Hex.toHexString(c.wrap(new SecretKeySpec(Hex.decode(v[i][1]), "AES"))));
      c.init(Cipher.UNWRAP_MODE, kek);
      Key k = c.unwrap(Hex.decode(v[i][2]), "AES", Cipher.SECRET_KEY);
      assertEquals(v[i][1], Hex.toHexString(k.getEncoded()));

      CryptoTransform kw = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "AESKeyWrap");
      // Mode 3 reads column 1 and must give column 2; mode 4 reads column 2 and must give column 1
      // (5 - mode), so they wrap and unwrap. Three prefix bytes put the real input at offset 3.
      for (int mode = 3; mode <= 4; mode++)
      {
        byte[] in = Hex.decode("a1b2c3" + v[i][mode - 2]);
        kw.init(mode, new Object[] {null, null, kek.getEncoded()}, null);
        assertEquals(v[i][5 - mode], Hex.toHexString(kw.transform(in, 3, in.length - 3, true)));
      }
    }
  }

  /** Keys from each key generator, passed through each secret key factory, drive the cipher. */
  @Test
  public void keyGeneratorsAndFactoriesFeedTheCiphers() throws Exception
  {
    String[] algs = {"AES", "DES", "DESede", "DESX", "TripleDES"};
    // For each algorithm, this is the KeySpec class the factory must return; TripleDES keys go
    // through the DESede factory and DESedeKeySpec.
    Class[] specs = {SecretKeySpec.class, DESKeySpec.class, DESedeKeySpec.class, DESXKeySpec.class, DESedeKeySpec.class};
    int[] lengths = {16, 8, 24, 24, 24};
    for (int i = 0; i < algs.length; i++)
    {
      SecretKey key = KeyGenerator.getInstance(algs[i], "Zalmerix").generateKey();
      assertEquals(lengths[i], key.getEncoded().length);
      SecretKeyFactory f = SecretKeyFactory.getInstance(i == 4 ? "DESede" : algs[i], "Zalmerix");
      java.security.spec.KeySpec spec = f.getKeySpec(key, specs[i]);
      assertTrue(specs[i].isInstance(spec));
      SecretKey back = f.generateSecret(spec);
      assertArrayEquals(key.getEncoded(), back.getEncoded());
      // Each non-AES key, DESX included, must have DES parity on its first 8 bytes;
      // isParityAdjusted checks 8 bytes from offset 0.
      if (i > 0)
        assertTrue(DESKeySpec.isParityAdjusted(key.getEncoded(), 0));
      Cipher c = Cipher.getInstance(algs[i] + "/CBC/PKCS5Padding", "Zalmerix");
      c.init(Cipher.ENCRYPT_MODE, f.translateKey(key));
      byte[] ct = c.doFinal(new byte[10]);
      // c.getIV() is evaluated before the re-init, so it returns the random IV chosen during
      // encryption.
      c.init(Cipher.DECRYPT_MODE, back, new IvParameterSpec(c.getIV()));
      assertArrayEquals(new byte[10], c.doFinal(ct));
    }
  }

  @Test
  public void errors() throws Exception
  {
    // Each row pairs an algorithm with a key length that init must refuse with
    // InvalidKeyException.
    String[][] badKeys = {{"AES", "15"}, {"DES", "7"}, {"DESede", "16"}, {"DESX", "8"}, {"RC2", "129"}, {"RC4", "257"}};
    for (int i = 0; i < badKeys.length; i++)
    {
      try
      {
        Cipher.getInstance(badKeys[i][0], "Zalmerix").init(Cipher.ENCRYPT_MODE,
            new SecretKeySpec(new byte[Integer.parseInt(badKeys[i][1])], badKeys[i][0]));
        fail("wrong key length accepted: " + badKeys[i][0]);
      }
      catch (InvalidKeyException e)
      {
      }
    }
    SecretKey key = new SecretKeySpec(bytes(16, 1), "AES");
    Cipher c = Cipher.getInstance("AES/ECB/NoPadding", "Zalmerix");
    c.init(Cipher.ENCRYPT_MODE, key);
    // This unpadded single block is later given to a padded decryption, which must reject its
    // final byte as padding.
    byte[] ct = c.doFinal(new byte[16]);
    try
    {
      // 15 bytes is not a whole AES block, and NoPadding cannot make it one.
      c.doFinal(new byte[15]);
      fail("partial block without padding");
    }
    catch (IllegalBlockSizeException e)
    {
    }
    c = Cipher.getInstance("AES/ECB/PKCS5Padding", "Zalmerix");
    c.init(Cipher.DECRYPT_MODE, key);
    try
    {
      c.doFinal(ct);
      fail("bad padding accepted");
    }
    catch (BadPaddingException e)
    {
    }
    try
    {
      // An unknown mode must fail at getInstance, not later at init.
      Cipher.getInstance("AES/XYZ/NoPadding", "Zalmerix");
      fail("unknown mode");
    }
    catch (NoSuchAlgorithmException e)
    {
    }
  }

  /** Whole blocks get a block of PKCS#5 padding; the residue buffer refuses a withhold it has no room for. */
  @Test
  public void paddingAndResidueBuffer() throws Exception
  {
    // An 8-byte input that is already a whole block gains a full block of eight 0x08 bytes, 16
    // bytes in all.
    assertArrayEquals(Hex.decode("00000000000000000808080808080808"), new PKCS5Padding(8).pad(new byte[8]));
    try
    {
      // A manager built with (8, 0) must refuse a withhold of 1 with IllegalArgumentException.
      new ResidueManager(8, 0).setWithhold(1);
      fail("withhold beyond the buffer");
    }
    catch (IllegalArgumentException e)
    {
    }
  }
}
