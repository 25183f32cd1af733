/*
 * Strips EME-PKCS1-v1_5 padding from a decrypted block that starts at the block-type byte, with no
 * leading zero byte. init must set mode 5 first, and its optional Boolean picks block type 2 with
 * random nonzero padding (the default) or block type 1 with 0xFF padding. transform then checks
 * the layout and copies out the message after the zero separator, and every failure raises the
 * same "decoding error".
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

/**
 * Implements the RSA EME-PKCS1-V1_5 Decoding scheme
 */
public final class PKCS1_5Dec extends CryptoTransform {

    /**
     * True expects block type 2, false block type 1; set again on every init.
     */
    private Boolean useRandomPadding;

    public PKCS1_5Dec() {
        super("EME-PKCS1-v1_5-Decode");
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
            // params[0] must be a Boolean; a null slot or any other array length keeps the
            // default.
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
        // Upper bound: the type byte, at least eight padding bytes and the separator make ten
        // bytes before the message.
        return in - 10;
    }

    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff,
            boolean finalData)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode");
        }
        if (!finalData) {
            throw new IllegalArgumentException("not done");
        }
        int start = 0;
        int end = inOff + inLen;
        boolean good = false;
        if (Boolean.TRUE.equals(useRandomPadding)) {
            if (inLen > 10 && in[inOff] == 2) {
                good = true;
            }
            if (good) {
                // skip the nonzero padding bytes
                for (inOff++, start = inOff; inOff < end && in[inOff] != 0;
                        inOff++) {
                    ;
                }
            }
        } else {
            if (inLen > 10 && in[inOff] == 1) {
                good = true;
            }
            if (good) {
                // skip the 0xFF padding bytes
                for (inOff++, start = inOff; inOff < end && in[inOff] == -1;
                        inOff++) {
                    ;
                }
            }
        }
        // Example: a 16-byte input 02, eight nonzero bytes, 00, then six message bytes gives r =
        // 8, passes the checks, and after adding 2 copies 16 - 10 = 6 bytes.
        int r = inOff - start;
        if (!good || r < 8 || inOff >= end || in[inOff] != 0) {
            good = false;
        } else {
            good = true;
        }
        if (good) {
            // block type byte and zero separator
            r += 2;
            inOff++;
            System.arraycopy(in, inOff, out, outOff, inLen - r);
            return inLen - r;
        } else {
            throw new IllegalArgumentException("decoding error");
        }
    }

    public boolean isIncremental() {
        return false;
    }
}
