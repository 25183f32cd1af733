/*
 * Adapts an AES transform to the JCE cipher SPI by turning a key and parameter spec into the
 * transformParams array that the inherited block-cipher code passes to the transform. initCipher
 * fills that array in one of three layouts: CCMSTAR, GCM, or the plain block modes.
 * engineGetParameters reads the same slots back into an AlgorithmParameters object, so the two
 * methods must agree on slot positions. Key checks run through verifyKey and the static
 * commonKeyVerification methods, which return an error message or null and are public for reuse.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.GCMParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.spec.AESParameterSpec;
import javax.security.spec.CCMSTARParameterSpec;

/**
Implements AES encryption and decryption.
@see BlockCipherSpi
*/

public class AESCipherSpi extends BlockCipherSpi
{
    /**
     * Required key size in bits, or -1 to accept any of 128, 192 and 256.
     */
    protected int keySize=-1;
    private static String PROVIDER = "Zalmerix";
    
    public AESCipherSpi()
    {
        // Obtains the AES transform from CryptoManager and leaves the key size open.
        this((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
                                                        "AES"),"AES",-1);
    }

    public AESCipherSpi(int keySize)
    {
        this((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
                                                        "AES"),"AES",keySize);
    }

    
    public AESCipherSpi(CryptoTransform aes,String alg,int keySize)
    {
        super(aes,alg);
        this.keySize=keySize;
    }


    protected final int engineGetKeySize(Key key) throws InvalidKeyException
    {
        if ( !(key instanceof SecretKey) )
            throw new InvalidKeyException("Invalid AES key.");
        verifyKey(key);
        // Key size is the encoded key length times eight; for example, a 24-byte key reports 192
        // bits.
        return key.getEncoded().length*8;
    }

    protected final void initCipher(Key key,
                                    AlgorithmParameterSpec param)
        throws InvalidKeyException,
               InvalidAlgorithmParameterException
    {
        if (!(key instanceof SecretKey)||(key==null))
            throw new InvalidKeyException("wrong key");
        // verifyKey runs before any slot is filled, so a rejected key leaves transformParams
        // untouched.
        verifyKey(key);
        byte[] encoded=key.getEncoded();
        // mode is compared case-sensitively here, while engineGetParameters upper-cases it, so the
        // layout chosen depends on this exact string.
        if (mode.equals("CCMSTAR"))
        {
            if (param==null)
                throw new InvalidAlgorithmParameterException("wrong params");
            else
            {
                if (!(param instanceof CCMSTARParameterSpec))
                    throw new InvalidAlgorithmParameterException("wrong params");
                else
                {
                    CCMSTARParameterSpec spec =
                        (CCMSTARParameterSpec)param;
		    // CCMSTAR layout is algorithm, nonce, associated data, raw key, then MAC length;
		    // engineGetParameters reads slots 1, 2 and 4 back.
		    transformParams[0]="AES";
                    transformParams[1]=spec.getNonce();
                    transformParams[2]=spec.getAssociatedData();
                    transformParams[3]=encoded;
                    transformParams[4]=spec.getMacLength();
                }
            }
        }
        else if (mode.equals("GCM"))
        {
            if (param==null)
                throw new InvalidAlgorithmParameterException("wrong params");
            else
            {
                if (!(param instanceof GCMParameterSpec))
                    throw new InvalidAlgorithmParameterException("wrong params");
                else
                {
		    GCMParameterSpec spec =
                        (GCMParameterSpec)param;
		    // The GCM layout differs from CCMSTAR: the tag length sits in slot 3 and the key in
		    // slot 4, matching what engineGetParameters reads.
		    transformParams[0]="AES";
                    transformParams[1]=spec.getIV();
                    transformParams[2]=spec.getAAD();
                    transformParams[3]=spec.getTagLength();
                    transformParams[4]=encoded;
                }
            }
        }
        else
        {
            // Plain modes use slot 0 for the mode name, slot 1 for a block length defaulting to
            // 128, slot 2 for the key, and slot 3 for the IV when one applies.
            transformParams[0]=mode;
            transformParams[1]=new Integer(128);
            transformParams[2]=encoded;
            if (param!=null)
            {
                if (param instanceof javax.security.spec.AESParameterSpec)
                {
                    javax.security.spec.AESParameterSpec spec =
                        (javax.security.spec.AESParameterSpec)param;
                    // An AESParameterSpec can override the default block length of 128 stored in
                    // slot 1.
                    transformParams[1]=spec.getblockLen();
                    if (mode.equalsIgnoreCase("ECB"))
                    {
                        if (spec.getIV()!=null)
                            throw new InvalidAlgorithmParameterException(
                                "ECB mode cannot use IV");
                    }
                    else
                    {
                        transformParams[3]=spec.getIV();
                    }
                }
                else if (param instanceof javax.crypto.spec.IvParameterSpec)
                {
                    // ECB takes no IV, and CTR needs an AESParameterSpec rather than a bare
                    // IvParameterSpec, so both are rejected before slot 3 is set.
                    if (mode.equalsIgnoreCase("ECB"))
                        throw new InvalidAlgorithmParameterException(
                            "ECB mode cannot use IV");
                    if (mode.equalsIgnoreCase("CTR"))
                        throw new InvalidAlgorithmParameterException(
                            "CTR mode cannot use IVParameterSpec");
                    transformParams[3]=((javax.crypto.spec.IvParameterSpec)param).
                        getIV();
                }
                else throw new InvalidAlgorithmParameterException(
                    "wrong params");
            }
            else // set iv as random
            {
                // With no parameters, every mode except ECB gets a fresh random IV one block long.
                // The bytes come from the cipher's own random source if one is set, otherwise from
                // a new SecureRandom.
                if (!mode.equals("ECB"))
                {
                    if (transformMode==4)
                    {
                        throw new InvalidAlgorithmParameterException(
                            "wrong params");
                    }
                    byte [] iv = new byte [engineGetBlockSize()];
                    if (random==null)
                    {
                        SecureRandom rand=new SecureRandom();
                        rand.nextBytes(iv);
                    }
                    else
                        random.nextBytes(iv);
                    transformParams[3]=iv;
                }
            }
        }
    }

