/*
 * Wraps and unwraps keys with an AES key-wrap transform, reusing AESCipherSpi for key checks and
 * parameter setup. The constructor fixes ECB mode with no padding, so initCipher stores no IV.
 * engineWrap and engineUnwrap require the matching cipher mode and check that the data is a
 * multiple of eight bytes. Each runs the transform once and then re-initialises it in a finally
 * block so the cipher can be used again.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AESKeyWrapCipherSpi extends AESCipherSpi
{
    public AESKeyWrapCipherSpi()
    {
        this(-1);
    }

    public AESKeyWrapCipherSpi(int keysize)
    {
        // Uses the key-wrap transform rather than plain AES, but keeps the algorithm name AES so
        // that key checks still require an AES key.
        super((CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE,
                                                        "AESKeyWrap"),
              "AES",keysize);
        try
        {
            // The checked exceptions from setting mode and padding are rethrown as unchecked ones,
            // since this constructor declares no checked exceptions.
            engineSetMode("ECB");
        }
        catch (NoSuchAlgorithmException ex) {
            throw new InvalidParameterException(ex.getMessage());
        }
        try
        {
            engineSetPadding("NoPadding");
        }
        catch (NoSuchPaddingException ex) {
            throw new InvalidParameterException(ex.getMessage());
        }
    }

    public Key engineUnwrap(byte[] wrappedKey,
                                    String wrappedKeyAlgorithm,
                                    int wrappedKeyType)
        throws java.security.InvalidKeyException, NoSuchAlgorithmException
    {
        if (cipherMode!=Cipher.UNWRAP_MODE)
            throw new IllegalStateException("InvalidState");
        // Only the three standard key types are accepted; any other value is rejected before the
        // transform runs.
        switch (wrappedKeyType) {
        case Cipher.SECRET_KEY:
            break;
        case Cipher.PRIVATE_KEY:
            break;
        case Cipher.PUBLIC_KEY:
            break;
        default:
            throw new InvalidKeyException("Key type cannot be produced: "+wrappedKeyType);
        }
        checkState();
        // Wrapped data must be a whole number of 8-byte blocks; for example, 40 bytes passes and
        // 36 fails.
        if (wrappedKey.length%8!=0)
            throw new InvalidKeyException("wrappedKey.length%8!=0");
        try {
            transform.init(transformMode,transformParams,null);
            return constructKey(transform.transform(wrappedKey,0,wrappedKey.length, true),
                                wrappedKeyAlgorithm, wrappedKeyType);
        } catch (IllegalStateException ex) {
            throw new InvalidKeyException(ex.getMessage());
        } finally {
            // Re-initialising in finally resets the transform whether unwrapping succeeded or
            // threw.
            transform.init(transformMode,transformParams,null);
        }
        
    }
    
    public byte[] engineWrap(Key key)
        throws IllegalBlockSizeException
    {
        if (cipherMode!=Cipher.WRAP_MODE)
            throw new IllegalStateException("InvalidState");

        checkState();

        // get bytes to be wrapped
        byte[] encoded = key.getEncoded();
        // The key being wrapped must likewise be a multiple of 8 bytes, so a 16-byte AES key
        // passes.
        if (encoded.length%8!=0)
            throw new IllegalBlockSizeException
                ("key length (bytes) % 8 != 0 - cannot AES wrap");

        // wrap them
        try {
            transform.init(3,transformParams,null);
            return transform.transform(encoded,0,encoded.length, true);
        } finally {
            transform.init(transformMode,transformParams,random);
        }

    }
}
