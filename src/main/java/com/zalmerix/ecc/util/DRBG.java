package com.zalmerix.ecc.util;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.FIPSManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.util.Arrays;

/**
 * Defines an abstract CSPRNG class that compliant with NIST SP
 * 800-90. <p>
 */
public abstract class DRBG extends Random {
    /* if the system operates in FIPS mode */
    private FIPSManager fipsManager = FIPSManager.getInstance();
   
    /* Turn on/off interface continuous test */
    protected boolean continuousTestEnabled = false;
    /**
     * Counts calls to continuousTest while the continuous test is on; the 40th call replaces the block with
     * the previous output.
     */
    private int continuousTestCount = 0;
    /**
     * Copy of the last generated block, compared against each new block in FIPS mode; null until
     * the first block.
     */
    private byte[] lastOutput2 = null;  // used for continuous test2, store the last output
    
    /**
     * Turn off/on seeding of the PRng.
     */
    private boolean seedingAllowed;
    
    /**
     * Checked before every generate request; a refusal or FIPSException becomes an
     * IllegalStateException.
     */
    private FIPSManager fipsManagerForRequests = FIPSManager.getInstance();
    
    protected int securityStrength;
    protected boolean predictionResistance;
    protected byte[] personalizationString;

    /* state indicators */
    protected final int stateInvalid = 0x00;
    protected final int stateInstantiated = 0x01;
    protected final int stateCatastrophic = 0xFF;

    protected int state = stateInvalid;
    protected boolean reseedRequired = false;

    protected String algorithmName;
    protected long maxInputLength;    // maximum length of seed and additional input
    /**
     * 536870912 is 2^29 generate calls; once the counter passes it, generateInternal sets
     * reseedRequired instead of producing output.
     */
    protected final int maxReseedInterval = 536870912; // generate calls allowed before a reseed is required

    private SeedingSource seedingSource;
    private boolean instantiated;
    /**
     * One-shot nonce supplied through init; getSeed consumes it and clears it so later
     * instantiations draw a fresh nonce.
     */
    private byte[] pendingNonce;

    public static final Class TYPE = DRBG.class;
            
    private static byte[] nullSafeCopy(byte[] inBytes) {
        return inBytes == null ? null : ArrayCopy.copyBytes(inBytes);
    }

    /**
     * The state is set to instantiated here, but the working state is only derived lazily by
     * ensureInstantiated on first use.
     */
    DRBG(final String algorithmName, final long maxInputLength, final boolean continuousTestEnabled) {
        this.continuousTestEnabled = continuousTestEnabled;
        SystemConfig systemConfig = SystemConfig.getConfig();

        /* take the configured security strength and prediction resistance */
        this.securityStrength = systemConfig.getSecurityStrength();
        this.predictionResistance = systemConfig.getPredictionResistanceFlag();

        this.algorithmName = algorithmName;
        this.maxInputLength = maxInputLength;

        this.state = stateInstantiated;
        this.seedingAllowed = true;
    }

    private void checkState() {
        if (this.state == stateCatastrophic)
            throw new IllegalStateException("Catastrophic error");
    }

    private void checkNotInstantiated() {
        if( this.instantiated )
            throw new IllegalStateException( "Already instantiated." );
    }

    /**
     * Order matters: state check, lazy instantiation, then the FIPS permission request, and only
     * then output.
     */
    public synchronized void nextBytes(byte buf[], byte[] additionalInput) throws IllegalStateException {
        this.checkState();
        this.ensureInstantiated();
        
        /* Check if crypto operations are allowed in FIPS */
        try {
            if (! this.fipsManagerForRequests.requestCryptoOperation()) {
                throw new IllegalStateException("Crypto operations are not permitted by the FIPS module right now");
            }
        } catch (FIPSException e) {
            throw new IllegalStateException(e.toString());
        }

        generate(buf, additionalInput);
    }

    public synchronized void nextBytes(byte buf[]) {
        this.checkState();
        this.ensureInstantiated();       
        // Additional input from the seeding source is consumed once; without a source, generation
        // runs with null additional input.
        this.nextBytes(buf, this.seedingSource != null ? this.seedingSource.getAdditionalInputForGenerate() : null);
    }
    
    /**
     * Runs instantiate at most once per object; later calls do nothing.
     */
    private synchronized void ensureInstantiated() {
        if( !this.instantiated ) {
            this.instantiate();
            this.instantiated = true;
        }
    }
       
    /**
     * Must be called before any use that instantiates, otherwise checkNotInstantiated throws.
     * Inputs are copied, so later changes to the caller's arrays have no effect.
     */
    public void init(boolean predictionResistance,SeedingSource seedingSource, byte[] personalization, byte[] seed) {
        this.checkState();
        this.checkNotInstantiated();
        this.predictionResistance = predictionResistance;
        this.seedingSource = seedingSource;
        this.personalizationString = nullSafeCopy(personalization);
        this.pendingNonce = nullSafeCopy(seed);
        this.ensureInstantiated();
    }
    
