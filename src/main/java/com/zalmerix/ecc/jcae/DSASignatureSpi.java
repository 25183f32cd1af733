/*
 * Adapts the library's DSA CryptoTransform to the JCA SignatureSpi contract. The constructor
 * fetches the transform and sets its hash mode. engineInitSign or engineInitVerify then loads the
 * domain parameters and key, the update methods stream message bytes into that same transform, and
 * engineSign or engineVerify finishes it, so an init must come first.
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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

public class DSASignatureSpi 
    extends SignatureSpi
{
    private CryptoTransform transform;

    /**
     * Signature engine for DSA with the default hash mode.
     */
    public DSASignatureSpi()
    {
        // Hash mode 2 is the default; subclasses choose another through the protected constructor.
        this(2);
    }

    protected DSASignatureSpi(int hashMode)
    {  	
        this.transform = (CryptoTransform)CryptoManager.getInstance(
            CryptoTransform.TYPE,
            "DSA");
				
        this.transform.setHashMode(hashMode);
    }

    /**
     * Uses the inherited appRandom, which SignatureSpi fills when a caller passes a SecureRandom
     * to initSign; otherwise a new SecureRandom is created once and kept for later calls.
     */
    private SecureRandom getRandom()
    {
        if(appRandom == null)
        {
            this.appRandom = new SecureRandom();
        }
        return this.appRandom;
    }

    // AlgorithmParameters
    protected Object engineGetParameter(
        String param)
    {
        // There are no defined parameters in DSA.
        return null;
    }

    // Sign or Verify
    protected void engineInitSign(
        PrivateKey key)
            throws InvalidKeyException
    {
        if(!(key instanceof DSAPrivateKey))
        { throw new InvalidKeyException("not DSA private key.");}

        DSAPrivateKey pvtKey = (DSAPrivateKey)key;
        DSAParams     params = pvtKey.getParams();

        // Values go in as big-endian two's-complement arrays in the order p, q, g, x, so a value
        // with its top bit set gains a leading zero byte; the signing path passes mode 1.
        this.transform.init(
            1,
            new Object[]{
                params.getP().toByteArray(),
                params.getQ().toByteArray(),
                params.getG().toByteArray(),
                pvtKey.getX().toByteArray()},
            getRandom());
    }

    protected void engineInitVerify(
        PublicKey key)
            throws InvalidKeyException
    {
        if(!(key instanceof DSAPublicKey))
        { throw new InvalidKeyException("not DSA public key.");}

        DSAPublicKey  pubKey = (DSAPublicKey)key;
        DSAParams     params = pubKey.getParams();

        // Verification passes y in the slot that x used, mode 2, and no random source.
        this.transform.init(
            2,
            new Object[]{
                params.getP().toByteArray(),
                params.getQ().toByteArray(),
                params.getG().toByteArray(),
                pubKey.getY().toByteArray()},
            null);
    }

     // Parameters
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
        // Empty input with the final flag finishes the transform over the bytes fed since init and
        // returns its output as the signature.
        return this.transform.transform(
            null, 0, 0, true);
    }

    protected void engineUpdate(
        byte data)
            throws SignatureException
    {
        // Wrapping the byte in a one-element array reuses the array update path.
        this.transform.transform(
            new byte[] {data}, 0, 1, false);
    }

    protected void engineUpdate(
        byte[] data,
        int dataOffset,
        int length)
            throws SignatureException
    {
        this.transform.transform(
            data, dataOffset, length, false);
    }

    protected boolean engineVerify(
        byte[] signature)
            throws SignatureException
    {
        return this.transform.verify(
            signature, 0, signature.length);
    }
}
