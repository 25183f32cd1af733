package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.util.Random;

/**
 * The OAEP class define common base data
 * for OAEP encoding and decoding.
 */
public abstract class OAEP extends CryptoTransform {

  /**
   * The transform generating the mask.
   */
  protected CryptoTransform maskGenerator;
  
  /**
   * The hash of the label.
   */
  protected byte[] labelHash;
  

  /**
   *  Main constructor.
   */
  protected OAEP(String name) {
    super(name);
  }
  
  /**
   *  Reset state of this transform to allow new transforms.
   */
  public void reset() {
    super.reset();
    if (maskGenerator != null) {
      maskGenerator.reset();
    }
    // The label hash length also serves as the hash length for seed and size computations, so
    // transform needs a prior successful init.
    labelHash = null;
  }

  /**
   * Initialize this transform with respect to a mode and parameters.
   *
   * @param mode the mode of operation. It must be 5.
   * @param params the parameters for this init method: the hash name,
   *        the mask generator name and, optionally, the label.
   * @param random the random generator used during this transform.
   *        It must not be null.
   * @exception IllegalArgumentException thrown in case of incorrect params.
   */
  public void init(int mode, Object[] params, Random random)
    throws IllegalArgumentException {
    reset();
    super.init(mode, params, random);
    // random is required because the encoder draws its seed from it.
    if (mode != 5 || random == null || params == null
        || params.length < 2)  {
      reset();
      throw new IllegalArgumentException("wrong params");
    }
    // set the mask generator
    String newName = (String)params[1];
    // The mask generator is reused while its name is unchanged.
    if (maskGenerator == null ||
        !maskGenerator.getAlgorithm().equals(newName)) {
      maskGenerator = (CryptoTransform)
        CryptoManager.getInstance(CryptoTransform.TYPE, newName);
    }
    // hash the label
    CryptoTransform hash = (CryptoTransform)
         CryptoManager.getInstance(CryptoTransform.TYPE,
                                   (String)params[0]);
    // The label is hashed once, here at init. Without a label, this is the hash of empty input.
    hash.init(5, null, null);
    byte[] label = null;
    if (params.length >= 3)
      label = (byte[])params[2];
    labelHash =  hash.transform(label, 0,
                                label == null ? 0 : label.length,
                                true);
  }

  /**
   * Tells if this transform is incremental and perform best
   * over a large number of lengthy chunks of data.
   *
   * @return does this transform perform best incrementally.
   */
  public boolean isIncremental() {
    // The whole message must arrive in one final call.
    return false;
  }

  /**
   *  Apply a mask to the data given a seed.
   *
   * @param data the data to be masked
   * @param seed the seed used to generate the mask
   * @param length the length of the mask
   * @return the mask xored with the data.
   */
  protected byte[] applyMask(byte[] data , byte[] seed, int length) {
    // The generator is re-initialized with the seed on every call, so each mask depends only on
    // that seed and the requested length.
    maskGenerator.init(5,  new Object[]{seed},
                       null);
    byte[] mask = maskGenerator.transform(null, 0, length, true);
    int i = 0;
    // The XOR runs over mask.length bytes, so data must be at least that long.
    while (i < mask.length) {
      mask[i] ^= data[i];
      i++;
    }
    return mask;
  }
}
