/*
 * Derives a pseudorandom block of a requested length from a seed, for hash-based generators built
 * on DRBG. The constructor gets a CryptoTransform for the algorithm name from CryptoManager.
 * fillBlock then hashes a one-byte counter, the four-byte length and the seed once per block,
 * joins the digests and cuts the result to the requested size.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

abstract class HashOperationRandom extends DRBG {
    protected int hashLength;
    protected CryptoTransform hashTransform;
    
    protected HashOperationRandom(String algorithmName, int hashLength, long maxLength, boolean continuousTestEnabled) {
        super(algorithmName, maxLength, continuousTestEnabled);
        this.hashLength = hashLength;

        this.hashTransform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, algorithmName);
        this.hashTransform.init(5, null, null);
    }
    
     protected byte[] fillBlock(byte[] seed, int inLength) throws IllegalArgumentException {
        byte[] hashed = null;

        // The counter is one byte starting at 1, so capping at 255 blocks keeps it from wrapping
        // to 0.
        if (inLength > (255*hashLength)) {
             throw new IllegalArgumentException(
             "requested hash derive is too big");
        }

        // Ceiling division: inLength 440 with hashLength 256 gives 1 plus a remainder, so 2
        // blocks.
        int iterations = inLength/hashLength;
        if (inLength%hashLength > 0)
        {
           iterations++;
        }

        byte counter = 0x01;
        byte[] sizeBits = new byte[4];
        // Big-endian encoding of inLength, so 440 becomes 00 00 01 B8.
        sizeBits[0] = (byte)((inLength >> 24) & 0xff);
        sizeBits[1] = (byte)((inLength >> 16) & 0xff);
        sizeBits[2] = (byte)((inLength >> 8) & 0xff);
        sizeBits[3] = (byte)(inLength & 0xff);

        // hash(counter || bit length || seed), concatenated for each block
        for (int i = 0; i < iterations; i++) {
            // Re-initialised per block so each digest covers only this block's input; the closing
            // transform call passes true and returns that digest.
            this.hashTransform.init(5, null, null);

            byte[] outbytes = new byte[1];
            outbytes[0] = counter; // prepend the counter to the seed
            this.hashTransform.transform(outbytes, 0, 1, false);

            this.hashTransform.transform(sizeBits, 0, 4, false);
             hashed = concatArrays(hashed, this.hashTransform.transform(seed, 0, seed.length, true));

            counter++;
        }

        // truncate to the requested bit length
        int size = (inLength >> 3);
        byte[] retRounded = new byte[size];
        System.arraycopy(hashed, 0, retRounded, 0, size);

        return retRounded;
    }
}
