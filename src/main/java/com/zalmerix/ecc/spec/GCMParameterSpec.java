package com.zalmerix.ecc.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of AES in GCM mode: the IV, the additional authenticated data (may be null) and the
 * tag length in bytes (12 to 16).
 */
public class GCMParameterSpec implements AlgorithmParameterSpec {
  private byte[] iv, aad;
  private int tagLength;

  public GCMParameterSpec(byte[] iv, byte[] aad, int tagLength) {
    if (iv == null) {
      throw new IllegalArgumentException("IV required");
    }
    this.iv = iv.clone();
    this.aad = aad == null ? null : aad.clone();
    this.tagLength = tagLength;
  }

  public byte[] getIV() {
    return iv.clone();
  }

  public byte[] getAAD() {
    return aad == null ? null : aad.clone();
  }

  public int getTagLength() {
    return tagLength;
  }
}
