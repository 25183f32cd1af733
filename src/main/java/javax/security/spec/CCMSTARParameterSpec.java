package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of AES in CCM* mode: the nonce (7 to 13 bytes), the associated data (may be null)
 * and the MAC length in bytes (0, 4, 6, ..., 16).
 */
public class CCMSTARParameterSpec implements AlgorithmParameterSpec {
    private byte[] nonce, associatedData;
    private int macLength;

    public CCMSTARParameterSpec(byte[] nonce, byte[] associatedData, int macLength) {
        if (nonce == null)
            throw new IllegalArgumentException("nonce required");
        this.nonce = nonce.clone();
        this.associatedData = associatedData == null ? null : associatedData.clone();
        this.macLength = macLength;
    }

    public byte[] getNonce() {
        return nonce.clone();
    }

    public byte[] getAssociatedData() {
        return associatedData == null ? null : associatedData.clone();
    }

    public int getMacLength() {
        return macLength;
    }
}
