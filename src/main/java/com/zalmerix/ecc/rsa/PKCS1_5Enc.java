/*
 * Builds an EME-PKCS1-v1_5 block that fills everything from outOff to the end of out: a type byte,
 * padding, a zero separator, then the message. init must set mode 5, and its optional Boolean
 * picks type 2 with random nonzero padding (the default) or type 1 with 0xFF padding. maxIn and
 * outputSize both account for the ten bytes of overhead.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

/**
 * Implements the RSA EME-PKCS1-V1_5 Encoding scheme
 */
public final class PKCS1_5Enc extends CryptoTransform implements
        outputSizeSelectable {

    private Boolean useRandomPadding;

    public PKCS1_5Enc() {
        super("EME-PKCS1-v1_5-Encode");
    }

    public void reset() {
        super.reset();
    }

    public void init(int mode, Object[] params, Random r)
            throws IllegalArgumentException {
        reset();
        super.init(mode, params, r);
        useRandomPadding = Boolean.TRUE;
        if (params != null && params.length == 1 && params[0] != null) {
            useRandomPadding = new Boolean(((Boolean) params[0]).booleanValue());
        }
        if (mode != 5) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }

    public int outputSize(int in, boolean finalData)
            throws IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode.");
        }
        return in + 10;
    }

    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff,
            boolean finalData)
            throws IllegalArgumentException, IllegalStateException {
        if ((mode != 5) || (!finalData)) {
            throw new IllegalStateException("wrong mode or not done");
        }
        if (!finalData) {
            throw new IllegalArgumentException("not done");
        }
        int outLen = out.length - outOff;
        // Keeps at least eight padding bytes: type byte plus separator plus eight makes ten.
        if (inLen > outLen - 10) {
            throw new IllegalArgumentException("msg too long.");
        }
        if (Boolean.TRUE.equals(useRandomPadding)) {
            out[outOff++] = 2;
            // Example: 16 bytes of room and a 6-byte message give 16 - 6 - 2 = 8 padding bytes, so
            // 1 + 8 + 1 + 6 fills all 16.
            for (int r = outLen - inLen - 2; r > 0; r--) {
                do {
                    out[outOff] = (byte) random.nextInt();
                } while (out[outOff] == 0);
                outOff++;
            }
        } else {
            out[outOff++] = 1;
            for (int r = outLen - inLen - 2; r > 0; r--) {
                out[outOff] = (byte) 0xFF;
                outOff++;
            }
        }
        out[outOff++] = 0;
        System.arraycopy(in, inOff, out, outOff, inLen);
        return outLen;
    }

    public boolean isIncremental() {
        return false;
    }

    public int maxIn(int fixedOut) {
        return fixedOut - 10;
    }
}
