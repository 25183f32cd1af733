package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

/**
 *  EMSA_PKCS1_v1_5 is the encoding of a message as defined in
 *  PKCS #1, and specifies the "signing encoding" operation.
 *  Supported digests are MD2, MD5, SHA-1, SHA-224, SHA-256, SHA-384
 *  and SHA-512.
 * <p>
 *  The hash algorithm can be passed as a parameter using the init method.
 * <p>
 *  Only mode 5 is accepted. The input byte array is hashed and the
 *  encoding is formed from the digest.
 * <p>
 */
public final class EMSA extends CryptoTransform {

  /**
   * Prefixes placed in front of the digest, one per supported hash. outputSize reads the last byte
   * of each as the digest length.
   */
  private final static byte[] sha1Prefix =
    {0x30,0x21,0x30,0x09,0x06,0x05,0x2b,0x0e,0x03,0x02,0x1a,0x05,0x00,0x04,0x14};
  private final static byte[] md2Prefix =
    {0x30,0x20,0x30,0x0c,0x06,0x08,0x2a,
     (byte)0x86,0x48,(byte)0x86,(byte)0xf7,0x0d,0x02,0x02,0x05,0x00,0x04,0x10};
  private final static byte[] md5Prefix =
    {0x30,0x20,0x30,0x0c,0x06,0x08,0x2a,
     (byte)0x86,0x48,(byte)0x86,(byte)0xf7,0x0d,0x02,0x05,0x05,0x00,0x04,0x10};
  private final static byte[] sha224Prefix = 
    {0x30,0x2d,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x04,
     0x05,0x00,0x04,0x1c};
  private final static byte[] sha256Prefix = 
    {0x30,0x31,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x01,
     0x05,0x00,0x04,0x20};
  private final static byte[] sha384Prefix = 
    {0x30,0x41,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x02,
     0x05,0x00,0x04,0x30};
  private final static byte[] sha512Prefix = 
    {0x30,0x51,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x03,
     0x05,0x00,0x04,0x40};

  /**
   * Created by name and kept across init calls while the algorithm name stays the same; reset also
   * resets it.
   */
  private CryptoTransform hashTransform;

  /**
   *  Main constructor.
   */
  public EMSA() {
    super("EMSA-PKCS1-v1_5-Encode");
  }

  /**
   *  Reset state of this transform to allow new transforms.
   */
  public void reset() {
    super.reset();
    if (hashTransform != null)
      hashTransform.reset();
  }

  /**
   * Initialize this transform with respect to a mode and parameters.
   *
   * @param mode the mode of operation. It must be 5.
   * @param params the parameters for this init method. The first parameter
   *        is the String name of the hashing algorithm to be used.
   *        The optional second parameter, if it is an Object[], is passed
   *        to the init of the hash transform.
   * @param random a random number generator passed to the hash transform.
   * @exception IllegalArgumentException thrown in case of incorrect params.
   */
  public void init(int mode, Object[] params, Random random)
    throws IllegalArgumentException {
    // Reset first so settings from an earlier init do not carry over. Rejected parameters cause
    // another reset before the exception is thrown.
    reset();
    super.init(mode, params, random);
    if (mode != 5 || params == null) {
      reset();
      throw new IllegalArgumentException("wrong params");
    }
    String newName = (String)params[0];
    // reuse the hash transform when the algorithm is unchanged
    if (hashTransform == null ||
        !hashTransform.getAlgorithm().equals(newName)) {
      hashTransform = (CryptoTransform)
         CryptoManager.getInstance(CryptoTransform.TYPE, newName);
    }
    Object[] subParams = null;
    // Only an Object[] in the second slot is forwarded; anything else there is ignored and the
    // hash gets null parameters.
    if (params.length >= 2 && params[1] instanceof Object[])
      subParams = (Object[])params[1];
    hashTransform.init(5, subParams, random);
    // An unsupported hash is rejected here, so after a successful init digestPrefix never returns
    // null in outputSize or transform.
    if (digestPrefix() == null) {
      reset();
      throw new IllegalArgumentException("cannot handle this hash");
    }
  }

