package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PBESecretKeyFactorySpi extends SecretKeyFactorySpi {

    static Class loadClass( String cname )
    {
        try {
            return Class.forName( cname );
        } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }

    public SecretKey engineGenerateSecret( KeySpec keySpec )
        throws InvalidKeySpecException
    {
        if( keySpec instanceof PBEKeySpec ) {
            char[] passwd = ((PBEKeySpec)keySpec).getPassword();
            byte[] encoding = new byte[passwd.length];

            for( int i = 0; i < passwd.length; ++i ) {
                if (passwd[i] < 32 || passwd[i] > 127)
                    throw new InvalidKeySpecException( "Password is not ASCII" );
                encoding[i] = (byte)passwd[i];
            }
            
            return new SecretKeySpec( encoding, "PBEWithMD5AndDES" );
        }
        throw new InvalidKeySpecException( "Invalid key spec" );
    }
    
    public KeySpec engineGetKeySpec( SecretKey key,
                                     Class keySpecClass )
        throws InvalidKeySpecException
    {
	if (!(keySpecInterface != null ?
	      keySpecInterface :
	      (keySpecInterface = loadClass("java.security.spec.KeySpec"))
	      ).isAssignableFrom(keySpecClass))
            throw new InvalidKeySpecException("Invalid key spec");
        
	if(!key.getFormat().equalsIgnoreCase("RAW") ||
	    !key.getAlgorithm().equalsIgnoreCase("PBEWithMD5AndDES"))
            throw new InvalidKeySpecException("Invalid key");

	if (!keySpecClass.isAssignableFrom(secretKeySpecClass != null ?
					   secretKeySpecClass :
					   (secretKeySpecClass = loadClass("javax.crypto.spec.SecretKeySpec"))))
	    throw new InvalidKeySpecException("Invalid key spec");

        return new SecretKeySpec( key.getEncoded(),
                                  "PBEWithMD5AndDES" );
    }
    static Class keySpecInterface = null;
    static Class secretKeySpecClass = null;
    public SecretKey engineTranslateKey( SecretKey key )
        throws InvalidKeyException
    {
	if(!key.getFormat().equalsIgnoreCase("RAW") ||
	    !key.getAlgorithm().equalsIgnoreCase("PBEWithMD5AndDES"))
            throw new InvalidKeyException("Invalid key");

        return new SecretKeySpec( key.getEncoded(),
                                  "PBEWithMD5AndDES" );
    }
}
