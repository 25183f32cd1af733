/*
 * Runs two-party Diffie-Hellman. engineInit stores the private exponent with its p and g,
 * engineDoPhase checks the peer key and computes the shared value into secret, and one
 * engineGenerateSecret call then hands it out and clears it. A new secret needs another doPhase,
 * and a doPhase before engineInit fails.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.spec.X942ParameterSpec;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two-party Diffie-Hellman key agreement (PKCS#3): the shared secret is y^x mod p, given as many
 * bytes as p. The other party's public key must be on the same p and g and pass the public value
 * check ("DHPublicKeyValid", with q for X9.42 parameters).
 */
public final class DHKeyAgreementSpi extends KeyAgreementSpi {
  private BigInteger x;
  private BigInteger p;
  private BigInteger g;
  /**
   * Null except between a successful doPhase and the next generateSecret; engineInit also clears
   * it.
   */
  private byte[] secret;

  protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
    if (!(key instanceof DHPrivateKey)) {
      throw new InvalidKeyException("not a DH private key");
    }
    DHParameterSpec params = ((DHPrivateKey) key).getParams();
    x = ((DHPrivateKey) key).getX();
    p = params.getP();
    g = params.getG();
    secret = null;
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (params != null) {
      throw new InvalidAlgorithmParameterException("DH key agreement takes no parameters");
    }
    engineInit(key, random);
  }

  protected Key engineDoPhase(Key key, boolean lastPhase)
      throws InvalidKeyException, IllegalStateException {
    if (x == null) {
      throw new IllegalStateException("not initialized");
    }
    if (!lastPhase) {
      throw new IllegalStateException("only two-party agreement is supported");
    }
    if (!(key instanceof DHPublicKey)) {
      throw new InvalidKeyException("not a DH public key");
    }
    DHParameterSpec params = ((DHPublicKey) key).getParams();
    if (!p.equals(params.getP()) || !g.equals(params.getG())) {
      throw new InvalidKeyException("public key on other parameters");
    }
    // A foreign DHPublicKey is wrapped in DHPublicKeyImpl so that its validate check can be used.
    DHPublicKeyImpl pub = (key instanceof DHPublicKeyImpl) ? (DHPublicKeyImpl) key
                                                           : new DHPublicKeyImpl((DHPublicKey) key);
    // q comes from the peer's parameters only when they are an X942ParameterSpec; for plain DH
    // parameters validate gets null.
    BigInteger q = (params instanceof X942ParameterSpec) ? ((X942ParameterSpec) params).getQ() : null;
    if (!pub.validate(q)) {
      throw new InvalidKeyException("invalid public value");
    }
    // toByteArray can be a sign byte longer than p or shorter than p, so the result is brought to
    // the byte length of p: a 1024-bit p gives (1024+7)/8 = 128 bytes.
    secret = Conversion.extendArray(pub.getY().modPow(x, p).toByteArray(), (p.bitLength() + 7) / 8);
    // A two-party agreement has no intermediate key, so null is returned.
    return null;
  }

  protected byte[] engineGenerateSecret() throws IllegalStateException {
    if (secret == null) {
      throw new IllegalStateException("key agreement not completed");
    }
    byte[] result = secret;
    // Clearing makes each secret one-shot: a second call without a new doPhase throws
    // IllegalStateException.
    secret = null;
    return result;
  }

  protected int engineGenerateSecret(byte[] sharedSecret, int offset)
      throws IllegalStateException, ShortBufferException {
    // The size check runs before the secret is consumed, so a too-short buffer leaves the secret
    // in place for a retry; with no secret the check is skipped and the inner call throws
    // IllegalStateException.
    if (secret != null && sharedSecret.length - offset < secret.length) {
      throw new ShortBufferException("need " + secret.length + " bytes");
    }
    byte[] result = engineGenerateSecret();
    System.arraycopy(result, 0, sharedSecret, offset, result.length);
    return result.length;
  }

  protected SecretKey engineGenerateSecret(String algorithm)
      throws IllegalStateException, java.security.NoSuchAlgorithmException, InvalidKeyException {
    // Uses the whole secret as key bytes under the given algorithm name, consuming it like the
    // other forms.
    return new SecretKeySpec(engineGenerateSecret(), algorithm);
  }
}
