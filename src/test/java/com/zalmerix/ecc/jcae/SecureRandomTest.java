/*
 * Checks this provider's random generators through the JCA SecureRandom API. One test pins
 * SHA1PRNG to a fixed known answer after an explicit seed. The other runs three generator names,
 * each both unseeded and seeded, and requires their outputs to differ and to be non-zero. The
 * provider is registered once per class before any test, so getInstance can find it by name.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class SecureRandomTest
{
  @BeforeClass
  public static void install()
  {
    // Registering only when the provider is absent stops another test class from adding it twice
    // in the same JVM.
    if (Security.getProvider("Zalmerix") == null)
      Security.addProvider(new Zalmerix());
  }

  /** SHA1PRNG is the FIPS 186-2 Appendix 3.1 generator: the standard's own example, XKEY -> w0 || w1. */
  @Test
  public void sha1prngSeededGivesFips186Vector() throws Exception
  {
    SecureRandom r = SecureRandom.getInstance("SHA1PRNG", "Zalmerix");
    r.setSeed(Hex.decode("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6"));
    // 40 bytes are two 20-byte SHA-1 outputs, so the expected value covers two rounds of the
    // generator.
    byte[] out = new byte[40];
    r.nextBytes(out);
    assertArrayEquals(Hex.decode("2070b3223dba372fde1c0ffc7b2e3b498b260614"
        + "3c6c18bacb0f6c55babb13788e20d737a3275116"), out);
  }

  /** Unseeded, each generator seeds itself: two instances give different output. */
  @Test
  public void unseededAndSeededGeneratorsProduceBytes() throws Exception
  {
    String[] names = {"SHA1PRNG", "ECCPRESSO", "SHA1Random"};
    for (int i = 0; i < names.length; i++)
    {
      byte[] a = new byte[33], b = new byte[33];
      SecureRandom.getInstance(names[i], "Zalmerix").nextBytes(a);
      SecureRandom r = SecureRandom.getInstance(names[i], "Zalmerix");
      // a comes from an instance left to seed itself, b from one given a fixed three-byte seed
      // first; the assertion below only holds if self-seeding does not reach the state this seed
      // gives.
      r.setSeed(new byte[] {1, 2, 3});
      r.nextBytes(b);
      assertFalse(names[i], Arrays.equals(a, b));
      assertFalse(names[i], Arrays.equals(a, new byte[33]));
      // A third instance supplies generateSeed; 20 zero bytes would mean no seed material came
      // back.
      assertFalse(names[i], Arrays.equals(SecureRandom.getInstance(names[i], "Zalmerix").generateSeed(20), new byte[20]));
    }
  }
}
