/*
 * Checks how the provider is registered and how its keys behave. Services must resolve by name and
 * alias, every registered service and alias must load through its JCA engine class, private and
 * secret keys must not print their secrets, and key factories must reject malformed encodings. The
 * provider is installed once per class, and each test fetches the same instance from Security.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.SecretKeySpec;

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
    // The version is compared with zero tolerance.
    assertEquals(2.1, p.getVersion(), 0.0);
    assertEquals("com.zalmerix.ecc.jcae.RSASignSHA1Spi",
        p.getService("Signature", "SHA1withRSA").getClassName());
    assertEquals("com.zalmerix.ecc.jcae.ECKPGenSpi",
        p.getService("KeyPairGenerator", "ECNR").getClassName());
    assertEquals("com.zalmerix.ecc.jcae.TDESCipherSpi",
        p.getService("Cipher", "TripleDES").getClassName());
    assertEquals("com.zalmerix.ecc.jcae.RNGSpi",
        p.getService("SecureRandom", "ECCPRESSO").getClassName());
    // An unknown algorithm yields null from getService rather than an exception.
    assertNull(p.getService("Signature", "NoSuchAlgorithm"));
  }

  /** Every registered service, by its name and by each alias, loads through getInstance. */
  @Test
  public void everyServiceLoadsByNameAndAlias() throws Exception
  {
    Provider p = Security.getProvider("Zalmerix");
    List names = new ArrayList();
    for (Iterator it = p.getServices().iterator(); it.hasNext();)
    {
      Provider.Service s = (Provider.Service) it.next();
      names.add(new String[] { s.getType(), s.getAlgorithm() });
    }
    // Aliases are the provider's property keys of the form Alg.Alias.<type>.<name>. Splitting at
    // the first dot after the prefix turns "Alg.Alias.Cipher.TripleDES" into Cipher and TripleDES,
    // and keeps any dots inside the name.
    for (Iterator it = p.keySet().iterator(); it.hasNext();)
    {
      String key = (String) it.next();
      if (key.startsWith("Alg.Alias."))
      {
        String rest = key.substring("Alg.Alias.".length());
        int dot = rest.indexOf('.');
        names.add(new String[] { rest.substring(0, dot), rest.substring(dot + 1) });
      }
    }
    // The lower bound stops an empty or truncated list from letting the loop below pass trivially.
    assertTrue(names.size() > 100);
    List failures = new ArrayList();
    for (Iterator it = names.iterator(); it.hasNext();)
    {
      String[] n = (String[]) it.next();
      try
      {
        // Engine classes are looked up in java.security first (Signature, KeyFactory) and then in
        // javax.crypto (Cipher, KeyGenerator).
        Class engine;
        try
        {
          engine = Class.forName("java.security." + n[0]);
        }
        catch (ClassNotFoundException e)
        {
          engine = Class.forName("javax.crypto." + n[0]);
        }
        Method getInstance = engine.getMethod("getInstance", new Class[] { String.class, String.class });
        Object engineObject = getInstance.invoke(null, new Object[] { n[1], "Zalmerix" });
        Method getProvider = engine.getMethod("getProvider", new Class[0]);
        // The instance must come from this very provider object, not merely from one with the same
        // name.
        assertSame(p, getProvider.invoke(engineObject, new Object[0]));
      }
      catch (Throwable t)
      {
        // Failures are collected instead of thrown, so one run reports every broken name at once.
        failures.add(n[0] + "." + n[1] + ": " + t);
      }
    }
    assertEquals(failures.toString(), 0, failures.size());
  }

  /** Private and secret keys keep their secret values out of their text. */
  @Test
  public void keysKeepTheirSecretsOutOfTheirText() throws Exception
  {
    // Keys made by the JDK's own providers are translated through this provider's factories; only
    // the translated key's text is checked.
    DSAPrivateKey dsa = (DSAPrivateKey) KeyPairGenerator.getInstance("DSA", "SUN").generateKeyPair().getPrivate();
    assertHidden(dsa.getX(), KeyFactory.getInstance("DSA", "Zalmerix").translateKey(dsa));
    DHPrivateKey dh = (DHPrivateKey) KeyPairGenerator.getInstance("DH", "SunJCE").generateKeyPair().getPrivate();
    assertHidden(dh.getX(), KeyFactory.getInstance("DH", "Zalmerix").translateKey(dh));
    RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair().getPrivate();
    Key ours = KeyFactory.getInstance("RSA", "Zalmerix").translateKey(rsa);
    assertHidden(rsa.getPrivateExponent(), ours);
    // For RSA, both the private exponent and the prime p must stay out of the text.
    assertHidden(rsa.getPrimeP(), ours);
    // EC private keys: ECServicesTest.keysInHashSetsAndText, JDK1_5TranslatorTest.paramsInHashSetAndKeyText
    byte[] aes = new byte[16];
    Arrays.fill(aes, (byte) 0x5c);
    assertHidden(new BigInteger(1, aes),
        SecretKeyFactory.getInstance("AES", "Zalmerix").generateSecret(new SecretKeySpec(aes, "AES")));
  }

  /** Key factories refuse bytes that are no key encoding with their checked exception. */
  @Test
  public void keyFactoriesRefuseMalformedEncodings() throws Exception
  {
    String[] algs = {"DSA", "ECDSA"};
    byte[] bad = {0x30, 0x03, 0x02, 0x01, 0x05};
    for (int i = 0; i < algs.length; i++)
    {
      KeyFactory f = KeyFactory.getInstance(algs[i], "Zalmerix");
      KeySpec[] specs = {new X509EncodedKeySpec(bad), new PKCS8EncodedKeySpec(bad)};
      for (int j = 0; j < specs.length; j++)
      {
        try
        {
          if (j == 0)
            f.generatePublic(specs[j]);
          else
            f.generatePrivate(specs[j]);
          fail(algs[i]);
        }
        catch (InvalidKeySpecException expected)
        {
        }
      }
    }
  }

  /** The text holds the secret in hex neither whole nor in groups. */
  static void assertHidden(BigInteger secret, Object key)
  {
    // The secret is written in lowercase hex without leading zeros, and the text is lowercased
    // with spaces removed. A dump grouped as "5c5c 5c5c" therefore still matches "5c5c5c5c" and
    // fails the test.
    assertFalse(key.toString(), key.toString().toLowerCase().replaceAll(" ", "").indexOf(secret.toString(16)) >= 0);
  }
}
