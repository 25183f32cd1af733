/*
 * Builds and unpacks Diffie-Hellman keys for a JCA key factory, accepting both DH and DSA inputs.
 * Key specs handed to the two generate methods are wrapped in DHPrivateKeyImpl or DHPublicKeyImpl.
 * engineGetKeySpec goes the other way, reading x or y together with p and g from a key.
 * engineTranslateKey rewraps foreign keys the same way. No mutable state is shared, so calls may
 * come in any order.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public final class DHKeyFactorySpi
    extends KeyFactorySpi
{
    private static final Class dhPrivateKeySpecClass = DHPrivateKeySpec.class;
    private static final Class dhPublicKeySpecClass = DHPublicKeySpec.class;

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        // The DSA and DH spec types are checked separately because they are unrelated classes; a
        // null spec matches neither branch and fails on getClass in the throw.
        if (keySpec instanceof DSAPrivateKeySpec)
        {
            return new DHPrivateKeyImpl((DSAPrivateKeySpec)keySpec);
        }
        else if (keySpec instanceof DHPrivateKeySpec)
        {
            return new DHPrivateKeyImpl((DHPrivateKeySpec)keySpec);
        }
        else
        {
            throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
        }
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof DSAPublicKeySpec)
        {
            return new DHPublicKeyImpl((DSAPublicKeySpec)keySpec);
        }
        else if (keySpec instanceof DHPublicKeySpec)
        {
            return new DHPublicKeyImpl((DHPublicKeySpec)keySpec);
        }
        else
        {
            throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
        }
    }

    protected KeySpec engineGetKeySpec(Key key, Class cls)
        throws InvalidKeySpecException
    {
        // This is true only when cls is DHPublicKeySpec or a subclass of it. A request for
        // KeySpec.class itself matches neither branch and ends in the exception.
        if (dhPublicKeySpecClass.isAssignableFrom(cls))
        {
            if (key instanceof DSAPublicKey)
            {
                DSAPublicKey dsaKey = (DSAPublicKey)key;
                DSAParams params = dsaKey.getParams();
                // A DSA key becomes a DH spec by keeping y, p and g; the DSA q parameter is not
                // carried over.
                return new DHPublicKeySpec(dsaKey.getY(), params.getP(), params.getG());
            }
            else if (key instanceof DHPublicKey)
            {
                DHPublicKey dhKey = (DHPublicKey)key;
                DHParameterSpec params = dhKey.getParams();
                return new DHPublicKeySpec(dhKey.getY(), params.getP(), params.getG());
            }
        }
        else if (dhPrivateKeySpecClass.isAssignableFrom(cls))
        {
            if (key instanceof DSAPrivateKey)
            {
                DSAPrivateKey dsaKey = (DSAPrivateKey)key;
                DSAParams params = dsaKey.getParams();
                return new DHPrivateKeySpec(dsaKey.getX(), params.getP(), params.getG());
            }
            else if (key instanceof DHPrivateKey)
            {
                DHPrivateKey dhKey = (DHPrivateKey)key;
                DHParameterSpec params = dhKey.getParams();
                return new DHPrivateKeySpec(dhKey.getX(), params.getP(), params.getG());
            }
        }

        // Reached when cls is not a DH spec type or the key kind does not match it, for example a
        // private key requested as DHPublicKeySpec.class.
        throw new InvalidKeySpecException("do not support "+key.getClass().getName());
    }

    protected Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        // The factory's own key objects come back as the same instance, and only other key types
        // are rewrapped.
        if (key instanceof DHPrivateKeyImpl)
        {
            return key;
        }
        else if (key instanceof DHPublicKeyImpl)
        {
            return key;
        }
        else if (key instanceof DSAPrivateKey)
        {
            return new DHPrivateKeyImpl((DSAPrivateKey)key);
        }
        else if (key instanceof DSAPublicKey)
        {
            return new DHPublicKeyImpl((DSAPublicKey)key);
        }
        else if (key instanceof DHPrivateKey)
        {
            return new DHPrivateKeyImpl((DHPrivateKey)key);
        }
        else if (key instanceof DHPublicKey)
        {
            return new DHPublicKeyImpl((DHPublicKey)key);
        }
        else
        {
            throw new InvalidKeyException("invalid key"+key.getClass().getName());
        }
    }
}
