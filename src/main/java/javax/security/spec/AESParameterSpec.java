/*
 * Holds an AES block length and an optional IV, copying the IV both when it is stored and when
 * getIV returns it, so those arrays stay separate from the stored one.
 */
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/***************************************************************
AES Parameter specifications (block size and iv).
*****************************************************************/
public class AESParameterSpec implements AlgorithmParameterSpec {

    private int blockLen;
    private byte[] iv;

    public AESParameterSpec(int blockLen, byte[] iv)  {
        this.blockLen = blockLen;
        if (iv != null) {
            // Copying keeps later writes to the caller's array from changing this spec.
            this.iv = new byte[iv.length];
            System.arraycopy(iv, 0, this.iv, 0, iv.length);
        } else {
            this.iv = null;
        }
    }

    /**
     * An IV with the default block length of 128.
     */
    public AESParameterSpec(byte[] iv)  {
        this(128, iv);
    }

    public byte[] getIV()  {
        // A spec built with a null IV returns null here rather than an empty array.
        if(iv == null) return null;
        byte[] out = new byte[iv.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        return out;
    }

    public AlgorithmParameterSpec getParameterSpec(Class cl)  {
        // With no IV there is nothing to wrap, so null is returned.
        if(iv!=null)
            return new IvParameterSpec(iv);
        else return null;
    }

    public Integer getblockLen() {
        return(new Integer(blockLen));
    }
}
