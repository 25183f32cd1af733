package com.zalmerix.ecc.util;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Generates a pseudo-random number using a secure hash algorithm and a modulus
 * of 2^160. This implementation follows the Appendix 3.1 of the FIPS PUB 186
 * Signature Standard.
 * <br>
 * When the module is FIPS 140-1 mode, the Random instance performs continuous
 * random number generation test as specified in FIPS 140-1 Section 4.11.2.
 * The test associated with the Random class is not tested at power on.
 */
public class Random extends java.util.Random {
    byte [] lastOutput;
    private FIPSManager fipsManager;

    // For testing purposes, to force a failure of the continuous random number
    // generation test.
    private boolean injectFault = false;
    private BigInteger lastSeed = null;

    // the value of the current seed value X
    private BigInteger     seedValue    = null;

    // containing the pending seed that needs to be added to the seed value,
    // or null when there is none
    private BigInteger     pendingSeed;

    // the number of blocks that will be read to
    // produced random output
    private int blockCount;

    // the modulus to use in this implementation
    private static final BigInteger MODULUS = BigInteger.ZERO.setBit(160);

    // flag indicating whether or not this seed is initialized
    private boolean        initialized;

    // this variable checks to see how many times a Random instance has been
    // used in order to simulate a faulty Random number generator.
    private int callCount = 0;

    // SeedGenerator used to initialize this Random
    private static SeedGenerator seedGenerator = new SeedGenerator();


    /**
     * Constructs a new Random number generator, with an appropriate seed.
     */
    public Random() {
        fipsManager = FIPSManager.getInstance();
        if (fipsManager.isFIPSMode()) {
                lastOutput = new byte[20];
        }
        initialized = true;
    }

    /**
     * Constructs a new Random number generator, with the given seed.
     * @param seed long the seed value for this generator.
     */
    public Random(long seed) {
        super(seed);
        seedValue = BigInteger.valueOf(seed);
         fipsManager = FIPSManager.getInstance();
        if (fipsManager.isFIPSMode()) {
            // The initial random number generation does not count
            // as the first call.
            lastSeed = BigInteger.valueOf(seed);
            lastOutput = new byte[20];
            // Primes lastOutput for the continuous test; this block is never returned to the
            // caller.
            nextBytes(lastOutput);
        }
        initialized = true;
    }

    /**
     * Constructs a new Random number generator, with a specific seed.
     * @param seedArray A big-endian byte array. Only the first 20 bytes are used.
     */
    public Random(byte [] seedArray) {
        // The superclass seed is only the low 64 bits of the seed array; the generator's output
        // comes from seedValue.
        super(new BigInteger(1, seedArray).longValue());

        byte[] localSeed = null;
 
        // Pad or truncate the seed to 20 bytes
        if (seedArray.length < 20) {
            localSeed = new byte [20];
            System.arraycopy(seedArray, 0, localSeed, 0, seedArray.length);
            Arrays.fill(localSeed, seedArray.length, localSeed.length, (byte)0);
        } else if (seedArray.length > 20) {
            localSeed = new byte [20];
            System.arraycopy(seedArray, 0, localSeed, 0, localSeed.length);
        } else {
            localSeed = seedArray;
        }

        seedValue = new BigInteger(1, localSeed);

        // initialize the FIPS Manager
        fipsManager = FIPSManager.getInstance();

        if (fipsManager.isFIPSMode()) {
            // The initial random number generation does not count
            // as the first call.
            lastSeed = new BigInteger(1, localSeed);
            lastOutput = new byte[20];
            nextBytes(lastOutput);
        }
        initialized = true;
    }

