/*
 * Provides a DESX cipher SPI built on DESSpi under the name "DESX", overriding only key-size
 * reporting. It checks the key's type, algorithm name and encoded length before returning a fixed
 * size.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;

public final class DESXCipherSpi extends DESSpi {

    public DESXCipherSpi() {
        super("DESX");
    }

    // Returns the DESX key size, given a DESX key
    protected final int engineGetKeySize(Key key)
        throws InvalidKeyException {

        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Invalid DESX key.");
        }
        // The algorithm check uses a case-sensitive equals, so a name that differs from "DESX"
        // only in letter case is rejected.
        if (!key.getAlgorithm().equals("DESX")) {
            throw new InvalidKeyException("Invalid DESX key.");
        }

        // The encoded key must be exactly 24 bytes; any other length fails here.
        if (key.getEncoded().length != 8 * 3) {
            throw new InvalidKeyException("Invalid DESX key length.");
        }

        return 118;
    }

}
