package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * EC Diffie-Hellman key agreement through the "ECDH" transform: init with the own ECPrivateKey,
 * doPhase with the other party's ECPublicKey on the same curve (last phase); the secret is the x
 * coordinate of the shared point, as many bytes as the field. The JDK's EC keys are taken through
 * the JDK translator, as ECIESCipherSpi takes them. Subclasses take more keys: first
 * the own private keys (init, then doPhase), then the other party's public keys.
 */
public class ECDHSpi extends KeyAgreementSpi {
  private final String transformName;
  private final int privateKeys;
  private Object[] keys;
  private int count;
  private byte[] secret;

  public ECDHSpi() {
    this("ECDH", 1);
  }

  /**
   * @param transformName the transform that computes the secret from the keys
   * @param privateKeys the number of own private keys; as many public keys follow them
   */
  protected ECDHSpi(String transformName, int privateKeys) {
    this.transformName = transformName;
    this.privateKeys = privateKeys;
  }

  protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
    key = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    if (!(key instanceof ECPrivateKey)) {
      throw new InvalidKeyException("not an EC private key");
    }
    keys = new Object[2 * privateKeys];
    keys[0] = key;
    count = 1;
    secret = null;
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (params != null) {
      throw new InvalidAlgorithmParameterException("EC key agreement takes no parameters");
    }
    engineInit(key, random);
  }

  protected Key engineDoPhase(Key key, boolean lastPhase)
      throws InvalidKeyException, IllegalStateException {
    if (keys == null) {
      throw new IllegalStateException("not initialized");
    }
    if (lastPhase != (count == keys.length - 1)) {
      throw new IllegalStateException(keys.length + " keys are needed");
    }
    key = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);
    if (count < privateKeys ? !(key instanceof ECPrivateKey) : !(key instanceof ECPublicKey)) {
      throw new InvalidKeyException(count < privateKeys ? "own EC private key expected"
                                                        : "EC public key expected");
    }
    if (!((ECKey) keys[0]).getECParams().equals(((ECKey) key).getECParams())) {
      throw new InvalidKeyException("key on another curve");
    }
    keys[count++] = key;
    if (lastPhase) {
      CryptoTransform transform = (CryptoTransform)
          CryptoManager.getInstance(CryptoTransform.TYPE, transformName);
      try {
        transform.init(5, keys, null);
        secret = transform.transform(null, 0, 0, true);
      } catch (IllegalArgumentException e) {
        throw new InvalidKeyException(e.getMessage());
      } finally {
        count = 1;
      }
    }
    return null;
  }

  protected byte[] engineGenerateSecret() throws IllegalStateException {
    if (secret == null) {
      throw new IllegalStateException("key agreement not completed");
    }
    byte[] result = secret;
    secret = null;
    return result;
  }

  protected int engineGenerateSecret(byte[] sharedSecret, int offset)
      throws IllegalStateException, ShortBufferException {
    if (secret != null && sharedSecret.length - offset < secret.length) {
      throw new ShortBufferException("need " + secret.length + " bytes");
    }
    byte[] result = engineGenerateSecret();
    System.arraycopy(result, 0, sharedSecret, offset, result.length);
    return result.length;
  }

  protected SecretKey engineGenerateSecret(String algorithm)
      throws IllegalStateException, java.security.NoSuchAlgorithmException, InvalidKeyException {
    return new SecretKeySpec(engineGenerateSecret(), algorithm);
  }
}
