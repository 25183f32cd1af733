package javax.security.interfaces;

import java.security.PrivateKey;

/**
 * An elliptic curve private key.
 */
public interface ECPrivateKey extends ECKey, PrivateKey
{
    /** The private value, big-endian. */
    public byte[] getExp();
}
