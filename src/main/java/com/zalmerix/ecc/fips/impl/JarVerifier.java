package com.zalmerix.ecc.fips.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * <p/>
 * Integrity check of the module's jar: the jar is read with verification on, every class entry
 * must be signed and intact, and the named class must be in it.
 */
public class JarVerifier {

  /**
   * @param className   a class that must be in the jar
   * @param jarFileName the jar file, or null for the jar the named class was loaded from
   * @return true if the jar holds the class and every class entry is signed and unaltered
   */
  public boolean verify(String className, String jarFileName) {
    String classEntry = className.replace('.', '/') + ".class";
    JarFile jar = null;
    try {
      if (jarFileName == null) {
        CodeSource cs = Class.forName(className, false, JarVerifier.class.getClassLoader())
            .getProtectionDomain().getCodeSource();
        URL location = cs == null ? null : cs.getLocation();
        if (location == null || !location.getPath().endsWith(".jar")) {
          return false;
        }
        jarFileName = new java.io.File(location.toURI()).getPath();
      }
      jar = new JarFile(jarFileName, true);
      if (jar.getJarEntry(classEntry) == null) {
        return false;
      }
      byte[] buf = new byte[8192];
      for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
        JarEntry entry = (JarEntry) e.nextElement();
        // Reading an entry to its end checks its digest against the signed manifest; a mismatch
        // throws SecurityException. Only then are the entry's signers known.
        InputStream in = jar.getInputStream(entry);
        while (in.read(buf) != -1) {
        }
        in.close();
        if (entry.getName().endsWith(".class") && entry.getCodeSigners() == null) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      // unreadable, altered or missing jar, or unknown class
      return false;
    } finally {
      if (jar != null) {
        try {
          jar.close();
        } catch (IOException e) {
        }
      }
    }
  }
}