    public void init() {
        this.checkState();
        // Takes prediction resistance from the system configuration and leaves the seeding source,
        // personalization and seed unset.
        this.init(SystemConfig.getConfig().getPredictionResistanceFlag(),null, null, null);
    }

    public synchronized void setSeed(long seed) {
       if( this.seedingAllowed ) {
           this.checkState();
           this.ensureInstantiated();

           // Splits the long into 8 bytes, least significant first; for example 0x0102 gives 02 01
           // 00 00 00 00 00 00.
           byte buf[] = new byte[8];
           for (int i = 0; i < buf.length; ++i) {
                buf[i] = (byte)seed;
                seed >>= 8;
           }
           this.addSeed(buf);
       }
    }

    /**
     * Add to the seed for the Random Number Generator
     * <p>
     * The generator is reseeded using the given bytes as additional input.
     *
     * @param extraSeed - additional seed material.
     */
    public synchronized void addSeed(byte[] extraSeed) {
        if( this.seedingAllowed ) {
            this.checkState();
            // The extra seed is treated as reseed additional input, so it is bounded by
            // maxInputLength and fresh entropy is always added.
            this.drbgReseed(extraSeed);
        }
    } // end of addSeed()
  
    void instantiate()
    {
        // Entropy comes from the seeding source if it supplies some, else from
        // Random.generateSeed. The nonce length is securityStrength/2+1, for example 129 for a
        // strength of 256.
        byte[] entropy = this.entropyInput(this.securityStrength);
        byte[] nonce = this.getSeed(this.securityStrength/2+1);
        this.instantiateInternal(entropy, nonce);
    }
    
    public synchronized void drbgReseed(){
        this.checkState();
        this.ensureInstantiated();
        byte[] additionalInput = null;
        if (this.seedingSource != null) {
            additionalInput = this.seedingSource.getAdditionalInputForReseed();
        }
        // Uses the reseed additional input from the seeding source, which is cleared after one
        // use.
        drbgReseed(additionalInput);
    }

    public synchronized void drbgReseed(byte[] additionalInput){
        this.checkState();
        this.ensureInstantiated();
        
        /* security check */
        if (this.state == stateInvalid) {
            throw new IllegalStateException("Invalid internal working state");
        }
        
        if (additionalInput != null && additionalInput.length > maxInputLength) {
            throw new IllegalStateException("the length of seed can't exceed " + maxInputLength);
            
        }
        
        byte[] entropy = this.entropyInput(this.securityStrength);
        if (entropy == null) {
            // Without entropy the generator moves to the catastrophic state and cannot safely
            // continue.
            this.state = stateCatastrophic;
            throw new IllegalStateException("Catastrophic error");
        }
        this.reseedInternal(entropy, additionalInput);
    }

    private void generate(byte[] buf, byte[] additionalInput) {
        
       /* security check */
        if (state == stateInvalid) {
            throw new IllegalStateException("Invalid internal working state");
        }
       
        if (additionalInput != null && additionalInput.length > maxInputLength ) {
            throw new IllegalStateException("Invalid additional input parameter, can't exceed " + maxInputLength);
        }

        // If the reseed interval is exceeded, generateInternal returns without filling buf, so the
        // code reseeds and generates again.
        this.generateInternal(buf, additionalInput);
        
        if(reseedRequired){
            drbgReseed();
            generateInternal(buf,additionalInput);
        }
    }

       
    abstract void instantiateInternal(byte[] entropy, byte[] nonce);
    
    abstract void reseedInternal(byte[] entropy, byte[] additionalInput); 
    
    abstract void generateInternal(byte[] buf, byte[] additionalInput);
    
    /**
     * Runs the continuous test on a freshly generated output block:
     * in FIPS mode a block equal to the previous one fails the test.
     */
    protected void continuousTest(byte[] rawDigest) {     
        // continuous test2
        if (this.continuousTestEnabled) { 
           this.continuousTestCount ++;
           if (this.continuousTestCount == 40) { 
              // intentionaly generate a fake failure on the 40th call
             rawDigest = this.lastOutput2;  
           } 
        }
        
        // implement FIPS 140-2 continuous test2
        if (this.fipsManager.isFIPSMode()) {
            if (this.lastOutput2 == null) {
                lastOutput2 = new byte [rawDigest.length];
            }
            else {
                if (Arrays.equals(this.lastOutput2, rawDigest)) {
                     // this should not happen, but in case it does, let it fail
                    try {
                        this.fipsManager.condTestFailed();
                        throw new IllegalStateException("conditional test failed");
                    }
                    catch (FIPSException fe) {
                       // make sure the caller knows about the problem
                       throw new IllegalStateException(fe.toString());
                    }
                }
            }
            // Copies by value, because the caller's block array may be reused or changed.
            System.arraycopy(rawDigest, 0, this.lastOutput2, 0, this.lastOutput2.length);
        }
    }

