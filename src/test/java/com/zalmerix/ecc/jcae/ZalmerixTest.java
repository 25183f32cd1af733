package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
    assertTrue(names.size() > 100);
    List failures = new ArrayList();
    for (Iterator it = names.iterator(); it.hasNext();)
    {
      String[] n = (String[]) it.next();
      try
      {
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
        assertSame(p, getProvider.invoke(engineObject, new Object[0]));
      }
      catch (Throwable t)
      {
        failures.add(n[0] + "." + n[1] + ": " + t);
      }
    }
    assertEquals(failures.toString(), 0, failures.size());
  }
}
