/*
 * Shared base for the deterministic random generators: it holds settings taken from SystemConfig,
 * drives lazy instantiation, reseeding and generation, and leaves the algorithm steps to three
 * abstract methods. Public entry points call checkSeeded and then forceInstantiation, so the first
 * use instantiates from entropy and a nonce, and init only works before that first use. Generation
 * goes through drbgGenerateRandom, which checks state and input length and, if the subclass flags
 * that a reseed is due, reseeds and generates again. Entropy, nonce and extra inputs come from an
 * optional SeedingSource whose values are consumed on read, with Random.generateSeed as the
 * fallback. Byte-array helpers are shared with subclasses.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.util.Arrays;

/**
 * This abstract class forms the core functionality for the DRBGs.
 * It defines instantiation, re-seeding and random number generation,
 * and checks generated output for repeated blocks in FIPS mode.
 *
 */
public abstract class DRBG
    extends Random
{
    /**
     * checkRepeatedOutput uses this to test for FIPS mode and to report a failed check.
     */
    private FIPSManager fipsmanager = FIPSManager.getInstance();
    // testing purpose only
    protected boolean failCondTest = false;
    /**
     * Counts checked blocks only while failCondTest is on; last_block holds the previous output
     * block once FIPS checking has started.
     */
    private int failureCounter = 0;
    private byte[] last_block = null;
    /**
     * setSeed and addSeed do nothing until this is set, so any call made while the object is still
     * being constructed is ignored.
     */
    private boolean constructorFinished;

    /**
     * nextBytes asks this for permission before every generation.
     */
    private FIPSManager       fipsManager;

    protected int  securityStrength;
    protected boolean         predictionResistanceFlag;
    protected byte[] personalizationString;
    protected final int unused_state = 0x0;
    /**
     * The constructor moves the state from unused to initial_working_state; catastrophic_error is
     * set when a reseed gets no entropy; the checks compare only against unused_state.
     */
    protected final int initial_working_state = 0x1;
    protected final int catastrophic_error = 0xff;
    protected  int drbgInternalState = unused_state;
    /**
     * Set by a subclass's generate when output was refused and a reseed must come first.
     */
    protected  boolean isReseedRequired = false;
    protected  String alg;
    /**
     * Compared with the length in bytes of any additional input for reseed or generate.
     */
    protected  long max_additional_input_length;
    // max reseed counter, 2^29
    protected final int reseed_interval = 0x20000000;
    private SeedingSource seedingSource;
    private boolean instantiated;
    /**
     * Held from init until getNonce uses it once.
     */
    private byte[] nonce;

    public static final Class TYPE;

    static
    {
        try
        {
            // Lookup failure throws from the static initializer, which leaves the class unusable.
            TYPE = Class.forName("com.zalmerix.ecc.util.DRBG");
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException();
        }
    }

    // null-safe clone function
    private static byte[] safeClone(byte[] buffer)
    {
        // A null buffer passes through as null.
        return buffer == null ? null : ArrayUtil.copy(buffer);
    }


    /**
     * Security strength and prediction resistance are read from the shared SystemConfig once,
     * here, so later changes to the global config do not reach existing instances; init may
     * override only prediction resistance.
     */
    DRBG(String algorithm, long maxAddionalInputLength, boolean failCondTest)
    {
        this.failCondTest = failCondTest;
        this.fipsManager = FIPSManager.getInstance();

        // get defaults from global configuration
        SystemConfig config = SystemConfig.getConfig();
        this.securityStrength = config.getSecurityStrength();
        this.predictionResistanceFlag = config.getPredictionResistanceFlag();
        this.alg = algorithm;
        this.max_additional_input_length = maxAddionalInputLength;
        this.drbgInternalState = initial_working_state;
        constructorFinished = true;
    }

    private void checkNotInstantiated()
    {
        if(instantiated)
            throw new IllegalStateException("Already instantiated.");
    }

    /**
     * Order is: seeded check, lazy instantiation, FIPS permission, then generation; a refusal or a
     * FIPSException becomes IllegalStateException before any byte is written, and synchronization
     * keeps concurrent callers from interleaving state updates.
     */
    public synchronized void nextBytes(byte[] buffer, byte[] addition)
        throws IllegalStateException
    {
        checkSeeded();
        forceInstantiation();
        try
        {
            if(!fipsManager.requestCryptoOperation())
    		    throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
        }
        catch (FIPSException e)
        {
            throw new IllegalStateException(e.toString());
        }
        drbgGenerateRandom(buffer, addition);
    }

    public synchronized void nextBytes(byte[] buffer)
    {
        checkSeeded();
        forceInstantiation();
        byte[] additional = null;
        // Uses the seeding source's one-shot input for generate if one was set, and null
        // otherwise.
        if(seedingSource != null)
            additional = seedingSource.getAdditionalInputForGenerate();
        nextBytes(buffer, additional);
    }

    private synchronized void forceInstantiation()
    {
        // The flag is set only after instantiate returns, so if instantiation throws, the next
        // call tries again.
        if(!instantiated)
        {
            instantiate();
            instantiated = true;
        }
    }

    /**
     * Stores the caller's choices and then instantiates at once, so the nonce and personalization
     * string feed the first state; a second call, or a call after any use, throws.
     */
    public void init(boolean predictionResistance, SeedingSource seedingSource,
                     byte[] personalization, byte[] nonce)
    {
        checkSeeded();
        checkNotInstantiated();

        this.predictionResistanceFlag = predictionResistance;
        this.seedingSource = seedingSource;
        this.personalizationString = DRBG.safeCopy(personalization);
        this.nonce = DRBG.safeCopy(nonce);

        forceInstantiation();
    }

    public void init()
    {
        checkSeeded();

        // Takes prediction resistance from the current global config and supplies no source,
        // personalization string or nonce, so entropy and nonce come from Random.generateSeed.
        init(SystemConfig.getConfig().getPredictionResistanceFlag(), null, null, null);
    }

    public synchronized void setSeed(long seed)
    {
        if (constructorFinished)
        {
            checkSeeded();
            forceInstantiation();
            // Splits the long into 8 bytes, low byte first, so 0x0102 gives 02 01 00 00 00 00 00
            // 00; the bytes serve as additional input to a reseed, which still draws fresh
            // entropy.
            byte[] buffer = new byte[8];
            for (int i = 0; i < 8; i++)
            {
                buffer[i] = (byte) seed;
                seed >>= 8;
            }
            addSeed(buffer);
        }
    }

    public synchronized void addSeed(byte[] seed)
    {
        if (constructorFinished)
        {
            checkSeeded();
            // The given bytes become reseed additional input, so they are subject to
            // max_additional_input_length.
            drbgReseed(seed);
        }
    }

    /**
     * Perform instantiation of the DRBG algorithm with fresh entropy input
     * and a nonce. Consumes the nonce if one was set.
     *
     */
    void instantiate()
    {
        // Entropy is requested with securityStrength and the nonce with half of it plus one; the
        // default of 80 gives 80 and 41.
        instantiate(getEntropyInput(this.securityStrength),
                    getNonce(this.securityStrength / 2 + 1));
    }


    public void drbgReseed()
    {
        checkSeeded();
        forceInstantiation();
        byte[] additional = null;
        if(seedingSource != null)
            additional = seedingSource.getAdditionalInputForReseed();
        // The seeding source's reseed input is consumed here, so the next reseed gets null unless
        // it is set again.
        drbgReseed(additional);
    }

    public void drbgReseed(byte[] additionalInput)
    {
        checkSeeded();
        forceInstantiation();
        if(drbgInternalState == unused_state)
            throw new IllegalStateException("Invalid internal working state");

        // Length is checked before entropy is fetched, so an oversized input fails without
        // consuming the seeding source's entropy.
        if(additionalInput != null &&
            (additionalInput.length > max_additional_input_length))
           throw new IllegalStateException(
                "the length of seed can't exceed " + max_additional_input_length);

        // get fresh entropy input
        byte[] seed = getEntropyInput(securityStrength);
        // A null here marks the state catastrophic_error before throwing.
        if(seed == null)
        {
            drbgInternalState = catastrophic_error;
            throw new IllegalStateException(
                "Catastrophic error");
        }
        reseed(seed, additionalInput);
    }

    private void drbgGenerateRandom(
        byte[] data, byte[] addtionalInput)
    {
        if(drbgInternalState == unused_state)
            throw new IllegalStateException("Invalid internal working state");
        // check addition input length for generate
        if(addtionalInput != null &&
           addtionalInput.length > max_additional_input_length)
            throw new IllegalStateException(
                "Invalid additional input parameter, can't exceed " +
                max_additional_input_length);

        // all pre-conditions satisfied, go ahead to generate.
        generate(data, addtionalInput);

        if(isReseedRequired)
        {
            // reseed, then generate once more
            drbgReseed();
            // The reseed draws its own additional input from the seeding source; the generate that
            // follows reuses the caller's addition.
            generate(data, addtionalInput);
        }
    }

    abstract void instantiate(byte[] entropy, byte[] nonce);
    abstract void reseed(byte[] entropy, byte[] addition);
    abstract void generate(final byte[] data, final byte[] addition);

    /**
     * Subclasses must call this method every time they generate output
     * the output will be checked for repeated output.
     *
     * @param block of bytes to check against previous output
     */
    protected void checkRepeatedOutput(byte[] block)
    {
        // Test hook: when failCondTest is on, the 40th checked block is replaced by the previous
        // one so that the repeat check fires.
        if(failCondTest)
        {
            failureCounter++;
            if(failureCounter == 40)
            {
                block=last_block;
            }
        }

        // The first block is only recorded; each later block is compared with the one before, and
        // two equal blocks in a row are reported to the FIPS manager and end in
        // IllegalStateException.
        if(fipsmanager.isFIPSMode())
        {
            if(last_block == null)
            {
                last_block = new byte[block.length];
            }
            else
            {
                if(Arrays.equals(last_block, block))
                {
                    try
                    {
                        fipsmanager.condTestFailed();
                        throw new IllegalStateException("conditional test failed");
                    }
                    catch(FIPSException fe)
                    {
                        throw new IllegalStateException(fe.toString());
                    }
                }
            }
            // Copies the bytes instead of keeping the reference, so later changes to block do not
            // alter the comparison.
            System.arraycopy(block, 0, last_block, 0, last_block.length);
        }
    }

    /**
     * The nonce from init is used once and then cleared; later calls get bytes from
     * Random.generateSeed.
     */
    byte[] getNonce(int length)
    {
        byte[] rv = null;
        rv = nonce;
        nonce = null;
        if(rv == null)
            rv = Random.generateSeed(length);

        return rv;
    }

    /**
     * The seeding source clears its entropy on read, so each reseed needs a fresh setEntropy or it
     * falls back to Random.generateSeed.
     */
    byte[] getEntropyInput(int length)
    {
        byte[] rv = null;
        if(seedingSource != null)
        {
            rv = seedingSource.getEntropy();
        }

        if(rv == null)
        {
            rv = Random.generateSeed(length);
        }

        return rv;
    }

    /**
     * When one side is null the other array itself is returned, not a new one; concat(null, out)
     * gives back out.
     */
    byte[] concat(byte[] a, byte[] b)
    {
        if(a == null)
            return b;
        else if(b == null)
            return a;
        else
            return concatArrays(a, 0, a.length, b, 0, b.length);
    }

    /**
     * A null array counts as empty.
     */
    byte[] concatArrays(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen)
    {
        if (a == null)
            aLen = 0;

        if (b == null)
            bLen = 0;

        byte[] rv = new byte[aLen + bLen];

        copyConcat(a, aOff, aLen, b, bOff, bLen, rv, 0);

        return rv;
    }

    /**
     * Returns the number of bytes written, so the caller can continue filling from that position,
     * as block_cipher_df does.
     */
    int concatInto(byte[] a, int aOff, byte[] b, int bOff, byte[] rv, int rvOff)
    {
        int aLen = (a == null) ? 0 : a.length;
        int bLen = (b == null) ? 0 : b.length;

        if ((rv == null) || (rv.length < (aLen + bLen)))
            throw new IllegalStateException("out is not provided or its length is not enough");

        return  copyConcat(a, aOff, aLen, b, bOff, bLen, rv, rvOff);
    }

    int copyConcat(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen, byte[] rv, int rvOff)
        throws IllegalStateException
    {
        if (a == null)
        {
            aLen = 0;
            aOff = 0;
        }

        if (b == null)
        {
            bLen = 0;
            bOff = 0;
        }

        int length = aLen + bLen;

        if ((rv == null) || (rv.length < length))
            throw new IllegalStateException("out is not provided or its length is not enough");

        System.arraycopy(a, aOff, rv, rvOff, aLen);
        System.arraycopy(b, bOff, rv, rvOff + aLen, bLen);

        return length;
    }

    /**
     * Increments in place as a big-endian unsigned number, carrying toward index 0: {00, ff}
     * becomes {01, 00}, and all 0xff bytes wrap to zeros. When the array length differs from
     * length, the rightmost length bytes go into a new array.
     */
    byte[] increment(byte[] n, int length)
    {
        if(n == null)
            throw new IllegalStateException("cannot increment null array");
        for(int i=n.length; --i >= 0; )
        {
            n[i]++;
            if(n[i] != 0)   // no more carriers after non-zero
                break;
        }
        if(n.length != length)
        {
            byte[] t = new byte[length];
            System.arraycopy(n, n.length-length, t, 0, length);
            n = t;
        }
        return n;
    }

    /**
     * Adds the arrays as big-endian unsigned numbers, right-aligned, into a len-byte result and
     * drops any carry past the first byte; null entries are skipped, and {ff} plus {01} with len 2
     * gives {01, 00}.
     */
    byte[] sumArrays(byte[][] a, int len)
    {
        if(a == null)
            return null;

        final int a_len = a.length;
        byte[] temp = new byte[len];

        int i,j;
        int temp_pos = len;
        byte carrier = 0;
        for(i=0; i<a_len; i++)
        {
            if(a[i] == null)
                continue;

            temp_pos = len;
            carrier = (byte)0;
            for(j = a[i].length; --j>=0; temp_pos--)
            {
                short temp1 = (short)(temp[temp_pos-1] & 0xff);
                short temp2 = (short)(a[i][j] & 0xff);
                short sum = (short)(temp1 + temp2 + carrier);
                carrier = (byte)(sum >> 8);
                temp[temp_pos-1] = (byte)sum;
            }
            // carrier is still left with possible 0x1
            while(--temp_pos >=0 && carrier == 1)
            {
                short temp1 = (short)(temp[temp_pos] & 0xff);
                short sum = (short)(temp1 + carrier);
                carrier = (byte)(sum >> 8);
                temp[temp_pos] = (byte)sum;
            }
        }

        return temp;
    }

    /**
     * Both arrays must be non-null and of equal length; the result is a new array.
     */
    byte[] xor(byte[] a, byte[] b)
    {
        if(a == null || b == null)
            throw new IllegalStateException("cannot produce xor of null byte array");
        if(a.length != b.length)
            throw new IllegalStateException("cannot produce xor for byte arrays with different length");

        byte[] r = new byte[a.length];
        xorInto(a, 0, b, 0, a.length, r, 0);
        return r;
    }

    /**
     * Writes a[aOff+i] ^ b[bOff+i] for every i below length into rv; BCC uses the offsets to XOR
     * one block of its input into the chaining value.
     */
    void xorInto(byte[] a, int aOff, byte[] b, int bOff, int length, byte[] rv, int rvOff)
    {
        if(a == null || b == null)
            throw new IllegalStateException("cannot produce xor of null byte array");

        if ((rv == null) || (rv.length != length))
            throw new IllegalStateException("output length doesn't match the input");

        try
        {
            for (int i = length - 1; i >= 0; --i)
            {
                rv[rvOff + i] = (byte)((a[aOff + i]) ^ (b[bOff + i]));
            }
        }
        catch (ArrayIndexOutOfBoundsException swallow)
        {
        }
    }

    /**
     * Package-level access to safeClone, used by init and SeedingSource.
     */
    static byte[] safeCopy(byte[] buffer)
    {
        return DRBG.safeClone(buffer);
    }

    /**
     * Holds caller-supplied entropy and additional inputs. Each getter returns its value and
     * clears it, so each value is used at most once, and each setter stores through safeCopy.
     */
    public static class SeedingSource
    {
        private byte[] entropy;
        private byte[] additionalInputForReseed;
        private byte[] additionalInputForGenerate;

        public void setEntropy(byte[] entropy)
        {
            this.entropy = DRBG.safeCopy(entropy);
        }

        public byte[] getEntropy()
        {
            try
            {
                return this.entropy;
            }
            finally
            {
                // The finally block runs after the return value is taken, so the caller still
                // receives the array while the field is cleared.
                this.entropy = null;
            }
        }

        public byte[] getAdditionalInputForReseed()
        {
            try
            {
                return additionalInputForReseed;
            }
            finally
            {
                additionalInputForReseed = null;
            }
        }

        public void setAdditionalInputForReseed(byte[] buffer)
        {
            this.additionalInputForReseed = DRBG.safeCopy(buffer);
        }

        public byte[] getAdditionalInputForGenerate()
        {
            try
            {
                return additionalInputForGenerate;
            }
            finally
            {
                additionalInputForGenerate = null;
            }
        }

        public void setAdditionalInputForGenerate(byte[] buffer)
        {
            this.additionalInputForGenerate = DRBG.safeCopy(buffer);
        }
    }
}