    /**
     * source_len applies only when no nonce was supplied through init.
     */
    byte[] getSeed(int source_len)
    {
        byte[] nonce = null;
        
        //retrieve the nonce if the user has set one
        nonce = this.pendingNonce;
        this.pendingNonce = null;
        
        // generate nonce from internal random generator
        if (nonce == null) {
           nonce = Random.generateSeed(source_len);
        }

        return nonce;
    }

    byte[] entropyInput(int securityStrength) {
        byte[] entropy = null;

        // retrieve the entropy if the user has set one
        if (this.seedingSource != null) {
            entropy = this.seedingSource.getEntropy();
        }

        // generate entropy from internal random generator
        if (entropy == null) {
           entropy = Random.generateSeed(securityStrength);
        }
        
        return entropy;  
    }
    
    /**
     * Returns the other array itself, not a copy, when one side is null; both null gives null.
     */
    byte[] concatArrays(byte[] left, byte[] right) {
         if (left == null) {
              return right;
         }
         if (right == null) {
              return left;
         }

         return concatenate(left, 0, left.length, right, 0, right.length);
    }

    byte[] concatenate(byte[] left, int left_offset, int left_length, byte[] right, int right_offset, int right_length) {    
        // A null side counts as length 0, so two nulls give an empty array.
        if (left == null) left_length = 0;
        if (right == null) right_length = 0;

        byte[] joined = new byte[left_length + right_length];
        concatenateAt(left, left_offset, left_length, right, right_offset, right_length, joined, 0);
        return joined;
    }

    int concatenateInto(byte[] left, int left_offset, 
            byte[] right, int right_offset, byte[] joined, int joined_offset) {
        int left_length = (left == null) ? 0 : left.length - left_offset;
        int right_length = (right == null) ? 0 : right.length - right_offset;
        if (joined == null || joined.length < left_length + right_length) {
            throw new IllegalStateException("out is not provided or its length is not enough");
        }
        return concatenateAt(left, left_offset, left_length, right, right_offset, right_length, joined, joined_offset);
    }
    
    /**
     * Returns the number of bytes written. The capacity check ignores joined_offset, so an offset
     * near the end can still overflow in arraycopy.
     */
    int concatenateAt(byte[] left, int left_offset, 
        int left_length, byte[] right, int right_offset, 
        int right_length, byte[] joined, int joined_offset) throws IllegalStateException {    
        // copies the left and right byte arrays into joined
        //   as a single byte array with no intervening space.

        if (left == null) left_length = left_offset = 0;
        if (right == null) right_length = right_offset = 0;
        int joined_length = left_length + right_length;

        if (joined == null || joined.length < joined_length) {
            throw new IllegalStateException(
               "out is not provided or its length is not enough");
        }

        if (left != null) System.arraycopy(left, left_offset, joined, joined_offset, left_length);
        if (right != null) System.arraycopy(right, right_offset, joined, joined_offset + left_length, right_length);

        return joined_length;
    }

    /**
     * Big-endian increment modulo 256^len, done in place: v is changed even when a truncated copy
     * is returned. For example 00 FF becomes 01 00. Truncation keeps the low-order seedlen bytes
     * and requires v.length >= seedlen.
     */
    byte[] incrementAndTruncate(byte[] v,  int seedlen) {
        if (v == null) {
           throw new IllegalStateException("cannot increment null array");
        }

        int i = v.length;
        while (--i >= 0) {
           v[i]++;
           if (v[i] != 0) {
              break;
           } // else carry on to next byte 
        }    

        if (v.length != seedlen) {
           byte[] byte_buf = new byte[seedlen];
           System.arraycopy(v,v.length - seedlen,byte_buf, 0, seedlen);
           return byte_buf;
        }
       return v;
    }

