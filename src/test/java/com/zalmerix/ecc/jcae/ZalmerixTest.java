package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.security.Provider;
import java.security.Security;

import org.junit.BeforeClass;
import org.junit.Test;

public class ZalmerixTest
{
  @BeforeClass
  public static void install()
  {
    if (Security.getProvider("Zalmerix") == null)
      Security.addProvider(new Zalmerix());
  }

  @Test
  public void jdkFindsServicesByNameAndAlias()
  {
    Provider p = Security.getProvider("Zalmerix");
    assertNotNull(p);
    assertEquals(2.1, p.getVersion(), 0.0);
    assertEquals("com.zalmerix.ecc.jcae.RSASignSHA1Spi",
        p.getService("Signature", "SHA1withRSA").getClassName());
    assertEquals("com.zalmerix.ecc.jcae.ECKPGenSpi",
        p.getService("KeyPairGenerator", "ECNR").getClassName());
    assertEquals("com.zalmerix.ecc.jcae.TDESCipherSpi",
        p.getService("Cipher", "TripleDES").getClassName());
    assertEquals("com.zalmerix.ecc.jcae.RNGSpi",
        p.getService("SecureRandom", "ECCPRESSO").getClassName());
    assertNull(p.getService("Signature", "NoSuchAlgorithm"));
  }
}