  /**
   * Return the output size of this transform. The input size and
   * the final flag are ignored; init should have been called before.
   *
   * @param inputLength, the length of the input
   * @param finalBlock did we apply a final block;
   * @return the size of the output.
   * @exception IllegalStateException in case the mode is not 5.
   */
  public int outputSize(int inputLength, boolean finalBlock) {
    if (mode != 5) {
      throw new IllegalStateException("wrong mode.");
    }
    byte[] prefix = digestPrefix();
    // This is the minimum encoding size: prefix + digest + 10. The 10 covers the 0x01 byte, eight
    // 0xff padding bytes and the 0x00 separator. The input length plays no part.
    return prefix.length + (int)prefix[prefix.length-1] + 10;
  }

  /**
   * Perform a transformation of an input byte array using the current
   * settings of this CryptoTransform. Non-final calls only feed the hash;
   * the final call writes the encoding into the output buffer.
   *
   * @param inBuf the byte array to be processed.
   * @param inOffset the offset in the in byte array where the signed data starts.
   * @param inLength the length of the data to be transfomed.
   * @param outBuf the byte array where the encoding will be copied;
   *               it is filled from outOffset to its end.
   * @param outOffset the offset in the out byte array where the
   *                 encoding will be outputed.
   * @param finalBlock if false, we expect further transform calls for the
   *        current transform.
   * @return the number of bytes written, 0 for a non-final call.
   *
   * @exception IllegalArgumentException if the output space is too short.
   * @exception IllegalStateException in case the mode is not 5.
   */
  public int transform(byte[] inBuf, int inOffset, int inLength,
                       byte[] outBuf, int outOffset, boolean finalBlock)
    throws IllegalArgumentException, IllegalStateException {

    if (mode != 5) {
      throw new IllegalStateException("wrong mode");
    }
    // Non-final calls only feed the hash; nothing is written and the running hash state is kept.
    if (!finalBlock) {
      // nothing out
      hashTransform.transform(inBuf, inOffset, inLength, false);
      return 0; // no change in offset;
    }

    // The final call returns the digest of everything fed so far.
    byte[] msgBuf = hashTransform.transform(inBuf, inOffset, inLength, true);
    byte[] prefix = digestPrefix();

    // add "1" + "ff" padding + "0", then the prefix and the digest
    int n = outBuf.length - outOffset;
    // This check guarantees at least eight 0xff padding bytes.
    if (n < prefix.length + msgBuf.length + 10)
      throw new IllegalArgumentException
         ("intended enc. msg. too short.");
    outBuf[outOffset++] = 0x1;
    // Padding fills whatever remains after 0x01, 0x00, the prefix and the digest. For example, n =
    // 128 with a 19-byte prefix and a 32-byte digest gives pad = 75.
    int pad = n-msgBuf.length-prefix.length-2;
    while (pad > 0) {
      outBuf[outOffset++] = (byte)0xff;
      pad--;
    }
    outBuf[outOffset++] = 0x0;
    System.arraycopy(prefix, 0, outBuf, outOffset, prefix.length);
    outOffset += prefix.length;
    System.arraycopy(msgBuf, 0, outBuf, outOffset, msgBuf.length);

    // Returns n, the whole remaining buffer, which can exceed the minimum given by outputSize.
    return n;
  }


  /**
   * Return the byte array prefix for this digest name.
   */
  private byte[] digestPrefix() {
    // Matches on the hash transform's reported name, so the name given at init must match one of
    // these exactly.
    String name = hashTransform.getAlgorithm();
    if (name.equals("SHA-1")) return sha1Prefix;
    if (name.equals("MD2")) return md2Prefix;
    if (name.equals("MD5")) return md5Prefix;
    if (name.equals("SHA-224")) return sha224Prefix;
    if (name.equals("SHA-256")) return sha256Prefix;
    if (name.equals("SHA-384")) return sha384Prefix;
    if (name.equals("SHA-512")) return sha512Prefix;
    return null;
  }

}
