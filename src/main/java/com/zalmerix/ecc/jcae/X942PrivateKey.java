package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.X942ParameterSpec;

import javax.crypto.interfaces.DHPrivateKey;

/**
 * A Diffie-Hellman private key on ANSI X9.42 domain parameters.
 */
public interface X942PrivateKey extends DHPrivateKey {
  /**
   * Returns the X9.42 domain parameters of this key.
   */
  X942ParameterSpec getX942Params();
}