    /**
     * Big-endian sum of all addends modulo 256^fixedLength; null addends are skipped. For example
     * FF + 01 with length 2 gives 01 00. An addend longer than fixedLength runs rlen below zero.
     */
    byte[] addBlocks(byte[][] addends, int fixedLength) {
        if (addends == null) {
           return null;
        }

        int i = addends.length;
        byte[] ret = new byte[fixedLength];
        for (int j = 0; j < i; j++){
            byte[] b = addends[j];
            byte carry = 0;
            if (b != null) {
                int k = fixedLength;
                int rlen = fixedLength - 1;
                // Each byte is masked to 0..255, so a sum is at most 511 and the carry is 0 or 1.
                for(int blen = b.length - 1; blen >= 0; blen--,rlen--){
                    short ak = (short)((ret[rlen]) & 0x00FF);  // drop the sign
                    short bk = (short)((b[blen])& 0x00FF);
                    short s = (short)((ak + bk) + (short)carry);
                    carry = (byte)(s >> 8);
                    ret[rlen] = (byte)(s);
                }
                // Passes the remaining carry up the high bytes; a carry out of byte 0 is dropped,
                // which gives the modulo.
                for (; rlen >= 0 && carry == 1; rlen--) {
                    short s = (short)((ret[rlen] & 0x00FF) + (short)carry);
                    carry = (byte)(s >> 8);
                    ret[rlen] = (byte)(s);
                }
            }
        }
      return ret;
    }

    byte[] xorBytes(byte[] array1, byte[] array2) {
        if ((array1 == null) || (array2 == null)) {
           throw new IllegalStateException("cannot produce xor of null byte array");
        }

        if (array1.length != array2.length) {
           throw new IllegalStateException("cannot produce xor for byte arrays with different length");
        }

        byte[] ret = new byte[array1.length];
        this.xorInto(array1, 0, array2, 0, array1.length, ret, 0);

        return ret;
    }

    void xorInto(byte[] array1, 
        int array1offset, byte[] array2, int array2offset, 
        int len, byte[] ret, int retoffset) {

        if ((array1 == null) || (array2 == null)) {
           throw new IllegalStateException("cannot produce xor of null byte array");
        }

        if (ret == null || ret.length - retoffset != len){
            throw new IllegalStateException("output length doesn't match the input");
        }
        // The loop runs from the last index down to 0; an offset that takes an input past its
        // end is refused.
        try {
            int ii = len - 1;
            while (ii >= 0) {
                ret[retoffset + ii] = (byte)(array1[array1offset + ii] ^ array2[array2offset + ii]);
                ii--;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalStateException("offset out of range");
        }
    }
    
    static byte[] copyBytes(byte[] source) {
        return nullSafeCopy(source);
    }
    
    /**
     * Represents all possible sources of seeding and additional input for the generator.
     */
    public static class SeedingSource {
        /**
         * Each field is consumed once: the getter returns it and the finally block clears it.
         */
        private byte[] entropy;
        private byte[] reseedInput;
        private byte[] generateInput;
        
        /**
         * Sets entropy value that could be used for instantiating or reseeding of the generator.
         * <BR>The value has only <b>ONE TIME ACTION </b>: after the next {@link #getEntropy()} call it is cleared.
         * If no entropy is set the generator uses its internal entropy generator.
         * @param entropy The entropy to be used for the next entropy retrieval.
         */
        public void setEntropy(byte[] entropy) {
            this.entropy = copyBytes(entropy);
        }

        /**
         * Get the entropy previously set explicitly.
         * <BR>The value has only <b>ONE TIME ACTION </b>the next time the method is executed it will return null.
         * @return entropy The entropy to be used for the next entropy retrieval.
         */
        public byte[] getEntropy() {
            try {
                return this.entropy;
            } finally {
                this.entropy = null;
            }
        }

        /**
         * Get the reseed additional input that was explicitly set.
         * <BR>The value has only <b>ONE TIME ACTION </b>the next time the method is executed it will return null.
         * @return the reseed additional input, that was explicitly set.
         */
        public byte[] getAdditionalInputForReseed() {
            try {
                return this.reseedInput;
            } finally {
                this.reseedInput = null;
            }
        }

        /**
         * Set the reseed additional input.
         * <BR>The value has only <b>ONE TIME ACTION </b>the next time {@link #getAdditionalInputForReseed()} is executed it will return null.
         * @param reseedInput the additional input for the next reseed.
         */
        public void setAdditionalInputForReseed(byte[] reseedInput) {
            this.reseedInput = copyBytes(reseedInput);
        }

        /**
         * Gets the additional input used for random bytes generation.
         * <BR>The value has only <b>ONE TIME ACTION </b>the next time the method is executed it will return null.
         * @return  the additional input used for random bytes generation.
         */
        public byte[] getAdditionalInputForGenerate() {
            try {
                return this.generateInput;
            } finally { this.generateInput = null; }
        }

        /**
         * Set the additional input for random bytes generation.
         * <BR>The value has only <b>ONE TIME ACTION </b>: it is cleared once retrieved.
         * @param generateEntropy the additional input to be used for random generation.
         */
        public void setAdditionalInputForGenerate(byte[] generateEntropy) {
            this.generateInput = copyBytes(generateEntropy);
        }
    }
    
}
