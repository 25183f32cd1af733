package javax.security.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * This class specifies a DESX ("DES with whitening") key.
 */
public class DESXKeySpec implements KeySpec {

    /** The key. */
    private byte[] key;

    /** Length of the DESX key material in bytes. */
    private static final int KEY_LENGTH = 24;

    /**
     * Creates a DESXKeySpec using the first 24 bytes in
     * <code>key</code> as the key material for the DESX key.
     */
    public DESXKeySpec(byte[] key) throws InvalidKeyException
    {
        this(key, 0);
    }

    /**
     * Creates a DESXKeySpec using the first 24 bytes in <code>key</code>,
     * beginning at <code>offset</code> inclusive, as the key material for
     * the DESX key.
     * <P>The bytes that constitute the DESX key are those between
     * <code>key[offset]</code> and <code>key[offset+23]</code> inclusive.
     */
    public DESXKeySpec(byte[] key, int offset) throws InvalidKeyException
    {
        if (key == null)
            throw new InvalidKeyException("Need key data");
        // Only bytes from offset onward count. A 30-byte array with offset 6 leaves exactly 24
        // bytes and is accepted; offset 7 leaves 23 and is rejected.
        if (key.length - offset < KEY_LENGTH)
            throw new InvalidKeyException("DESX key too short");
        this.key = new byte[KEY_LENGTH];
        // Only the 24 key bytes are kept, copied out so that later changes to the caller's array
        // do not affect this spec.
        System.arraycopy(key, offset, this.key, 0, KEY_LENGTH);
    }

    /**
     * Gets the DESX key material.
     */
    public byte[] getKey()
    {
        // A new 24-byte copy is returned each time so that callers cannot change the stored key
        // material.
        byte[] tmp = new byte[KEY_LENGTH];
        System.arraycopy(key, 0, tmp, 0, KEY_LENGTH);
        return tmp;
    }
}
