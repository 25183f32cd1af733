package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.KDF;

import java.util.Random;

/**
 *  MGF1 is a mask generation function built on the KDF transform.
 * <p>
 */
public class MGF1 extends KDF {

  /**
   *  Main constructor.
   */
  public MGF1() {}

  /**
   *  short constructor.
   */
  protected MGF1(String newName) {
    // newName goes to the KDF; each nested class fixes the hash this way.
    super(newName);
  }

  /**
   * Initialize this transform with respect to a mode and parameters.
   *
   * @param mode the mode of operation. It must be 5.
   * @param params the parameters for this init method. The first parameter
   *        is passed on to the KDF, together with no initial data,
   *        a zero counter and Boolean.TRUE.
   * @param random passed on to the KDF.
   * @exception IllegalArgumentException thrown in case of incorrect params.
   */
  public void init(int mode, Object[] params, Random random) {
    // Reset before throwing so that rejected parameters leave no partial state.
    if (mode != 5 || params == null) {
      reset();
      throw new IllegalArgumentException("wrong values.");
    }
    // params[0] becomes the KDF's first parameter, which is the seed when OAEP calls this. The
    // four-byte counter starts at zero.
    super.init(mode, new Object[]{params[0], null,
                                  new byte[]{0,0,0,0}, Boolean.TRUE},
               random);
  }

  /**
   * MGF1 based on SHA512.
   */
  public static class MGF1SHA512 extends MGF1 {
    public MGF1SHA512() {
      super("SHA512");
    }
  }

  /**
   * MGF1 based on SHA384.
   */
  public static class MGF1SHA384 extends MGF1 {
    public MGF1SHA384() {
      super("SHA384");
    }
  }

  /**
   * MGF1 based on SHA256.
   */
  public static class MGF1SHA256 extends MGF1 {
    public MGF1SHA256() {
      super("SHA256");
    }
  }

  /**
   * MGF1 based on SHA224.
   */
  public static class MGF1SHA224 extends MGF1 {
    public MGF1SHA224() {
      super("SHA224");
    }
  }


}
