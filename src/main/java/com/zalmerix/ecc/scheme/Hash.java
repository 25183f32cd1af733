package com.zalmerix.ecc.scheme;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

import java.util.Random;

/**
 * <p/>
 * Hash transform (mode 5). Non-final calls feed the input; the final call returns the digest of
 * everything fed since init or the last final call and starts a new digest. The arithmetic is
 * Bouncy Castle's; each nested class fixes the digest.
 */
public class Hash extends CryptoTransform {
  private final Digest digest;

  /**
   * Constructs a hash transform over the named digest.
   *
   * @param name the digest name in its dashed form, e.g. SHA-256
   */
  protected Hash(String name) {
    super(name);
    digest = createDigest(name);
  }

  /**
   * Returns a new digest for a name such as SHA-1, SHA1, sha256 or MD5.
   *
   * @throws IllegalArgumentException for an unknown name
   */
  public static Digest createDigest(String name) {
    String n = name.toUpperCase().replaceAll("-", "");
    if (n.equals("SHA1")) {
      return new SHA1Digest();
    } else if (n.equals("SHA224")) {
      return new SHA224Digest();
    } else if (n.equals("SHA256")) {
      return new SHA256Digest();
    } else if (n.equals("SHA384")) {
      return new SHA384Digest();
    } else if (n.equals("SHA512")) {
      return new SHA512Digest();
    } else if (n.equals("MD5")) {
      return new MD5Digest();
    } else if (n.equals("MD2")) {
      return new MD2Digest();
    }
    throw new IllegalArgumentException("unknown hash " + name);
  }

  /**
   * Starts a new digest.
   *
   * @param mode must be 5
   */
  public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
    if (mode != 5) {
      throw new IllegalArgumentException("wrong mode");
    }
    super.init(mode, args, random);
    digest.reset();
  }

  public void reset() {
    super.reset();
    digest.reset();
  }

  public int outputSize(int inputLength, boolean atFinish) {
    return atFinish ? digest.getDigestSize() : 0;
  }

  public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
      throws IllegalArgumentException, IllegalStateException {
    if (in != null) {
      digest.update(in, inOff, inLen);
    }
    return atFinish ? digest.doFinal(out, outOff) : 0;
  }

  public static final class SHA1 extends Hash {
    public SHA1() {
      super("SHA-1");
    }
  }

  public static final class SHA224 extends Hash {
    public SHA224() {
      super("SHA-224");
    }
  }

  public static final class SHA256 extends Hash {
    public SHA256() {
      super("SHA-256");
    }
  }

  public static final class SHA384 extends Hash {
    public SHA384() {
      super("SHA-384");
    }
  }

  public static final class SHA512 extends Hash {
    public SHA512() {
      super("SHA-512");
    }
  }

  public static final class MD2 extends Hash {
    public MD2() {
      super("MD2");
    }
  }

  public static final class MD5 extends Hash {
    public MD5() {
      super("MD5");
    }
  }
}
