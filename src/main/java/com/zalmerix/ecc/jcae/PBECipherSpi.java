/*
 * Implements a password-based cipher by deriving a key and an IV from an encoded key plus a salt,
 * then handing all the actual encryption to an inner Cipher. The AlgorithmParameters and key-only
 * engineInit overloads both feed into the AlgorithmParameterSpec overload. That overload
 * repeatedly hashes the key bytes with the salt and initializes the inner cipher. Update, doFinal,
 * wrap and unwrap then forward straight to that cipher. The salt and iterationCount fields keep
 * the values from the last initialization, and engineGetParameters reports them, so it is
 * meaningful only after an init.
 */
package com.zalmerix.ecc.jcae;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PBECipherSpi extends CipherSpi {
    
    /**
     * Inner cipher for the full transformation, created once in the constructor; every engine
     * operation forwards to it, so it must be initialized through engineInit before use.
     */
    protected Cipher cipher;
    /**
     * Set by engineInit, either from the caller's PBEParameterSpec or freshly generated; until
     * then the count is 0 and the salt null.
     */
    protected int iterationCount;
    protected byte[] salt;
    protected String transformation;
    protected String digestAlgorithm;
    protected String provider;
    
    public PBECipherSpi(  )
        throws NoSuchAlgorithmException, NoSuchPaddingException,
               NoSuchProviderException
    {
        // Defaults to DES in CBC mode with PKCS5 padding and MD5 derivation, all looked up from
        // the fixed provider name, so construction fails if that provider is not registered.
        this("DES/CBC/PKCS5Padding","MD5","Zalmerix");
    }
    
    protected PBECipherSpi(
        String transformation, String digest,
        String provider )
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   NoSuchProviderException
    {
        digestAlgorithm = digest;
        this.transformation = transformation;
        this.provider = provider;

        // Fetching the cipher here makes an unknown transformation or provider fail at
        // construction rather than at init.
        cipher = Cipher.getInstance( transformation, provider );
    }

    protected byte[] engineDoFinal( byte[] input, int inOffset, int inLen )
        throws IllegalBlockSizeException, BadPaddingException
    {
        // A null input finishes only the data buffered by earlier update calls; offset and length
        // are then ignored.
        if(input == null)
            return cipher.doFinal();
        else
            return cipher.doFinal(input, inOffset, inLen);
    }
    protected int engineDoFinal( byte[] input, int inOffset, int inLen,
                                 byte[] output, int outOffset )
        throws ShortBufferException, IllegalBlockSizeException,
               BadPaddingException
    {
        if(input == null)
            return cipher.doFinal(output,outOffset);
        else
            return cipher.doFinal(input,inOffset,inLen,output,outOffset);
    }
    
    protected int engineGetBlockSize(  ) {
        return cipher.getBlockSize();
    }
    protected byte[] engineGetIV(  ) {
        return cipher.getIV();
    }
    protected int engineGetOutputSize( int inLen )
        throws IllegalStateException
    {
        return cipher.getOutputSize(inLen);
    }
    protected AlgorithmParameters engineGetParameters(  ) {
        // Rebuilds parameters from the stored salt and count; any lookup or init failure becomes
        // an Error because this method declares no checked exceptions.
        try {
            AlgorithmParameters ap =
                AlgorithmParameters.getInstance("PBE",provider);
            ap.init(new PBEParameterSpec(salt,iterationCount));
            return ap;
        } catch( Exception e ) {
            throw new Error( e.toString() );
        }
    }
    protected void engineInit( int opmode, Key key,
                               AlgorithmParameters params,
                               SecureRandom random )
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Without parameters, falls back to the overload that generates its own salt and count.
        if( params == null ) {
            engineInit( opmode, key, random );
            return;
        }
        try {
            // Only a PBEParameterSpec can be extracted; if the parameters cannot supply one, the
            // failure is reported as an invalid algorithm parameter.
            engineInit( opmode, key,
                        params.getParameterSpec(PBEParameterSpec.class),
                        random );
        } catch( InvalidParameterSpecException ipse ) {
            throw new InvalidAlgorithmParameterException(ipse.toString());
        }
    }
    
    protected void engineInit( int opmode, Key key,
                               SecureRandom random )
        throws InvalidKeyException
    {
        try {
            AlgorithmParameters ap =
                AlgorithmParameters.getInstance("PBE",provider);
            // Eight random salt bytes and a count of 1000 are stored before delegating, so
            // engineGetParameters can later hand them out for decryption.
            salt = new byte[8];
            random.nextBytes(salt);
            iterationCount = 1000;

            // The spec is built by passing the values through the provider's PBE
            // AlgorithmParameters and back out.
            ap.init(new PBEParameterSpec(salt,iterationCount));
            engineInit( opmode, key,
                        ap.getParameterSpec(PBEParameterSpec.class),
                        random );
        } catch( InvalidKeyException ike ) {
            throw ike;
        } catch( Exception e ) {
            throw new Error( e.toString() );
        }
    }
    protected void engineInit( int opmode, Key key,
                               AlgorithmParameterSpec spec,
                               SecureRandom random )
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        // A spec of the wrong type is reported as an invalid key rather than an invalid parameter.
        if( ! (spec instanceof PBEParameterSpec) ) {
            throw new InvalidKeyException( "Invalid parameter spec" );
        }

        MessageDigest digester = null;
        try {
            digester =
                MessageDigest.getInstance( digestAlgorithm, provider );
        } catch( Exception e ) {
            // A missing digest or provider surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException( e.toString() );
        }
        
        iterationCount = ((PBEParameterSpec)spec).getIterationCount();
        salt = ((PBEParameterSpec)spec).getSalt();

        // The derivation input is the encoded key followed by the salt. The first round digests
        // that input and each later round digests the previous digest. With a count of 0 the loop
        // never runs, and the raw key-plus-salt bytes are used.
        byte[] ek = key.getEncoded();
        byte[] newek = new byte[ek.length+salt.length];
        System.arraycopy(ek,0,newek,0,ek.length);
        System.arraycopy(salt,0,newek,ek.length,salt.length);
        
        for(int i = 0; i < iterationCount; ++i ) {
            digester.update(newek);
            newek = digester.digest();
        }
        
        String algorithm = null;
        int end = -1;
        // The key algorithm is the text before the first slash, e.g. DES/CBC/PKCS5Padding gives
        // DES; a string with no slash, or one starting with a slash, is used whole.
        if( (end = transformation.indexOf("/") ) > 0 ) {
            try {
                algorithm = new StringBuffer(transformation).substring(0,end);
            } catch( StringIndexOutOfBoundsException sioobe ) {
                throw new Error( sioobe.toString() );
            }
        } else {
            algorithm = transformation;
        }
            
        // The key is the first block-size bytes of the final digest and the IV is block-size bytes
        // starting at offset 8; with the default DES and MD5, the 16-byte digest splits into key
        // bytes 0-7 and IV bytes 8-15.
        cipher.init( opmode,
                     new javax.crypto.spec.SecretKeySpec(
                         newek,0,cipher.getBlockSize(),algorithm),
                     new javax.crypto.spec.IvParameterSpec(
                         newek,8,cipher.getBlockSize()) );
    }
    /**
     * Left empty because mode and padding come from the transformation fixed at construction;
     * calls here change nothing.
     */
    protected void engineSetMode( String mode )
        throws NoSuchAlgorithmException
    {}
    protected void engineSetPadding( String padding )
        throws NoSuchPaddingException
    {}
    public Key engineUnwrap( byte[] input,
                             String wrappedAlgorithm, int type )
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        return cipher.unwrap(input, wrappedAlgorithm, type);
    }
    protected byte[] engineUpdate( byte[] input, int inOffset, int inLen )
    {
        return cipher.update(input,inOffset,inLen);
    }
    protected int engineUpdate( byte[] input, int inOffset, int inLen,
                                byte[] output, int outOffset )
        throws ShortBufferException
    {
        return cipher.update( input,inOffset,inLen,
                              output,outOffset);
    }
    public byte[] engineWrap( Key key )
        throws  IllegalBlockSizeException, InvalidKeyException
    {
        return cipher.wrap(key);
    }
}
