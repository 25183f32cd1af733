/*
 * Implements a counter-mode deterministic random generator over AES and supplies the instantiate,
 * reseed and generate steps that DRBG drives. The working state is a key and a counter block V.
 * Every seed and every additional input is first compressed to seedlen bytes by block_cipher_df,
 * then mixed in by update, which encrypts successive counter values and XORs that keystream into
 * the input to form the next key and V. generate encrypts incremented V blocks for output, passes
 * each block through DRBG's repeated-output check, and ends with another update so the state moves
 * on after every request. The nested classes fix the AES-128, AES-192 and AES-256 sizes.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.util.Arrays;

/**
 * CTR based DRBG using AES.
 */
public abstract class CtrRandom
    extends DRBG
{
    /**
     * Passed to DRBG as its continuousTestEnabled flag; nothing in this class changes it from false.
     */
    private static boolean conditional_test_failure = false;
    private byte[] V;            // the internal state value V
    private byte[] key;          // the internal state key K
    /**
     * Starts at 1 after instantiate or reseed; generate refuses to produce output once it exceeds
     * DRBG's maxReseedInterval.
     */
    private int reseed_counter;  // number of generate requests since (re)seeding, plus 1

    // AES block length, AES key length and seed length, all in bytes.
    private int outlen, keylen, seedlen;
    // block cipher
    private CryptoTransform cipher;
    // scratch buffer for the derivation function input
    private byte[] concatArr;

    /**
     * Constructor.
     *
     * @param algorithm  to use
     * @param outLenBit  length of the output block of AES
     * @param seedLenBit length of derived seed
     * @param keyLenBit  length of AES key
     * @param max_addi_inp_length maximum length of additional input
     */
    CtrRandom(
            String algorithm, int outLenBit, int seedLenBit, int keyLenBit,
            long max_addi_inp_length)
    {
        super("CTR" + algorithm,
              max_addi_inp_length, conditional_test_failure);

        // securityStrength has already been loaded from SystemConfig by the DRBG constructor, so
        // with the default of 80 every subclass passes; raising it above keyLenBit, for example to
        // 192 for AES-128, makes construction fail.
        if(keyLenBit < securityStrength)
            throw new IllegalArgumentException(
                "Invalid security strength value");

        // The name checked is the one the subclass passes, such as "CTRAES128", which contains
        // "AES".
        if(algorithm.toUpperCase().indexOf("AES") == -1)
            throw new IllegalStateException("only AES is supported");

        // Overwrites the "CTR"-prefixed name set by DRBG with the plain algorithm name;
        // block_encrypt checks this value again.
        this.algorithmName = algorithm;
        // Converts bits to bytes by shifting; AES-256, for example, gives outlen 16, seedlen 48
        // and keylen 32, and in every subclass seedlen equals keylen + outlen, which update relies
        // on to split its result.
        this.outlen = outLenBit >> 3;       // in bytes
        this.seedlen = seedLenBit >> 3;     // in bytes
        this.keylen = keyLenBit >> 3;       // in bytes

        // One cipher object is shared by every block_encrypt call and is re-initialized with the
        // given key each time.
        this.cipher =
            (CryptoTransform)CryptoManager.getInstance(
                CryptoTransform.TYPE, "AES");
        this.key = new byte[keylen];
        this.V = new byte[outlen];
        // Fixed scratch buffer for the block_cipher_df input; the two length fields, the data and
        // the padding must all fit inside it.
        this.concatArr = new byte[20000];
    }


    /**
     * Perform instantiation of the DRBG algorithm from the entropy input,
     * the nonce and the configured personalization string, if any.
     *
     * @param entropy entropy data.
     * @param nonce   nonce value.
     */
    void instantiateInternal(byte[] entropy, byte[] nonce)
    {
        // concatenate entropy, nonce if available and
        // personalization string if available.
        int ntln = entropy.length;
        // Nonce and personalization string are optional, and a null contributes zero bytes.
        int nnln = nonce == null ? 0 : nonce.length;
        int psln = personalizationString == null ?
                       0 : personalizationString.length;

        // Seed material is laid out as entropy, then nonce, then personalization string.
        byte[] seed = new byte[ntln + nnln + psln];
        System.arraycopy(entropy, 0, seed, 0, ntln);
        if(nnln != 0)
            System.arraycopy(nonce, 0, seed, ntln, nnln);
        if(psln != 0)
            System.arraycopy(
                personalizationString, 0, seed, ntln+nnln, psln);

        // Derived to exactly seedlen bytes, because update rejects any other length.
        seed = block_cipher_df(seed, seed.length, seedlen);
        // Key and V are zeroed before the first update, so instantiation starts from a fixed state
        // and all of its variability comes from the derived seed.
        Arrays.fill(key, (byte)0);
        Arrays.fill(V, (byte)0);
        update(seed);

        // set data field
        reseed_counter = 1;
    }

    /**
     * Reseed the current internal state.
     *
     * @param entropy entropy.
     * @param addition additional input data.
     */
    void reseedInternal(byte[] entropy, byte[] addition)
    {
        // concat returns the other array unchanged when one side is null, so a null addition
        // reseeds from the entropy alone.
        byte[] seed = concatArrays(entropy, addition);
        seed = block_cipher_df(seed, seed.length, seedlen);
        this.update(seed);
        // Resetting the counter makes the generate limit count from this reseed.
        this.reseed_counter = 1;
    }

    /**
     * Generate random bytes.
     *
     * @param data buffer to fill with random data.
     * @param addition optional additional input data.
     */
    void generateInternal(byte[] data, byte[] addition)
    {
        if(data == null)
            throw new IllegalStateException("buffer is null");
        // Instead of throwing, this sets the shared flag and returns without writing to data;
        // DRBG.generate sees the flag, reseeds and calls generate again.
        if(this.reseed_counter > maxReseedInterval)
        {
            this.reseedRequired = true;
            return;
        }

        byte[] saved_in = null;     // derived additional input, or zeros
        // Additional input is derived to seedlen bytes and mixed in before output, and the same
        // derived bytes are kept to mix in again afterwards; with no input, a zero block is used
        // for the closing update, which still advances key and V.
        if(addition != null)
        {
            saved_in = block_cipher_df(addition, addition.length, seedlen);
            update(saved_in);
        }
        else
        {
            saved_in = new byte[seedlen];
            Arrays.fill(saved_in, (byte)0);
        }

        // produce output
        byte[] dat = null;
        // i takes the length gathered so far; a 20-byte request with outlen 16 takes two blocks
        // (32 bytes), and the copy below drops the surplus 12.
        for(int i=0; i<data.length; i=dat.length)
        {
            // V is incremented big-endian before each encryption, so no counter value is encrypted
            // twice under one key between updates.
            V = incrementAndTruncate(V, outlen);
            byte[] out = block_encrypt(key, V);
            // In FIPS mode each output block is compared with the previous one before it is used.
            continuousTest(out);
            dat = concatArrays(dat, out);
        }
        System.arraycopy(dat, 0, data, 0, data.length);
        // update internal state using saved input
        update(saved_in);
        this.reseed_counter++;
    }

    /**
     * Requires exactly seedlen bytes. Writes through the existing key and V arrays, because
     * increment may change V in place and the final copies fill key and V directly.
     */
    private void update(byte[] data)
    {
        if(data == null || data.length != seedlen)
            throw new IllegalStateException(
               "provided data length must be equal to seed length");

        byte[] key = this.key;
        byte[] V   = this.V;

        // this is the temp array to hold the output of CTR-AES
        byte[] dat = null;
        int generated = 0;  // number of bytes added to temp
        // Produces keystream until at least seedlen bytes exist: AES-128 needs two 16-byte blocks
        // for 32 bytes, while AES-192 needs three blocks (48 bytes), later cut to 40.
        for(; generated<seedlen; generated=dat.length)
        {
            // increment the vector counter
            V = incrementAndTruncate(V, outlen);
            // out block
            byte[] out = block_encrypt(key, V);
            dat = concatArrays(dat, out);
        }
        // 1. Truncate the temp to its leftmost seedlen bytes, and XOR it with
        // the input data.
        if(dat.length != seedlen)
        {
            byte[] t = new byte[seedlen];
            System.arraycopy(dat, 0, t, 0, seedlen);
            dat = t;
        }
        // Because seedlen equals keylen + outlen, the leftmost keylen bytes and the rightmost
        // outlen bytes split the XOR result with no overlap.
        data = xorBytes(dat, data);
        // 2. From the result, assign the leftmost keylen bytes to Key and
        // the rightmost outlen bytes to V.
        System.arraycopy(data, 0, key, 0, keylen);
        System.arraycopy(data, data.length-outlen, V, 0, outlen);

        // update internal state variables.
        this.key = key;
        this.V = V;
    }

    /**
     * Initializes the shared cipher in ECB mode with the given key before every call, so callers
     * can alternate keys; block_cipher_df uses its own key_array this way. The whole data array
     * goes through one transform call.
     */
    private byte[] block_encrypt(byte[] key, byte[] data)
    {
        if(this.algorithmName.toUpperCase().indexOf("AES") == -1)
            throw new IllegalStateException("only AES is supported");

        cipher.init(3, new Object[]
        {
            "ECB", new Integer(128), key, null
        }, null);

        return cipher.transform(data, 0, data.length, true);
    }

    // block cipher based derivation function, returns num_to_return bytes
    private byte[] block_cipher_df(byte[] data, int len, int num_to_return)
    {
        // check number of bytes to return
        if(num_to_return > 64)
            throw new IllegalStateException(
                "number of bits to return exceeds 512 bits");

        // Lays the input out in concatArr as two 4-byte length fields, then the data, then a 0x80
        // byte, then zero padding to a multiple of outlen; the return value is the write position.
        int count = concatenateInto(to32bitArray(len), 0,
                to32bitArray(num_to_return), 0, concatArr, 0);
        System.arraycopy(data, 0, concatArr, count, len);
        count += len;

        // append padding according to spec, parameter buffer.
        concatArr[count++] = (byte)0x80;
        // With outlen 16 and count 8 + 40 + 1 = 49, i is 15 and the input is padded to 64; when
        // count is already a multiple, i equals outlen and no padding is added.
        int i = outlen - (count % outlen);
        if(i != outlen)
        {
            Arrays.fill(concatArr, count, count + i, (byte)0);
            count+=i;
        }

        // temporary array and index to it
        byte[] template = concatArr;
        // Holds keylen + outlen derived bytes, with one spare block so the last BCC result always
        // fits whole; AES-192, for example, needs 40 bytes, takes three rounds (48 bytes) and
        // writes into a 56-byte array.
        data = new byte[keylen + outlen + outlen];
        int outc = 0;

        // Create key of values incremented by 1 from 0
        byte[] key_array = new byte[keylen];
        // The fixed BCC key is the byte sequence 0, 1, …, keylen-1.
        for(i=keylen; --i>=0; )
            key_array[i] = (byte)i;

        // Construct IV, incrementing in big endian manner
        int outc_limit = keylen + outlen;
        int i_index = 0;
        byte[] IV = new byte[outlen];
        Arrays.fill(IV, (byte)0);

        byte[] dat = null;
        // Each round prefixes the padded input with an outlen-byte IV whose first four bytes hold
        // the round number, most significant byte first, then runs BCC over the result; each round
        // adds outlen bytes, so AES-256 needs three rounds for 48 bytes.
        while(outc < outc_limit)
        {
            IV[0] = (byte)((i_index >> 24) & 0xff);    // MSB first
            IV[1] = (byte)((i_index >> 16) & 0xff);
            IV[2] = (byte)((i_index >>  8) & 0xff);
            IV[3] = (byte)(i_index & 0xff);

            // do BCC
            dat = concatenate(IV, 0, IV.length, template, 0, count);
            dat = BCC(key_array, dat);

            System.arraycopy(dat, 0, data, outc, dat.length);
            outc += dat.length;
            i_index++;      // increment for the next sequence
        }

        // set key arrays
        System.arraycopy(data, 0, key_array, 0, keylen);
        // set X
        byte[] X = new byte[outlen];
        System.arraycopy(data, keylen, X, 0, outlen);

        // generate the output blocks from the derived key and X.
        i = 0;
        dat = null;
        // X is encrypted repeatedly under the derived key, each output feeding the next, until
        // num_to_return bytes are gathered; a seedlen of 40 takes three blocks, which are trimmed
        // to 40.
        while(i < num_to_return)
        {
            X = block_encrypt(key_array, X);
            dat = concatArrays(dat, X);
            i += X.length;
        }

        // if output dat is longer than required, trim it down to size.
        if(i > num_to_return)
        {
            byte[] t = new byte[num_to_return];
            System.arraycopy(dat, 0, t, 0, num_to_return);
            dat = t;
        }

        return dat;
    }

    private byte[] to32bitArray(int bound)
    {
        byte[] array = new byte[4];
        int shifted = bound;
        for(int i=0; i<4; i++)
        {
            shifted>>=(i*8);
            array[3-i] = (byte)(shifted&0xff);
        }
        return array;
    }

    /**
     * Chains the blocks like CBC: starting from zero, each outlen-byte chunk is XORed with the
     * running value and encrypted, and the final value is returned. Only whole blocks are read,
     * and the padding in block_cipher_df makes the input a whole number of blocks.
     */
    private byte[] BCC(byte[] key, byte[] data)
    {
        byte[] mac = new byte[outlen];
        Arrays.fill(mac, (byte)0);
        int bc_max = data.length / outlen;
        byte[] chunk = new byte[outlen];

        for(int i=0; i<bc_max; i++)
        {
            // chaining
            xorInto(mac, 0, data, i*outlen, outlen, chunk, 0);
            // encipher
            mac = block_encrypt(key, chunk);
        }
        return mac;
    }

    /**
     * AES-256 sizes: 128-bit block, 384-bit seed and 256-bit key; DRBG compares the limit of 384
     * with the additional input's length in bytes.
     */
    public static final class CtrAES256Random
        extends CtrRandom
    {
        public CtrAES256Random()
        {
            super("CTRAES256", 128, 384, 256, 384L);
        }
    }

    /**
     * AES-192 sizes: 128-bit block, 320-bit seed and 192-bit key, with an additional-input limit
     * of 320.
     */
    public static final class CtrAES192Random
        extends CtrRandom
    {
        public CtrAES192Random()
        {
            super("CTRAES192", 128, 320, 192, 320L);
        }
    }

    /**
     * AES-128 sizes: 128-bit block, 256-bit seed and 128-bit key, with an additional-input limit
     * of 256.
     */
    public static final class CtrAES128Random
        extends CtrRandom
    {
        public CtrAES128Random()
        {
            super("CTRAES128", 128, 256, 128, 256L);
        }
    }
}
