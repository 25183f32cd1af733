/*
 * Checks the Zalmerix PBEWithMD5AndDES cipher against SunJCE. The same password, salt and
 * iteration count must give identical ciphertext, the cipher parameters must pass between the two
 * providers through their encodings, and a wrong password must fail at the padding check. Each
 * provider derives its key through its own secret key factory, and decryption is also run in
 * pieces into a caller's buffer.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.AlgorithmParameters;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class PBETest
{
  /**
   * An eight-byte salt, the length PKCS #5 v1.5 PBE uses.
   */
  static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, 8};
  static final byte[] PLAIN = "password-based encryption, PKCS #5 v1.5".getBytes();

  @BeforeClass
  public static void install()
  {
    if (Security.getProvider("Zalmerix") == null)
      Security.addProvider(new Zalmerix());
  }

  static SecretKey key(String password, String provider) throws Exception
  {
    // The key spec carries only the password characters, since salt and count arrive with the
    // cipher parameters.
    return SecretKeyFactory.getInstance("PBEWithMD5AndDES", provider).generateSecret(new PBEKeySpec(password.toCharArray()));
  }

  /** Same ciphertext as SunJCE for the same password, salt and count; decrypts back. */
  @Test
  public void ciphertextMatchesSunJCE() throws Exception
  {
    PBEParameterSpec spec = new PBEParameterSpec(SALT, 1000);
    Cipher z = Cipher.getInstance("PBEWithMD5AndDES", "Zalmerix");
    z.init(Cipher.ENCRYPT_MODE, key("secret", "Zalmerix"), spec);
    byte[] ct = z.doFinal(PLAIN);
    Cipher sun = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
    sun.init(Cipher.ENCRYPT_MODE, key("secret", "SunJCE"), spec);
    // Byte equality shows the same key derivation, DES-CBC and padding as SunJCE.
    assertArrayEquals(sun.doFinal(PLAIN), ct);
    z.init(Cipher.DECRYPT_MODE, key("secret", "Zalmerix"), spec);
    assertArrayEquals(PLAIN, z.doFinal(ct));
    // update, then the final block into the caller's array
    byte[] out = new byte[ct.length];
    // Decryption runs in two updates and a doFinal, with n as the running output offset. Update
    // may hold back the final block for padding removal, so the returned counts are summed instead
    // of assumed.
    int n = z.update(ct, 0, 20, out, 0);
    n += z.update(ct, 20, ct.length - 20, out, n);
    n += z.doFinal(out, n);
    assertArrayEquals(PLAIN, java.util.Arrays.copyOf(out, n));
  }

  /** Parameters encode as SunJCE reads them and decode from SunJCE's encoding; a null AlgorithmParameters picks a salt. */
  @Test
  public void parametersEncodeAndDecode() throws Exception
  {
    Cipher z = Cipher.getInstance("PBEWithMD5AndDES", "Zalmerix");
    // With null parameters the cipher chooses its own salt, and the iteration count read back
    // below must be 1000.
    z.init(Cipher.ENCRYPT_MODE, key("secret", "Zalmerix"), (AlgorithmParameters) null);
    byte[] ct = z.doFinal(PLAIN);
    AlgorithmParameters sun = AlgorithmParameters.getInstance("PBEWithMD5AndDES", "SunJCE");
    sun.init(z.getParameters().getEncoded());
    PBEParameterSpec spec = sun.getParameterSpec(PBEParameterSpec.class);
    assertEquals(1000, spec.getIterationCount());
    assertArrayEquals(z.getParameters().getParameterSpec(PBEParameterSpec.class).getSalt(), spec.getSalt());
    // Zalmerix parameters under the PBE name must decode SunJCE's re-encoding and be enough to
    // decrypt.
    AlgorithmParameters back = AlgorithmParameters.getInstance("PBE", "Zalmerix");
    back.init(sun.getEncoded());
    z.init(Cipher.DECRYPT_MODE, key("secret", "Zalmerix"), back);
    assertArrayEquals(PLAIN, z.doFinal(ct));
  }

  @Test
  public void wrongPasswordFailsOnPadding() throws Exception
  {
    PBEParameterSpec spec = new PBEParameterSpec(SALT, 20);
    Cipher z = Cipher.getInstance("PBEWithMD5AndDES", "Zalmerix");
    z.init(Cipher.ENCRYPT_MODE, key("secret", "Zalmerix"), spec);
    byte[] ct = z.doFinal(PLAIN);
    // The password differs only in case, so the derived key decrypts to bytes that are expected to
    // fail the padding check.
    z.init(Cipher.DECRYPT_MODE, key("Secret", "Zalmerix"), spec);
    try
    {
      z.doFinal(ct);
      fail("wrong password decrypted");
    }
    catch (BadPaddingException e)
    {
    }
  }
}
