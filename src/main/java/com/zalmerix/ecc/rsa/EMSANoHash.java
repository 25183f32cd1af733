package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

/**
 *  EMSA_PKCS1_NoHash "perform" the signature without a hash of the byte array.
 *  You must pass the already hashed message buffer.
 *
 * <p>
 *  The name of the hash algorithm used to produce the digest is passed
 *  as a parameter using the init method.
 * <p>
 *  Only mode 5 is accepted. The input byte array is taken as the digest
 *  and the encoding is formed from it.
 * <p>
 */
public final class EMSANoHash extends CryptoTransform {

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
   * Digest name from init. digestPrefix picks the prefix from this name, not from the NOHASH
   * transform.
   */
  private String hashName;
  private CryptoTransform hashTransform;

  /**
   *  Main constructor.
   */
  public EMSANoHash() {
    super("EMSA-PKCS1-V1_5-Encode-NoHash");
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
   *        is the String name of the hashing algorithm that produced the
   *        digest. The whole array is passed to the init of the
   *        NOHASH transform.
   * @param random a random number generator passed to the NOHASH transform.
   * @exception IllegalArgumentException thrown in case of incorrect params.
   */
  public void init(int mode, Object[] params, Random random)
    throws IllegalArgumentException {
    reset();
    super.init(mode, params, random);
    if (mode != 5 || params == null) {
      reset();
      throw new IllegalArgumentException("wrong params");
    }
    hashName = (String)params[0];
    // The NOHASH transform is reused only when its reported algorithm equals hashName; otherwise a
    // new one is created.
    if (hashTransform == null ||
        !hashTransform.getAlgorithm().equals(hashName)) {
      hashTransform = (CryptoTransform)
         CryptoManager.getInstance(CryptoTransform.TYPE, "NOHASH");
    }
    // The whole params array is forwarded, so entries after the hash name are read by the NOHASH
    // transform.
    hashTransform.init(5, params, random);
    // An unknown digest name is rejected here, so later calls can rely on a non-null prefix.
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
    // Minimum size: prefix + digest length (the prefix's last byte) + 10 for 0x01, eight 0xff
    // bytes and 0x00.
    return prefix.length + (int)prefix[prefix.length-1] + 10;
  }

  /**
   * Perform a transformation of an input byte array using the current
   * settings of this CryptoTransform. Non-final calls only feed the
   * NOHASH transform; the final call writes the encoding into the
   * output buffer.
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
    // Non-final calls only pass input on to the NOHASH transform; nothing is written here.
    if (!finalBlock) {
      // nothing out
      hashTransform.transform(inBuf, inOffset, inLength, false);
      return 0; // no change in offset;
    }

    // The final call yields the already computed digest that was passed in.
    byte[] msgBuf = hashTransform.transform(inBuf, inOffset, inLength, true);
    byte[] prefix = digestPrefix();

    // add "1" + "ff" padding + "0", then the prefix and the digest
    int n = outBuf.length - outOffset;
    // This check guarantees at least eight 0xff padding bytes; the encoding always fills
    // everything from outOffset to the end of outBuf.
    if (n < prefix.length + msgBuf.length + 10)
      throw new IllegalArgumentException
         ("intended enc. msg. too short.");
    outBuf[outOffset++] = 0x1;
    // Padding takes what remains. For example, n = 128 with a 19-byte prefix and a 32-byte digest
    // gives pad = 75.
    int pad = n-msgBuf.length-prefix.length-2;
    while (pad > 0) {
      outBuf[outOffset++] = (byte)0xff;
      pad--;
    }
    outBuf[outOffset++] = 0x0;
    System.arraycopy(prefix, 0, outBuf, outOffset, prefix.length);
    outOffset += prefix.length;
    System.arraycopy(msgBuf, 0, outBuf, outOffset, msgBuf.length);

    return n;
  }


  /**
   * Return the byte array prefix for this digest name.
   */
  private byte[] digestPrefix() {
    if (hashName.equals("SHA-1")) return sha1Prefix;
    if (hashName.equals("MD2")) return md2Prefix;
    if (hashName.equals("MD5")) return md5Prefix;
    if (hashName.equals("SHA-224")) return sha224Prefix;
    if (hashName.equals("SHA-256")) return sha256Prefix;
    if (hashName.equals("SHA-384")) return sha384Prefix;
    if (hashName.equals("SHA-512")) return sha512Prefix;
    return null;
  }

}
