package javax.crypto.interfaces;

import java.security.Key;

import javax.crypto.SecretKey;

/**
 * The interface to a password-based-encryption key. This interface enables access to the password 
 * that is used to derive the key, in addition to the number of iterations and the salt which increases variation.
 *
 */
public interface PBEKey extends Key, SecretKey
{
    /**
     * Return the iteration count.
     * 
     * @return int The iteration count.
     */
    int getIterationCount();
    
    /**
     * Return the password used to derive the key.
     * 
     * @return char[] The key derivation password.
     */
    char[] getPassword();
    
    /**
     * Return a saved copy of the salt bytes.
     * 
     * @return byte[] The stored salt bytes.
     */
    byte[] getSalt();
}
