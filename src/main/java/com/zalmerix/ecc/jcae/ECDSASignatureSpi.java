/*
 * Adapts the library's ECDSA CryptoTransform to the JCA SignatureSpi contract. The transform is
 * fetched and given its hash mode at construction. An init call hands it the key object itself,
 * updates stream message bytes into it, and engineSign or engineVerify completes the session, so
 * an init must come first.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class ECDSASignatureSpi 
    extends SignatureSpi
{
    private CryptoTransform transform;
	
    /**
     * Signature engine for ECDSA with the default hash mode.
     */
    public ECDSASignatureSpi()
    {
        // Hash mode 2 is the default; subclasses choose another through the protected constructor.
        this(2);
    }
	
    protected ECDSASignatureSpi(int hashMode)
    { 
        this.transform = (CryptoTransform)CryptoManager.getInstance(
            CryptoTransform.TYPE, "ECDSA");
				
        this.transform.setHashMode(hashMode);
    }
	
    /**
     * Prefers the SecureRandom that SignatureSpi stores in appRandom when the caller passes one to
     * initSign, and otherwise creates and keeps a new one.
     */
    private SecureRandom getRandom()
    {
        if(appRandom == null) this.appRandom = new SecureRandom();
        return this.appRandom;
    }

    // AlgorithmParameters
    protected Object engineGetParameter(
        String param)
    {
        // There are no defined parameters in ECDSA.  
        return null;
    }

    // Sign or Verify
    /**
     * @throws java.security.InvalidKeyException if
     * the given key is inappropriate for this signature
     * engine.
     */
    protected void engineInitSign(
        PrivateKey key)
            throws InvalidKeyException
    {
        // Only this package's ECPrivateKey passes; other EC private key implementations are
        // rejected.
        if(!(key instanceof ECPrivateKey))
        { 
            throw new InvalidKeyException("not ec private key.");
        }

        // The key object itself is the only argument, with signing mode 1.
        this.transform.init(1,
                            new Object[] {key}, 
                            getRandom());

    }

    /**
     * @throws java.security.InvalidKeyException if
     * the given key is inappropriate for this signature
     * engine.
     */
    protected void engineInitVerify(
        PublicKey key)
            throws InvalidKeyException
    {
        if(!(key instanceof ECPublicKey))
        { 
            throw new InvalidKeyException("not ec public key.");
        }

        // Verification passes mode 2 and also supplies a random source.
        this.transform.init(2,
                            new Object[] {key}, 
                            getRandom());
    }

    // Parameters
    /**
     * @throws java.security.InvalidParameterException always,
     * as parameters are not supported.
     */
    protected void engineSetParameter(
        String param,
        Object value)
            throws InvalidParameterException
    {
        throw new InvalidParameterException("this method is not supported.");
    }

    // Update / Finalize
    protected byte[] engineSign()
        throws SignatureException
    {
        // Empty input with the final flag returns the signature over the bytes streamed since
        // init.
        return this.transform.transform(null, 0, 0, true);
    }

    protected void engineUpdate(
        byte data)
            throws SignatureException
    {
        // Wrapping the byte in a one-element array reuses the array update path.
        this.transform.transform(new byte[] {data}, 0, 1, false);
    }

    protected void engineUpdate(
        byte[] data,
        int dataOffset,
        int length)
            throws SignatureException
    {
        this.transform.transform(data, dataOffset, length, false);
    }

    protected boolean engineVerify(
        byte[] signature)
            throws SignatureException
    {
        return this.transform.verify(signature, 0, signature.length); 
    }
}
