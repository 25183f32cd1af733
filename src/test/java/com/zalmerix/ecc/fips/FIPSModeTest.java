/*
 * Builds three jars in a temporary directory before any test runs. They are the compiled classes
 * unsigned, the same jar signed with a fresh EC key through the JDK's keytool and jarsigner, and
 * the signed jar with one bit flipped in one class file. The tests drive the FIPSManager singleton
 * and JarVerifier against these jars. They check that the intact signed jar activates FIPS mode
 * while the unsigned and altered jars are refused, that a conditional test failure puts the
 * provider's random generators into an error state, and that rerunning the self-tests brings them
 * back. The After method turns FIPS mode off after each test so that the singleton's state does
 * not carry over.
 */
package com.zalmerix.ecc.fips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmerix.ecc.fips.impl.JarVerifier;
import com.zalmerix.ecc.fips.impl.SelfTest;
import com.zalmerix.ecc.jcae.Zalmerix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Enumeration;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FIPS mode on a jar of the project's classes, signed with the JDK's keytool and jarsigner. FIPS
 * mode is process-wide: every test here leaves it off.
 */
public class FIPSModeTest
{
  /**
   * Paths of the three jars, set once by makeJars and only read by the tests.
   */
  private static String unsigned, signed, altered;

  @BeforeClass
  public static void makeJars() throws Exception
  {
    // The provider is registered once per JVM; the SecureRandom lookups by provider name below
    // depend on it.
    if (Security.getProvider("Zalmerix") == null)
      Security.addProvider(new Zalmerix());
    // The code source of FIPSManager is expected to be the compiled classes directory, whose whole
    // tree is copied into the unsigned jar.
    File classes = new File(FIPSManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // createTempFile reserves a unique name; deleting that file and creating a directory under the
    // same name gives a private working directory.
    File dir = File.createTempFile("fips", "");
    dir.delete();
    dir.mkdirs();
    // Files registered with deleteOnExit are deleted in reverse order of registration, so the
    // directory, registered first, is removed after the jars and keystore registered at the end.
    dir.deleteOnExit();
    unsigned = new File(dir, "unsigned.jar").getPath();
    signed = new File(dir, "signed.jar").getPath();
    altered = new File(dir, "altered.jar").getPath();
    Manifest mf = new Manifest();
    // The JDK's Manifest writes no main attributes unless Manifest-Version is set, so without it
    // the jar's manifest would be empty.
    mf.getMainAttributes().putValue("Manifest-Version", "1.0");
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(unsigned), mf);
    // Entry names are built relative to the classes root, starting from an empty prefix.
    add(jar, classes, "");
    jar.close();

    // The tools come from the running JDK's bin directory.
    String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator;
    String ks = new File(dir, "ks.p12").getPath();
    // A short-lived EC key pair in a keystore next to the jars; jarsigner signs under the same
    // alias.
    run(new String[] {bin + "keytool", "-genkeypair", "-keystore", ks, "-storepass", "changeit",
        "-alias", "module", "-keyalg", "EC", "-dname", "CN=module", "-validity", "2"});
    // The signed copy goes to its own path, so the unsigned jar stays as it was for the negative
    // cases.
    run(new String[] {bin + "jarsigner", "-keystore", ks, "-storepass", "changeit",
        "-signedjar", signed, unsigned, "module"});

    // the signed jar with one byte of one class changed
    ZipFile in = new ZipFile(signed);
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(altered));
    // Every entry is copied, the manifest and signature files included, so the altered jar still
    // carries a signature but one class no longer matches its recorded digest.
    for (Enumeration e = in.entries(); e.hasMoreElements();)
    {
      ZipEntry entry = (ZipEntry) e.nextElement();
      byte[] data = read(in.getInputStream(entry));
      if (entry.getName().equals("com/zalmerix/ecc/fips/FIPSManager.class"))
        data[data.length - 1] ^= 1;
      // A new ZipEntry keeps only the name, so the size and CRC are computed afresh for the
      // changed data.
      out.putNextEntry(new ZipEntry(entry.getName()));
      out.write(data);
    }
    out.close();
    in.close();
    new File(unsigned).deleteOnExit();
    new File(signed).deleteOnExit();
    new File(altered).deleteOnExit();
    new File(ks).deleteOnExit();
  }

  private static void add(JarOutputStream jar, File file, String name) throws Exception
  {
    // For a directory it recurses into each child, adding the child's name and, for a
    // subdirectory, a trailing slash to the prefix. Only regular files get entries, whose names
    // are their paths relative to the root.
    if (file.isDirectory())
    {
      File[] files = file.listFiles();
      for (int i = 0; i < files.length; i++)
        add(jar, files[i], name + files[i].getName() + (files[i].isDirectory() ? "/" : ""));
    }
    else
    {
      // read closes the file stream once its bytes have been copied into the entry.
      jar.putNextEntry(new ZipEntry(name));
      InputStream in = new java.io.FileInputStream(file);
      jar.write(read(in));
    }
  }

  private static byte[] read(InputStream in) throws Exception
  {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // Reads until end of stream and closes the stream before returning, so the caller must not use
    // it again.
    for (int n; (n = in.read(buf)) != -1;)
      out.write(buf, 0, n);
    in.close();
    return out.toByteArray();
  }

  private static void run(String[] command) throws Exception
  {
    // Standard error is merged into standard output and read to the end before waitFor, so a tool
    // that prints a lot cannot stall on a full pipe. That output becomes the failure message if
    // the exit code is not 0.
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(read(p.getInputStream()));
    assertEquals(output, 0, p.waitFor());
  }

  @After
  public void fipsModeOff()
  {
    // Runs after every test, failed ones included, so each test starts with FIPS mode off.
    FIPSManager.getInstance().deactivateFIPSMode();
  }

  @Test
  public void jarVerifierWantsEverySignedClassIntact()
  {
    JarVerifier verifier = new JarVerifier();
    String name = "com.zalmerix.ecc.fips.FIPSManager";
    // verify takes a class name and a jar path, and it must accept the class only from the signed
    // jar; a class absent from the jar, the unsigned jar and the altered jar must all be rejected.
    assertTrue(verifier.verify(name, signed));
    assertFalse(verifier.verify("com.zalmerix.ecc.NoSuchClass", signed));
    assertFalse(verifier.verify(name, unsigned));
    assertFalse(verifier.verify(name, altered));
  }

  /** Activation needs the ECDSA scheme class in the jar (issue 10); until then this is skipped. */
  @Test
  public void signedJarActivatesFipsModeAndGeneratorsGoThroughTheModule() throws Exception
  {
    // Assume skips the test instead of failing it when the ECDSA class resource cannot be found.
    Assume.assumeNotNull(FIPSManager.class.getResource("/com/zalmerix/ecc/scheme/ECDSA.class"));
    FIPSManager fips = FIPSManager.getInstance();
    fips.activateFIPSMode(signed);
    // Right after activation the module must be operational, so requestCryptoOperation returns
    // true.
    assertTrue(fips.requestCryptoOperation());
    SecureRandom sha1prng = SecureRandom.getInstance("SHA1PRNG", "Zalmerix");
    SecureRandom drbg = SecureRandom.getInstance("SHA1Random", "Zalmerix");
    // Both generators produce output before the error is raised, so the refusals below come from
    // the error state and not from setup.
    sha1prng.nextBytes(new byte[100]);
    drbg.nextBytes(new byte[100]);

    try
    {
      // condTestFailed must throw and leave the module in its error state, in which both existing
      // generators refuse output.
      fips.condTestFailed();
      fail("no error state");
    }
    catch (FIPSException expected)
    {
    }
    assertRefused(sha1prng);
    assertRefused(drbg);

    // Rerunning the self-tests against the signed jar returns the module to the operational state,
    // and the same generator objects produce output again.
    fips.runSelfTests(signed);
    sha1prng.nextBytes(new byte[20]);
    drbg.nextBytes(new byte[20]);
  }

  /** In FIPS mode a seed given twice in a row after a different one fails the duplicate-seed test. */
  @Test
  public void repeatedSeedFailsTheConditionalTest() throws Exception
  {
    Assume.assumeNotNull(FIPSManager.class.getResource("/com/zalmerix/ecc/scheme/ECDSA.class"));
    FIPSManager.getInstance().activateFIPSMode(signed);
    SecureRandom sha1prng = SecureRandom.getInstance("SHA1PRNG", "Zalmerix");
    sha1prng.nextBytes(new byte[20]);
    sha1prng.setSeed(new byte[] {1});
    // Seed 1 followed by seed 2 is accepted; only the third call repeats the seed just before it.
    sha1prng.setSeed(new byte[] {2});
    try
    {
      sha1prng.setSeed(new byte[] {2});
      fail("repeated seed taken");
    }
    catch (IllegalStateException expected)
    {
    }
  }

  @Test
  public void unsignedOrAlteredJarIsRefusedWithModuleInErrorState() throws Exception
  {
    String[] jars = {unsigned, altered};
    for (int i = 0; i < jars.length; i++)
    {
      FIPSManager fips = FIPSManager.getInstance();
      try
      {
        // Activation must fail for both jars with this exact message.
        fips.activateFIPSMode(jars[i]);
        fail("activated on " + jars[i]);
      }
      catch (FIPSException expected)
      {
        assertEquals("Could not verify JAR file", expected.getMessage());
      }
      // FIPS mode is still reported as on after the failure, but the module is in its error state,
      // so requestCryptoOperation throws and a newly obtained generator refuses output.
      assertTrue(fips.isFIPSMode());
      try
      {
        fips.requestCryptoOperation();
        fail("module not in error state");
      }
      catch (FIPSException expected)
      {
      }
      assertRefused(SecureRandom.getInstance("SHA1PRNG", "Zalmerix"));
      // Turned off inside the loop so that the altered jar is tried from a fresh state, not from
      // the error left by the unsigned one.
      fips.deactivateFIPSMode();
    }
  }

  @Test
  public void injectedSelfTestFailureIsReported()
  {
    // SelfTest(0) must pass, and each value from 1 to 6 must make runTests return false.
    assertTrue(new SelfTest(0).runTests());
    for (int test = 1; test <= 6; test++)
      assertFalse("test " + test, new SelfTest(test).runTests());
  }

  private static void assertRefused(SecureRandom random)
  {
    // The error state shows up as an IllegalStateException from nextBytes.
    try
    {
      random.nextBytes(new byte[20]);
      fail("output outside the operational state");
    }
    catch (IllegalStateException expected)
    {
    }
  }
}
