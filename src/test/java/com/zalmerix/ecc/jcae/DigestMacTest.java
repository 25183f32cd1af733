/*
 * Checks the Zalmerix digests and MACs against published values and against SunJCE. Each digest
 * name and alias hashes "abc" both in pieces and at once. HMAC-MD5 and HMAC-SHA1 are checked
 * against RFC 2202, keys from the HMAC key generators are compared with SunJCE's Mac, and the
 * XCBC-MAC-96 transform from CryptoManager is checked against RFC 3566 in one call and in pieces.
 * install registers the provider once before any test.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class DigestMacTest
{
  @BeforeClass
  public static void install()
  {
    if (Security.getProvider("Zalmerix") == null)
      Security.addProvider(new Zalmerix());
  }

  /** FIPS 180 / RFC 1319 / RFC 1321 values of "abc", under each name and alias. */
  @Test
  public void digestsOfAbc() throws Exception
  {
    String[][] v = {
      {"SHA,SHA-1,SHA1", "a9993e364706816aba3e25717850c26c9cd0d89d"},
      {"SHA-256,SHA256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"},
      {"SHA-384,SHA384", "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7"},
      {"SHA-512,SHA512", "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f"},
      {"MD2", "da853b0d3f88d99b30283a69e6ded6bb"},
      {"MD5", "900150983cd24fb0d6963f7d28e17f72"}};
    for (int i = 0; i < v.length; i++)
    {
      // The comma-separated names share one expected value, so every alias is checked against the
      // same hash.
      String[] names = v[i][0].split(",");
      for (int j = 0; j < names.length; j++)
      {
        MessageDigest md = MessageDigest.getInstance(names[j], "Zalmerix");
        // The input is fed as one byte, then "bc" taken as bytes 1 and 2 of "xbc", which checks
        // that the offset is honoured. digest() resets the object, so the second call starts clean
        // on "abc".
        md.update((byte) 'a');
        md.update("xbc".getBytes("US-ASCII"), 1, 2);
        assertEquals(names[j], v[i][1], Hex.toHexString(md.digest()));
        assertEquals(names[j], v[i][1], Hex.toHexString(md.digest("abc".getBytes("US-ASCII"))));
        // Half the hex length gives the digest size in bytes; for example, 40 hex digits means 20
        // bytes for SHA-1.
        assertEquals(v[i][1].length() / 2, md.getDigestLength());
      }
    }
  }

  /** RFC 2202 test cases 1 and 2 of HMAC-MD5 and HMAC-SHA-1. */
  @Test
  public void hmacRfc2202() throws Exception
  {
    String[][] v = {
      {"HmacMD5", "0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b", "Hi There", "9294727a3638bb1c13f48ef8158bfc9d"},
      {"HmacMD5", "4a656665", "what do ya want for nothing?", "750c783e6ab0b503eaa86e310a5db738"},
      {"HmacSHA1", "0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b", "Hi There", "b617318655057264e28bc0b6fb378c8ef146be00"},
      {"HmacSHA1", "4a656665", "what do ya want for nothing?", "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"}};
    for (int i = 0; i < v.length; i++)
    {
      Mac mac = Mac.getInstance(v[i][0], "Zalmerix");
      mac.init(new SecretKeySpec(Hex.decode(v[i][1]), v[i][0]));
      // The first byte goes in alone and the rest as an array. doFinal resets the Mac, so the
      // second doFinal over the whole text must give the same tag.
      mac.update((byte) v[i][2].charAt(0));
      mac.update(v[i][2].substring(1).getBytes("US-ASCII"));
      assertEquals(v[i][3], Hex.toHexString(mac.doFinal()));
      assertEquals(v[i][3], Hex.toHexString(mac.doFinal(v[i][2].getBytes("US-ASCII"))));
    }
  }

  /** Keys from both HMAC key generators drive the Mac; the JDK's Mac gives the same value. */
  @Test
  public void hmacKeyGeneratorsFeedTheMac() throws Exception
  {
    String[] algs = {"HmacMD5", "HmacSHA1"};
    for (int i = 0; i < algs.length; i++)
    {
      KeyGenerator kg = KeyGenerator.getInstance(algs[i], "Zalmerix");
      // Only the first generator is given a SecureRandom and the second uses its defaults; both
      // must still produce 64-byte keys.
      if (i == 0)
        kg.init(new java.security.SecureRandom());
      SecretKey key = kg.generateKey();
      assertEquals(64, key.getEncoded().length);
      Mac mac = Mac.getInstance(algs[i], "Zalmerix");
      mac.init(key);
      // SunJCE's Mac with the same key must give the same value over 100 zero bytes.
      Mac jdk = Mac.getInstance(algs[i], "SunJCE");
      jdk.init(key);
      byte[] data = new byte[100];
      assertArrayEquals(jdk.doFinal(data), mac.doFinal(data));
    }
  }

  /**
   * RFC 3566 test cases 1 to 6 of AES-XCBC-MAC-96, each in one final call and in pieces (a later
   * piece fills the first block exactly) finished with null.
   */
  @Test
  public void xcbcMac96Rfc3566() throws Exception
  {
    String[] macs = {"75f0251d528ac01c4573dfd5", "5b376580ae2f19afe7219cee", "d2a246fa349b68a79998a439",
        "47f51b4564966215b8985c63", "f54f0ec8d2b9f3d36807734b", "becbb3bccdb518a30677d548"};
    // Message lengths of RFC 3566 cases 1 to 6, each the prefix of m holding the bytes 0, 1, 2 and
    // so on.
    int[] lengths = {0, 3, 16, 20, 32, 34};
    byte[] m = new byte[34];
    for (int i = 0; i < m.length; i++)
      m[i] = (byte) i;
    for (int i = 0; i < macs.length; i++)
    {
      // split is 5, capped at n. For n = 0 both pieces are empty, and for n = 3 the second piece
      // is empty. For n = 16 the second piece of 11 bytes completes the first block exactly.
      int n = lengths[i], split = Math.min(5, n);
      CryptoTransform mac = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.class, "XCBC_MAC96");
      // The arguments are an AES ECB cipher without padding, the RFC 3566 key and the name AES.
      // init is called again before the pieced run, so the two runs share no state.
      Object[] args = {Cipher.getInstance("AES/ECB/NoPadding", "Zalmerix"),
          new SecretKeySpec(Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "AES"), "AES"};
      mac.init(5, args, null);
      assertEquals(n + " in one call", macs[i], Hex.toHexString(mac.transform(m, 0, n, true)));
      mac.init(5, args, null);
      mac.transform(m, 0, split, false);
      mac.transform(m, split, n - split, false);
      // A null input with length 0 and true finishes the MAC over what was fed before.
      assertEquals(n + " in pieces", macs[i], Hex.toHexString(mac.transform(null, 0, 0, true)));
    }
  }

  @Test
  public void macErrors() throws Exception
  {
    Mac mac = Mac.getInstance("HmacSHA1", "Zalmerix");
    try
    {
      // update before init must throw IllegalStateException, as the Mac API requires.
      mac.update(new byte[1]);
      fail("used before init");
    }
    catch (IllegalStateException e)
    {
    }
    try
    {
      // An EC public key is not a secret key, and init must refuse it.
      mac.init(KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic());
      fail("public key accepted");
    }
    catch (InvalidKeyException e)
    {
    }
  }
}
