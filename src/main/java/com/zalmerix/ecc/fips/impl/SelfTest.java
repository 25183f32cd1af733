package com.zalmerix.ecc.fips.impl;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.DRBG;
import com.zalmerix.ecc.util.HmacRandom;
import com.zalmerix.ecc.util.Random;

import java.util.Arrays;

/**
 * <p/>
 * Power-up known-answer tests of the module's own algorithms: 1 SHA-1, 2 SHA-256, 3 HMAC-SHA1,
 * 4 the FIPS 186 generator of util.Random, 5 HMAC_DRBG over SHA-256, 6 AES-128.
 */
public class SelfTest {
  /**
   * The number of the test to fail on purpose, 0 for none.
   */
  private final int failSelfTest;

  public SelfTest(int failSelfTest) {
    this.failSelfTest = failSelfTest;
  }

  /**
   * @return true if every known-answer test passed
   */
  public boolean runTests() {
    try {
      byte[] abc = "abc".getBytes("US-ASCII");
      // FIPS 180-2 "abc" digests
      if (!check(1, hash("SHA-1", abc), "a9993e364706816aba3e25717850c26c9cd0d89d")
          || !check(2, hash("SHA-256", abc),
              "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad")) {
        return false;
      }
      // RFC 2202 HMAC-SHA-1 test case 2
      CryptoTransform mac = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "HMAC");
      mac.init(5, new Object[] {"SHA-1", "Jefe".getBytes("US-ASCII")}, null);
      byte[] data = "what do ya want for nothing?".getBytes("US-ASCII");
      if (!check(3, mac.transform(data, 0, data.length, true),
          "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79")) {
        return false;
      }
      // FIPS 186-2 Appendix 3.1 example: XKEY, then w0 || w1
      byte[] w = new byte[40];
      new Random(Conversion.HexString2OS("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6")).nextBytes(w);
      if (!check(4, w, "2070b3223dba372fde1c0ffc7b2e3b498b260614"
          + "3c6c18bacb0f6c55babb13788e20d737a3275116")) {
        return false;
      }
      // FIPS 197 Appendix C.1
      CryptoTransform aes = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, "AES");
      aes.init(3, new Object[] {"ECB", new Integer(128),
          Conversion.HexString2OS("000102030405060708090a0b0c0d0e0f"), null}, null);
      data = Conversion.HexString2OS("00112233445566778899aabbccddeeff");
      if (!check(6, aes.transform(data, 0, data.length, true), "69c4e0d86a7b0430d8cdb78070b4c55a")) {
        return false;
      }
      // SP 800-90A HMAC_DRBG SHA-256 (CAVP, no reseed, count 0): two requests of 128 bytes; the
      // first 32 bytes of the second are checked.
      DRBG drbg = new HmacRandom.HmacSHA256Random();
      DRBG.SeedingSource source = new DRBG.SeedingSource();
      source.setEntropy(Conversion.HexString2OS(
          "ca851911349384bffe89de1cbdc46e6831e44d34a4fb935ee285dd14b71a7488"));
      drbg.init(false, source, null, Conversion.HexString2OS("659ba96c601dc69fc902940805ec0ca8"));
      drbg.nextBytes(new byte[128], null);
      byte[] out = new byte[32];
      drbg.nextBytes(out, null);
      return check(5, out, "e528e9abf2dece54d47c7e75e5fe302149f817ea9fb4bee6f4199697d04d5b89");
    } catch (Exception e) {
      return false;
    }
  }

  private static byte[] hash(String name, byte[] in) {
    CryptoTransform h = (CryptoTransform) CryptoManager.getInstance(CryptoTransform.TYPE, name);
    h.init(5, null, null);
    return h.transform(in, 0, in.length, true);
  }

  /**
   * Compares a result with the known answer; the test selected by failSelfTest gets a corrupted
   * result.
   */
  private boolean check(int test, byte[] result, String expected) {
    if (test == failSelfTest) {
      result[0] ^= 1;
    }
    return Arrays.equals(result, Conversion.HexString2OS(expected));
  }
}
