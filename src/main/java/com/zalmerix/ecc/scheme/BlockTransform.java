package com.zalmerix.ecc.scheme;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.engines.RC532Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RC2Parameters;
import org.bouncycastle.crypto.params.RC5Parameters;

import java.util.Random;

/**
 * <p/>
 * Block cipher transform (mode 3 encrypts, 4 decrypts) in the modes ECB, CBC, CFB, OFB and CTR.
 * The init arguments are {mode name, Integer feedback bits or null, byte[] key, byte[] IV (not for
 * ECB), extra}; CFBn/OFBn take n from the name, plain CFB/OFB from the second slot, else a whole
 * block. The fifth slot carries the RC2 effective key bits or the RC5 rounds. ECB and CBC take
 * whole blocks; CFB, OFB and CTR take any length. The final call returns the mode to its IV.
 * The block arithmetic is Bouncy Castle's; each nested class fixes the engine.
 */
public abstract class BlockTransform extends CryptoTransform {
  private final int blockSize;
  private BlockCipher blockMode;
  private StreamCipher streamMode;

  protected BlockTransform(String name) {
    super(name);
    blockSize = createEngine().getBlockSize();
  }

  /**
   * Returns a new engine of this algorithm.
   */
  protected abstract BlockCipher createEngine();

  /**
   * Returns the engine's key parameters for the key and the fifth init slot.
   */
  protected CipherParameters keyParameters(byte[] key, Object extra) {
    return new KeyParameter(key);
  }

  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if ((mode != 3 && mode != 4) || args == null || args.length < 3 || !(args[0] instanceof String)
        || !(args[2] instanceof byte[])) {
      throw new IllegalArgumentException("wrong mode or parameters");
    }
    String name = ((String) args[0]).toUpperCase();
    String kind = name.replaceAll("[0-9]", "");
    int bits = blockSize * 8;
    if (!kind.equals(name)) {
      bits = Integer.parseInt(name.substring(kind.length()));
    } else if (args[1] instanceof Integer) {
      bits = ((Integer) args[1]).intValue();
    }
    BlockCipher engine = createEngine();
    CipherParameters p = keyParameters((byte[]) args[2], args.length > 4 ? args[4] : null);
    if (!kind.equals("ECB")) {
      if (args.length < 4 || !(args[3] instanceof byte[])) {
        throw new IllegalArgumentException("IV required");
      }
      p = new ParametersWithIV(p, (byte[]) args[3]);
    }
    if ((kind.equals("CFB") || kind.equals("OFB")) && (bits % 8 != 0 || bits < 8 || bits > blockSize * 8)) {
      throw new IllegalArgumentException("wrong feedback size " + bits);
    }
    blockMode = null;
    streamMode = null;
    if (name.equals("ECB")) {
      blockMode = engine;
    } else if (name.equals("CBC")) {
      blockMode = new CBCBlockCipher(engine);
    } else if (kind.equals("CFB")) {
      streamMode = new CFBBlockCipher(engine, bits);
    } else if (kind.equals("OFB")) {
      streamMode = new OFBBlockCipher(engine, bits);
    } else if (name.equals("CTR")) {
      streamMode = new SICBlockCipher(engine);
    } else {
      throw new IllegalArgumentException("unknown mode " + name);
    }
    if (blockMode != null) {
      blockMode.init(mode == 3, p);
    } else {
      streamMode.init(mode == 3, p);
    }
    super.init(mode, args, random);
  }

  public int inputSize() {
    return blockSize;
  }

  public int outputSize(int inputLength, boolean atFinish) {
    return inputLength;
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (mode == 0) {
      throw new IllegalStateException("not initialized");
    }
    if (streamMode != null) {
      if (inLen > 0) {
        streamMode.processBytes(in, inOff, inLen, out, outOff);
      }
    } else {
      if (inLen % blockSize != 0) {
        throw new IllegalArgumentException("input is not a multiple of the block size");
      }
      for (int i = 0; i < inLen; i += blockSize) {
        blockMode.processBlock(in, inOff + i, out, outOff + i);
      }
    }
    if (atFinish) {
      if (streamMode != null) {
        streamMode.reset();
      } else {
        blockMode.reset();
      }
    }
    return inLen;
  }

  public static final class AES extends BlockTransform {
    public AES() {
      super("AES");
    }

    protected BlockCipher createEngine() {
      return new AESEngine();
    }
  }

  public static final class DES extends BlockTransform {
    public DES() {
      super("DES");
    }

    protected BlockCipher createEngine() {
      return new DESEngine();
    }
  }

  public static final class TDES extends BlockTransform {
    public TDES() {
      super("TDES");
    }

    protected BlockCipher createEngine() {
      return new DESedeEngine();
    }
  }

  /**
   * DESX: C = K2 xor DES_K(P xor K1), with the 24-byte key laid out as K, K1, K2.
   */
  public static final class DESX extends BlockTransform {
    public DESX() {
      super("DESX");
    }

    protected BlockCipher createEngine() {
      return new BlockCipher() {
        private final DESEngine des = new DESEngine();
        private final byte[] pre = new byte[8], post = new byte[8], buf = new byte[8];

        public void init(boolean forEncryption, CipherParameters params) {
          byte[] key = ((KeyParameter) params).getKey();
          if (key.length != 24) {
            throw new IllegalArgumentException("DESX key must be 24 bytes");
          }
          des.init(forEncryption, new KeyParameter(key, 0, 8));
          System.arraycopy(key, forEncryption ? 8 : 16, pre, 0, 8);
          System.arraycopy(key, forEncryption ? 16 : 8, post, 0, 8);
        }

        public String getAlgorithmName() {
          return "DESX";
        }

        public int getBlockSize() {
          return 8;
        }

        public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
          for (int i = 0; i < 8; i++) {
            buf[i] = (byte) (in[inOff + i] ^ pre[i]);
          }
          des.processBlock(buf, 0, out, outOff);
          for (int i = 0; i < 8; i++) {
            out[outOff + i] ^= post[i];
          }
          return 8;
        }

        public void reset() {
        }
      };
    }
  }

  public static final class ARC2 extends BlockTransform {
    public ARC2() {
      super("ARC2");
    }

    protected BlockCipher createEngine() {
      return new RC2Engine();
    }

    protected CipherParameters keyParameters(byte[] key, Object extra) {
      return extra instanceof Integer ? new RC2Parameters(key, ((Integer) extra).intValue()) : new RC2Parameters(key);
    }
  }

  /**
   * RC5 with 32-bit words; the fifth init slot gives the rounds, 12 when absent.
   */
  public static final class RC5 extends BlockTransform {
    public RC5() {
      super("RC5");
    }

    protected BlockCipher createEngine() {
      return new RC532Engine();
    }

    protected CipherParameters keyParameters(byte[] key, Object extra) {
      return new RC5Parameters(key, extra instanceof Integer ? ((Integer) extra).intValue() : 12);
    }
  }
}
