/*
 * Static helpers return new copies of char, byte and BigInteger arrays, and a null array comes
 * back as null. copyBytes hands the whole array to copyRange, which checks the bounds before
 * copying.
 */
package com.zalmerix.ecc.util;

import java.math.BigInteger;

/**
 * Array copy methods
 */
public class ArrayCopy {

    public static char [] copyChars(char [] in) {
        if (in == null) {
            return null;
        }
        char []out = new char[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i];
        }
        return(out);
    }

    public static byte [] copyBytes(byte [] in) {
        // A null input gives null, by copyRange's null check.
        return(copyRange(in,0,in == null ? 0 : in.length));
    }

    /**
     * Throws for a negative length or for a range that runs past the end. For example, offset 3
     * and length 5 on a 6-byte array gives 8 > 6.
     */
    public static byte [] copyRange(byte [] in, int offset, int length) {
        if (in == null) {
            return(null);
        }
        if (length<0) {
            throw new ArrayIndexOutOfBoundsException("negative length");
        }
        if (offset+length>in.length) {
            throw new ArrayIndexOutOfBoundsException("length+offset > buffer.length");
        }
        byte out[] = new byte[length];
        for (int i=offset; i<offset+length; i++) {
            out[i - offset] = in[i];
        }
        return(out);
    }

    public static BigInteger [] copyIntegers(BigInteger [] in) {
        if (in == null) {
            return(null);
        }
        BigInteger [] out = new BigInteger[in.length];
        for (int i = 0; i < in.length; i++) {
            // Each element is rebuilt from its two's-complement bytes, which gives an equal value.
            // A null element throws here.
            out[i] = new BigInteger(in[i].toByteArray());
        }
        return out;
    }
}
