/*
 * Generates DES keys by running a key-generation transform obtained from CryptoManager and
 * wrapping its bytes in a SecretKeySpec labelled "DES". The constructor fixes the two parameters
 * handed to that transform. Every engineInit variant only records the SecureRandom, and each one
 * rejects any size but 56. engineGenerateKey re-initialises the transform on every call, so each
 * key uses the most recently supplied SecureRandom.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESKeyGenSpi extends KeyGeneratorSpi {
	
	private CryptoTransform transform;
	private Object [] keyParams = new Object[2];
	private SecureRandom random;
	
  public DESKeyGenSpi()
  {
    transform = (CryptoTransform)CryptoManager.getInstance(  
                             CryptoTransform.TYPE, "DESKEYGEN");
    keyParams[0] = "DES";
    keyParams[1] = new boolean[] {true, true};
  }

  protected SecretKey engineGenerateKey() {
    // mode 5: key generation
    transform.init(5, keyParams, random);

    byte [] key = (byte[])transform.transformToObject(null, 0, 0, true);
    return new SecretKeySpec(key, "DES");
  }
 
  protected void engineInit(int keysize, SecureRandom random) 
  {
    this.random = random;
    
    if (keysize != 8*7){  // 8 parity bits
		throw new IllegalArgumentException("Key length must be 56 for DES.");
    }
  }

  protected void engineInit(SecureRandom random) {
    engineInit(8*7, random); 
  }
  
  /**
   * The spec is ignored; only the SecureRandom is kept.
   */
  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) 
  throws InvalidAlgorithmParameterException 
  { engineInit(8*7, random); }
}
