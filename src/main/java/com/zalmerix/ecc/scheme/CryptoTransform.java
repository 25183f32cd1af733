package com.zalmerix.ecc.scheme;

import java.util.Random;

/**
 * <p/>
 * Base class of every transform: a cipher, hash, MAC, signature, encoding, key generator or key
 * decoder that the SPIs obtain by name from the CryptoManager. The mode given to init is 1 (sign),
 * 2 (verify), 3 (encrypt), 4 (decrypt) or 5 (a single-purpose operation such as hashing or key
 * generation); 0 means the transform has not been initialized.
 */
public abstract class CryptoTransform {
  /**
   * The class object that the CryptoManager is asked for.
   */
  public static final Class TYPE = CryptoTransform.class;

  /**
   * The name of the algorithm this transform implements.
   */
  protected String algorithmName;

  /**
   * The mode given to init, or 0 when the transform is not initialized.
   */
  protected int mode;

  /**
   * The random number generator given to init; may be null.
   */
  protected Random random;

  /**
   * 2 when the transform hashes its input, 1 when the input is already the digest.
   */
  protected int hashMode = 2;

  /**
   * Constructs a transform for the named algorithm.
   *
   * @param algorithmName the algorithm name
   */
  protected CryptoTransform(String algorithmName) {
    this.algorithmName = algorithmName;
  }

  /**
   * Initializes this transform; subclasses check the mode and the arguments.
   *
   * @param mode   the transform mode
   * @param args   the parameters of the operation, may be null
   * @param random random number generator, may be null
   */
  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    this.mode = mode;
    this.random = random;
  }

  /**
   * Returns this transform to the uninitialized state.
   */
  public void reset() {
    mode = 0;
  }

  /**
   * Returns the name of the algorithm.
   */
  public String getAlgorithm() {
    return algorithmName;
  }

  /**
   * Returns the mode given to init, 0 if not initialized.
   */
  public int getMode() {
    return mode;
  }

  /**
   * Selects whether the transform hashes its input (2) or takes the digest as input (1).
   */
  public void setHashMode(int hashMode) {
    this.hashMode = hashMode;
  }

  /**
   * Returns the number of output bytes for the given number of input bytes.
   */
  public abstract int outputSize(int inputLength, boolean atFinish);

  /**
   * Returns the size of the input unit in bytes.
   */
  public int inputSize() {
    return 1;
  }

  /**
   * Tells whether input may be given in several calls.
   */
  public boolean isIncremental() {
    return true;
  }

  /**
   * Transforms the input into the output array and returns the number of bytes written.
   */
  public abstract int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException;

  /**
   * Transforms the input and returns the output bytes.
   */
  public byte[] transform(byte[] in, int inOff, int inLen, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    byte[] out = new byte[outputSize(inLen, atFinish)];
    int len = transform(in, inOff, inLen, out, 0, atFinish);
    if (len == out.length) {
      return out;
    }
    byte[] result = new byte[len];
    System.arraycopy(out, 0, result, 0, len);
    return result;
  }

  /**
   * Transforms the input into an object; transforms that produce keys override this.
   */
  public Object transformToObject(byte[] in, int inOff, int inLen, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    return transform(in, inOff, inLen, atFinish);
  }

  /**
   * Verifies a signature over the input given so far; signature transforms override this.
   */
  public boolean verify(byte[] sig, int sigOff, int sigLen) {
    throw new IllegalStateException("verify not supported by " + algorithmName);
  }

  /**
   * Checks the result of an operation; transforms with a pair-wise test override this.
   */
  protected boolean selfTest(byte[] in, int inOff, int inLen, boolean done, Object result) {
    return true;
  }

  /**
   * Tells whether a failure is to be injected for testing.
   */
  protected boolean isFaultInjectionEnabled() {
    return false;
  }
}