    /**
     * This function fills a block with 20 random bytes
     */
    private void fillBlock(byte[] output, int start) {
        try {
            BigInteger value = seedValue;

            // A seed added through addSeed is folded in once, for the next block only, and then
            // cleared.
            if (pendingSeed != null) {
                value = value.add(pendingSeed);
                pendingSeed = null;
            }

            // Transform (seedValue + pendingSeed) mod MODULUS into a byte array
            byte[] buf =  Conversion.I2OSP(value.mod(MODULUS), 20);

            // Generate output
            buf = sha1(buf);

            // Continuous test: two consecutive 20-byte outputs must differ, so lastOutput has to
            // be updated after every block, including the one made in the constructor.
            if (fipsManager.isFIPSMode()) {
                if (injectFault) {
                    callCount++;

                    // With injectFault set, the 40th block repeats the previous output so that the
                    // continuous test fails.
                    if (callCount == 40) {
                        buf = lastOutput;
                    }
                }

                if (lastOutput == null)
                    lastOutput = new byte[20];

                // Perform conditional test
                if (Arrays.equals(buf, lastOutput)) {
                    // This implementation is looking for the following conditional test failed state:
                    // "4) One of the continuous random number generator tests has failed".

                    try {
                        fipsManager.condTestFailed();
                        throw new IllegalStateException("Conditional test failed");
                    } catch (FIPSException e) {
                        throw new IllegalStateException(e.toString());
                    }
                }

                // The contents are copied rather than the reference kept, because buf may be
                // lastOutput itself when a fault is injected.
                System.arraycopy(buf, 0, lastOutput, 0, buf.length);
            }

            // Update the seed value
            BigInteger A = new BigInteger(1, buf);

            // X = (X + G(t, X) + 1) mod MODULUS so we need to add 1 to A
            seedValue = seedValue.add(A).add(BigInteger.ONE);

            // append the array
            System.arraycopy(buf, 0, output, start, buf.length);
        } catch (ConversionException e) {
            // This should never happen.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Fills the given array with pseudorandom bytes. A null array is ignored.
     * @param bytes big-endian byte array; the array to be filled with
     * pseudorandom bytes.
     */
    public synchronized void nextBytes(byte[] bytes) throws IllegalStateException {
        checkCryptoPermitted();

        if (bytes == null)
            return;

        if (bytes.length == 0)
            return;

        // provide an initial seed if none has been provided
        if (seedValue == null) {
            // Lazily seeds from the SeedGenerator; addSeed then sets seedValue directly, since it
            // is still null.
            addSeed(generateSeed(20));
        }

        // One SHA-1 output of 20 bytes per block, rounded up: 41 bytes gives (41 + 19) / 20 = 3
        // blocks, the last one partly used.
        blockCount = (bytes.length + 20 - 1) / 20;

        int ctr = 0;
        int idx = 0;
        // Every block except the last is written straight into the caller's array at offsets 0,
        // 20, 40 and so on.
        while (ctr < blockCount - 1) {
            fillBlock(bytes, idx);
            ctr++;
            idx += 20;
        }
        // The final block goes through a scratch buffer so a length that is not a multiple of 20
        // never writes past the end; for 41 bytes only 41 - 2 * 20 = 1 byte of it is copied.
        byte [] last = new byte[20];
        fillBlock(last, 0);
        System.arraycopy(last, 0, bytes, idx, bytes.length - (blockCount - 1) * 20);
    }

    /**
     * Generates a random value in the indicated number of bits.
     * @param numBits int the number of bits to use.
     * @return a big-endian integer value.
     */
    protected int next(int numBits) {
        // Bytes needed, rounded up: 12 bits needs (12 + 7) / 8 = 2 bytes.
        int len = (numBits + 7) / 8;
        byte b [] = new byte[len];
        int ctr = 0;
        nextBytes(b);
        for (int i = 0; i < b.length; i++) {
            ctr <<= 8;
            ctr |= (b[i] & 0xFF);
        }
        // Drops the surplus low bits: numBits 12 reads 2 bytes (16 bits) and shifts right by 4.
        // numBits above 32 would overflow the int.
        return ctr >>> (len * 8 - numBits);
    }

    void checkCryptoPermitted() {
        try {
            if (!fipsManager.requestCryptoOperation()) {
                throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
            }
        } catch (FIPSException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     *  Adds the entropy of the seed data into this random bit generator's
     *  current state. The seed data is given as a byte array (with the first
     *  byte of the array being the most significant byte).
     *
     *  <p>The length of the byte array may be arbitrary (even 0). However, the
     *  data is (currently) assumed to contain the desired amount of entropy,
     *  so a conservative programmer will provide as much input as there are bits
     *  of entropy (if not, some conversion is necessary).
     *
     *  @param seedBytes the non-null seed bytes. A shorter array is padded with
     *  zeros, a longer one is truncated to 20 bytes.
    **/
    public synchronized void addSeed(byte[] seedBytes) {
        checkCryptoPermitted();

        byte[] localSeed = null;

        if (seedBytes.length < 20) {
            localSeed = new byte [20];
            System.arraycopy(seedBytes, 0, localSeed, 0, seedBytes.length);
            Arrays.fill(localSeed, seedBytes.length, localSeed.length, (byte)0);
        } else if (seedBytes.length > 20) {
            localSeed = new byte [20];
            System.arraycopy(seedBytes, 0, localSeed, 0, localSeed.length);
        } else {
            localSeed = seedBytes;
        }

        // The first seed becomes the state itself; later seeds are held as pendingSeed and added
        // to the next block only.
        if (seedValue == null) {
            seedValue = new BigInteger(1, localSeed);

            if (fipsManager.isFIPSMode()) {
                // The initial random number generation does not count
                // as the first call.
                lastSeed = new BigInteger(1, localSeed);
                this.lastOutput = new byte[20];
                // In FIPS mode this primes lastOutput, so the first caller-visible block is
                // compared against a real earlier output rather than against zeros.
                nextBytes(lastOutput);
            }
        } else {
            BigInteger S = new BigInteger(1, localSeed);
            if (fipsManager.isFIPSMode()) {

                if (lastSeed == null) {
                    // Without an earlier seed, the current state stands in for it in the
                    // duplicate-seed check.
                    lastSeed = new BigInteger(1, seedValue.toByteArray());
                }

                // This implementation is looking for the following conditional test failed state:
                // "5) The seed has been duplicated".
                if (lastSeed.equals(S)) {
                    try {
                        fipsManager.condTestFailed();
                        throw new IllegalStateException("Conditional test failed");
                    } catch (FIPSException e) {
                        throw new IllegalStateException(e.toString());
                    }
                }
                lastSeed = S;
            }
            pendingSeed = S;
        }
    }

    /**
     * Initialize the seed value for this Random instance. The
     * seed value  is the current state of the pseudo-random
     * number generation algorithm
     * @param seed the seed value to be used when initializing the internal state
     * of this Random instance.
     */
    public synchronized void setSeed(long seed) {
        // During the super constructor, java.util.Random calls setSeed before fipsManager is
        // assigned, so the permission check is skipped and seedValue left unset (the constructors
        // set it, or nextBytes/addSeed seed it lazily) until construction has finished.
        if (initialized)
            checkCryptoPermitted();

        super.setSeed(seed);
        if (initialized)
            seedValue = BigInteger.valueOf(seed);
    }

    /**
     * SHA-1 compression of a single block holding the 20 input bytes followed
     * by zeros, without message length padding.
     *
     * @param input the 20-byte input
     * @return the 20-byte digest
     */
    private byte[] sha1(byte [] input) {

        int i, t;
        int temp;
        int [] w = new int[16];
        int [] wt = new int[80];
        int h0 = 0x67452301;
        int h1 = 0xefcdab89;
        int h2 = 0x98badcfe;
        int h3 = 0x10325476;
        int h4 = 0xc3d2e1f0;
        int word;

        // Only the first 20 bytes become words 0-4; words 5-15 stay zero, so there is no length
        // padding and the result differs from a standard SHA-1 of the same input.
        for (t = 0, i = 0;t < 5; ++t) {
            word = (((input[i] & 0xff) << 24) | ((input[i+1] & 0xff) << 16) |
                    ((input[i+2] & 0xff) << 8) | (input[i+3] & 0xff));
            w[t] = word;
            i += 4;
        }

        for (t = 0; t < 16; ++t) {
            word = w[t];
            // Rounds 0-15 use the round function and constant of the first SHA-1 round group.
            temp = (h0 << 5 | h0 >>> -5) + ((h1 & h2) | (~h1 & h3)) + h4 + word + 0x5A827999;
            h4 = h3;
            h3 = h2;
            h2 = (h1 << 30 | h1 >>> -30);
            h1 = h0;
            h0 = temp;
            wt[t] = word;
        }

        int word2;
        int k;

        // Message schedule: W[t] = rotl1(W[t-3] ^ W[t-8] ^ W[t-14] ^ W[t-16]). The branches select
        // the round function and constant for each group of 20 rounds.
        for (t = 16; t < 80; ++t) {
            word = wt[t-3] ^ wt[t-8] ^ wt[t-14] ^ wt[t-16];
            word2 = (word << 1 | word >>> -1);

            if (t >= 60) {
                word = h1 ^ h2 ^ h3;
                k = 0xCA62C1D6;
            } else
                if (t >= 40) {
                    word = (h1 & h2) | (h1 & h3) | (h2 & h3);
                    k = 0x8F1BBCDC;
                } else
                    if (t >= 20) {
                        word = h1 ^ h2 ^ h3;
                        k = 0x6ED9EBA1;
                    } else {
                       word = (h3 ^ (h1 & (h2 ^ h3)));
                       k = 0x5A827999;
                    }
            temp = (h0 << 5 | h0 >>> -5) + word + h4 + word2 + k;
            h4 = h3;
            h3 = h2;
            h2 = (h1 << 30 | h1 >>> -30);
            h1 = h0;
            h0 = temp;
            wt[t] = word2;
        }

        w[0] = h0 + 0x67452301;
        w[1] = h1 + 0xefcdab89;
        w[2] = h2 + 0x98badcfe;
        w[3] = h3 + 0x10325476;
        w[4] = h4 + 0xc3d2e1f0;

        byte [] temp_hash = new byte[20];

        // Writes the five words big-endian, 4 bytes each, giving 20 bytes.
        for (t = 0, i = 0; t < 5; ++t) {
            temp_hash[i] = (byte) ((w[t] & (~0 << 24)) >>> 24);
            temp_hash[i+1] = (byte) ((w[t] & (~(~0 << 24) << 8)) >>> 16);
            temp_hash[i+2] = (byte) ((w[t] & (~(~0 << 16) << 8)) >>> 8);
            temp_hash[i+3] = (byte) (w[t] & ~(~0 << 8));
            i+=4;
        }
        return temp_hash;
    }

    /**
     * Generate random seed bytes.
     * @param numBytes the number of bytes to generate.
     * @return the seed bytes
    **/
    public static byte[] generateSeed(int numBytes) {
        byte[] seed = new byte[numBytes];
        seedGenerator.fillSeed(seed);
        return seed;
    }


    /**
     * Generate random seed bytes. The second parameter is ignored.
     * @param numBytes the number of bytes to generate.
     * @return the seed bytes
    **/
    public byte[] generateSeed(int numBytes, int ignored) {
        byte[] seed = new byte[numBytes];
        seedGenerator.fillSeed(seed);
        return seed;
    }
}