    protected byte[] engineGetIV()
    {
        // CCMSTAR and GCM hold the nonce or IV in slot 1; slot 3 is the key or the tag length there.
        if (mode.equals("CCMSTAR") || mode.equals("GCM"))
            return (byte[])transformParams[1];
        return super.engineGetIV();
    }

    protected final AlgorithmParameters engineGetParameters()
    {
        // Upper-casing mode here also changes the field, so later comparisons in initCipher see
        // the upper-case name.
        mode=mode.toUpperCase();
        try {
            AlgorithmParameters params;
            if (mode.equals("CCMSTAR"))
            {
                params=AlgorithmParameters.getInstance("CCMSTAR",PROVIDER);
                params.init(new CCMSTARParameterSpec((byte[])this.transformParams[1],
                                                     (byte[])this.transformParams[2],
                                          ((Integer)this.transformParams[4]).intValue() ));
            }
            else if (mode.equals("GCM"))
            {
                params=AlgorithmParameters.getInstance("GCM",PROVIDER);
                params.init(new GCMParameterSpec((byte[])this.transformParams[1],
                                                     (byte[])this.transformParams[2],
                                                     ((Integer)this.transformParams[3]).intValue()));
            }
            else
            {
            params=AlgorithmParameters.getInstance("AES",PROVIDER);
            // ECB has no IV, so no parameters are returned for it. CFB and CTR also record the
            // block length from slot 1, while the other modes record only the IV.
            if (mode.indexOf("ECB")==-1)
            {
                if (mode.indexOf("CFB")!=-1 || mode.indexOf("CTR")!=-1 )
                {
                    params.init(new javax.security.spec.AESParameterSpec
                                (((Integer)this.transformParams[1]).intValue(),
                                 (byte[])this.transformParams[3]));
                }
                else
                {
                    params.init(new javax.security.spec.AESParameterSpec
                                ((byte[])this.transformParams[3]));
                }
            }
            else return null;
            }
            return params;
        }
        catch (Exception ex) {return null;}
    }

    protected
    void verifyKey(Key key)
        throws InvalidKeyException
    {
        String algorithm = key.getAlgorithm();
        int keysize = key.getEncoded().length*8;

        // The key's size in bits is checked against the cipher's fixed size, if any, and against a
        // size named in the algorithm string.
        String msg = commonKeyVerification(algorithm, keySize, keysize);
        if (msg != null) {
            throw new InvalidKeyException(msg);
        }
    }

    public static String commonKeyVerification
        (String algorithm, int cipherKeySize, int keysize) {

        // The algorithm name must start with AES, so a name like AES-128 passes this check and is
        // matched further below.
        if (algorithm.indexOf("AES")!=0) {
            return "Key must be AES";
        }

        String msg = commonKeyVerification(cipherKeySize, keysize);
        if (msg != null) {
            return msg;
        }

        // Only the three names with an explicit size get a second size check. Any other name
        // starting with AES passes once the generic size check succeeds.
        if (algorithm.length()>3) {
            if ("AES-128".equals(algorithm)) {
                if (keysize != 128) {
                    return "128 bit key required";
                }
            } else if ("AES-192".equals(algorithm)) {
                if (keysize != 192) {
                    return "192 bit key required";
                }
            } else if ("AES-256".equals(algorithm)) {
                if (keysize != 256) {
                    return "256 bit key required";
                }
            }
        }

        return null;
    }

    public static String commonKeyVerification
        (int cipherKeySize, int keysize) {

        // With no fixed size, any standard AES size is accepted. For example, cipherKeySize -1
        // with a 160-bit key yields the message, while a 192-bit key yields null.
        if (cipherKeySize == -1) {
            if ((keysize == 128) || (keysize == 192) || (keysize == 256)) {
                return null;
            }
            return "key size must be 128,192 or 256";
        }

        // A fixed-size cipher accepts only that exact size; for example, cipherKeySize 256 rejects
        // a 128-bit key.
        if (keysize != cipherKeySize) {
            return "key size must be "+cipherKeySize;
        }
        return null;
    }
}
