/*
 * Adapts the library's Random and DRBG generators to the ExtendedSecureRandom engine interface.
 * The protected String constructor looks up a named DRBG through CryptoManager and uses it both as
 * the plain generator and for the DRBG-only methods. An instance built with the public no-argument
 * constructor wraps a plain Random, and its DRBG methods throw IllegalStateException.
 * engineNextBytes draws the output and seeds a plain Random on first use.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.DRBG;
import com.zalmerix.ecc.util.Random;

public class RNGSpi
    extends ExtendedSecureRandom.ExtendedSecureRandomSpi
{
    
    private Random rng;
    private DRBG   drbg;
    private boolean seeded = false;
    
    /**
     * The DRBG is marked seeded, so engineNextBytes never feeds it the default 20-byte seed.
     */
    protected RNGSpi(String rand)
    {
        // Look up the DRBG implementation with the name rand.
        drbg = (DRBG)CryptoManager.getInstance(DRBG.TYPE, rand);
        rng = drbg;
        seeded = true;
    }
    
    protected void initDrbg(boolean pr, DRBG.SeedingSource source, byte[] nonce, byte[] perso) throws IllegalStateException
    {
        if(drbg != null) {
            drbg.init(pr, source, perso, nonce);
        } else {
            throw new IllegalStateException("Not a DRBG") ;
        }
    }
    
    protected void nextBytesDrbg(byte[] buffer, byte[] additionalInput)
    {
        if(drbg != null) {
            drbg.nextBytes(buffer, additionalInput);
        } else {
            throw new IllegalStateException("Not a DRBG") ;
        }
    }
    
    protected void reseedDrbg(byte[] additionalInput)
    {
        if(drbg != null) {
            // A null additional input selects the reseed overload that takes no extra data.
            if(additionalInput == null) {
                drbg.drbgReseed();
            } else {
                drbg.drbgReseed(additionalInput);
            }
        } else {
            throw new IllegalStateException("Not a DRBG") ;
        }
    }

    
    /**
     * A plain Random starts unseeded; drbg stays null, so initDrbg, nextBytesDrbg and reseedDrbg
     * throw.
     */
    public RNGSpi(){
        rng = new Random();
    }
    
    protected byte[] engineGenerateSeed(int numBytes)
    {
        return Random.generateSeed(numBytes);
    }
    
    protected void engineNextBytes(byte[] buffer)
    {
        if(buffer == null)
            throw new IllegalArgumentException("buffer is null");
        
        // default seed
        if(!seeded)
            engineSetSeed(engineGenerateSeed(20));
        
        // If no seed was ever given, 20 bytes from Random.generateSeed are added first.
        rng.nextBytes(buffer);
    }
    
    protected void engineSetSeed(byte[] seed)
    {
        rng.addSeed(seed);
        // Any seed passed here marks the generator seeded, which stops engineNextBytes from adding
        // its default seed.
        seeded = true;
    }
    
}
