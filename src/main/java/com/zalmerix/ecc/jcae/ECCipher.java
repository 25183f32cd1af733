/*
 * Exposes the library's ECES and ECAES transforms as a JCE CipherSpi. engineSetMode must run
 * first: it picks the transform by the case-insensitive mode name and allocates the two-slot
 * keyArgs array. engineInit then checks the key type, fills keyArgs and initialises the transform.
 * The update methods feed the transform only when it is incremental, each doFinal finishes and
 * resets it, and update and doFinal refuse to run while the transform mode is zero.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.security.interfaces.ECKey;
import javax.security.spec.SharedInfoParameterSpec;

public final class ECCipher
    extends CipherSpi
{
    private CryptoTransform transform = null;
    /**
     * Slot 0 holds the key and slot 1 holds the library's own SharedInfoParameterSpec or null; the
     * array stays null until engineSetMode allocates it.
     */
    private Object[] keyArgs = null;

    protected final byte[] engineDoFinal(byte[] input, int offset, int length)
        throws IllegalBlockSizeException, BadPaddingException
    {
        checkInitialized();

        // Runs with the final flag set; the reset afterwards serves the JCE rule that a cipher
        // returns to its initialised state after doFinal.
        byte[] result = this.transform.transform
            (input, offset, length, true);

        this.transform.reset();

        return result;
    }

    protected final int engineDoFinal(byte[] input,
                                      int inOffset,
                                      int length,
                                      byte[] output,
                                      int outOffset)
        throws ShortBufferException, 
               IllegalBlockSizeException, 
               BadPaddingException
    {
        checkInitialized();

        // The room check uses the final output size and throws before any input is consumed; for
        // example, a 100-byte buffer at offset 40 leaves 60 bytes, so a required size of 64 throws
        // ShortBufferException.
        if (output.length - outOffset <
            this.transform.outputSize(length, true))
        {
            throw new ShortBufferException();
        }
        int tlen = this.transform.transform
            (input, inOffset, length, output, outOffset, true);

        this.transform.reset();

        return tlen;
    }

    protected final int engineGetBlockSize()
    {
        return this.transform.inputSize();
    }

    protected final byte[] engineGetIV() 
    {
        return null;
    }

    protected int engineGetKeySize(Key key)
        throws InvalidKeyException
    {
        // Either key type is accepted; the size comes from the key's curve parameters through the
        // javax ECKey view.
        if (!(key instanceof ECPrivateKey
              || key instanceof ECPublicKey))
        {
            throw new InvalidKeyException("Invalid EC key.");
        }

        return ((ECKey)key).getParams().getSize();
    }

    protected final int engineGetOutputSize(int inputLen) 
    {
        // Uses the non-final size, unlike the doFinal room check, which asks for the final size.
        return this.transform.outputSize(inputLen, false);
    }

    protected final AlgorithmParameters engineGetParameters() 
    {
        return null;
    }

    protected final void engineInit(int opmode, 
                                    Key key, 
                                    AlgorithmParameters parameters, 
                                    SecureRandom random) 
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        engineInit(opmode, key, random);
    }

    protected final void engineInit(int opmode, Key key, SecureRandom random) 
        throws InvalidKeyException
    {
        try
        {
            // A null spec clears the shared-info slot; an InvalidAlgorithmParameterException from
            // the full init is swallowed because this overload cannot declare it.
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
        }
        catch (InvalidAlgorithmParameterException iape)
        {
        }
    }

    protected final void engineInit(int opmode, 
                                    Key key, 
                                    AlgorithmParameterSpec paramSpec,
                                    SecureRandom random) 
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        int mode = 0;

        // Encryption needs a public key (transform mode 3) and decryption a private key (mode 4);
        // any other opmode, such as wrap or unwrap, leaves mode at 0 and is rejected.
        if (opmode == Cipher.ENCRYPT_MODE)
        {
            if (!(key instanceof ECPublicKey))
            {
                throw new InvalidKeyException("must be an ECPublicKey.");
            }
            else
            {
                mode = 3;
            }
        }
        if (opmode == Cipher.DECRYPT_MODE)
        {
            if (!(key instanceof ECPrivateKey))
            {
                throw new InvalidKeyException("must be an ECPrivateKey.");
            }
            else
            {
                mode = 4;
            }
        }
        if (mode == 0)
            throw new IllegalArgumentException("wrong mode.");
        this.keyArgs[0] = key;

        // Shared info is copied into the internal spec type when a slot for it exists; an init
        // without it clears any value set by an earlier init.
        if (this.keyArgs.length > 1)
        {
            this.keyArgs[1] = paramSpec instanceof SharedInfoParameterSpec
                ? new com.zalmerix.ecc.spec.SharedInfoParameterSpec
                (((SharedInfoParameterSpec)paramSpec).getSharedInfo()) : null;
        }
        this.transform.init(mode, this.keyArgs, random);
    }
	
    protected final void engineSetMode(String mode) 
        throws NoSuchAlgorithmException
    {
        // Only ECES and ECAES are accepted, in any letter case. The uppercased name selects the
        // transform, and calling this again replaces both the transform and keyArgs, so init must
        // follow it.
        if (!(mode.toUpperCase().equals("ECES")
              || mode.toUpperCase().equals("ECAES")))
        {
            throw new NoSuchAlgorithmException("invalid mode");
        }
        this.transform = (CryptoTransform)
            CryptoManager.getInstance(CryptoTransform.TYPE,
                                      mode.toUpperCase());
        this.keyArgs = new Object[2];
    }

    /**
     * Any padding name is accepted and ignored.
     */
    protected final void engineSetPadding(String padding) 
        throws NoSuchPaddingException
    {
    }

    protected final byte[] engineUpdate(byte[] input, 
                                        int inputOffset,
                                        int inputLen) 
    {
        byte[] result = null;

        if (!this.transform.isIncremental())
        {
            // This is not a stream cipher - no update
            throw new IllegalStateException("not stream cipher.");
        }

        checkInitialized();

        // Null, empty or too-short input is skipped and null is returned; for example, a 10-byte
        // array at offset 4 has 6 bytes left, so an inputLen of 8 returns null without touching
        // the transform.
        if ((inputLen > 0) 
            && (input != null)
            && (input.length-inputOffset >= inputLen))
        {
            result = this.transform.transform
                (input, inputOffset, inputLen, false);
        } 
		
        return result;
    }

    protected final int engineUpdate(byte[] input,
                                     int inputOffset,
                                     int inputLen,
                                     byte[] output,
                                     int outputOffset)
        throws ShortBufferException
    {
        int outLen = 0;
        if (!this.transform.isIncremental())
        {
            // This is not a stream cipher - no update
            throw new IllegalStateException("not stream cipher.");
        }

        checkInitialized();

        // Invalid input is skipped and 0 is returned. Valid input must use a different array from
        // output and must have room for the non-final output size, or ShortBufferException is
        // thrown.
        if (input != null
            && inputLen > 0
            && (input.length-inputOffset) >= inputLen)
        {
            if (input == output)
            {
                throw new IllegalArgumentException("input == output.");
            }
            if (output != null 
                && (output.length-outputOffset) >= (this.transform.outputSize(inputLen,false)))
            {
                outLen = this.transform.transform
                    (input, inputOffset, inputLen, output, outputOffset, false);
            }
            else
                throw new ShortBufferException();
        }
        
        return outLen;
    }

	//----------Private----------------
	private void checkInitialized()
	{
		// Mode 0 marks an uninitialised transform; engineInit never leaves it there, because it
		// rejects any opmode that keeps mode at 0.
		if(this.transform.getMode() == 0)
		{
			throw new IllegalStateException("not initialized.");
		}
	}
}
