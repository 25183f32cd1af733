package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Generates EC key pair.
 */
public final class ECKPGenSpi
    extends KeyPairGeneratorSpi
{
    private CryptoTransform transform;
    private SecureRandom random = null;
    private AlgorithmParameterSpec params = null;
    private int format;
    private int ptCompression;

    /**
     * Constructs EC key pair generator.
     */
    public ECKPGenSpi() 
    {
        // The point format and compression settings are taken from the global configuration when
        // the generator is built, and apply to every pair it makes.
        this.transform = (CryptoTransform)CryptoManager.getInstance(
            CryptoTransform.TYPE, "KEYGEN");
                                
        SystemConfig cnfg = SystemConfig.getConfig();
        this.format = cnfg.getFormat();
        this.ptCompression = cnfg.getPtCompression();
    }

    /**
     * Generates an elliptic curve key pair.
     */
    public KeyPair generateKeyPair() 
    {
        if(this.random == null)
        { 
            this.random = new SecureRandom();
        }

        ECKey[] keys;

        // Zalmerix KEYPAIR generator initialized with default parameters. 
        if(this.params == null)
        {
	    // With no prior initialize call, generation falls back to the named curve secp256r1.
	    this.params = CurveList.byName("secp256r1");
        }
        // Mode 0 means the transform has not been initialized, so it is set up lazily here; the
        // exception cannot occur because params are ECParams at this point.
        if(transform.getMode() == 0)
        {
            try
            { 
                initialize(this.params, this.random);
            }
            catch(InvalidAlgorithmParameterException iape)
            {
            }			
        }
        // The transform returns the private key at index 0 and the public key at index 1.
        keys = (ECKey[])this.transform.transformToObject
            (null, 0, 0, true);
				
        return new KeyPair(
            new ECPublicKey(
                this.format, this.ptCompression,
                (com.zalmerix.ecc.interfaces.ECPublicKey)keys[1]), 
            new ECPrivateKey(
                this.format, (com.zalmerix.ecc.interfaces.ECPrivateKey)keys[0])
        );
    }

    /**
     * Initializes key pair generation with a curve of the given size.
     */
    public void initialize(
        int keysize, 
        SecureRandom random) 
    {
        try
        {
				
            // The binary-field curve is chosen by key size. An
            // unsupported size is reported as IllegalArgumentException, because this overload
            // cannot throw the checked exception.
            initialize(CurveList.bySize(keysize, CurveList.F2M),
                       random);
        }
        catch (InvalidAlgorithmParameterException iape)
        {
            throw new IllegalArgumentException(iape.getMessage());
        }
    }
	
    /**
     * Initializes key pair generation with specific parameters.
     */
    public void initialize(
        AlgorithmParameterSpec paramSpec, 
        SecureRandom random) 
            throws InvalidAlgorithmParameterException
    {
        if(paramSpec instanceof ECParams)
        {
            this.params = paramSpec;
            // The caller's random replaces any earlier one; if it is null, the SecureRandom field
            // keeps that null, and a new one is created only when the next generateKeyPair call
            // runs.
            this.random = random;
            // Mode 5 initializes the transform for key generation.
            this.transform.init(5,
                                new Object[] {this.params},
                                this.random);
        }
	else
	{
            throw new InvalidAlgorithmParameterException("wrong params");
        }
    }
    
}
