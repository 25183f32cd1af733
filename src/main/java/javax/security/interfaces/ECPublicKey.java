package javax.security.interfaces;

import java.security.PublicKey;

/**
 * An elliptic curve public key.
 */
public interface ECPublicKey extends ECKey, PublicKey
{
    public byte[] getX();

    public byte[] getY();
}
