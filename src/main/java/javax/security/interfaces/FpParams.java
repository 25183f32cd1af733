/*
 * ECParams variant that adds a prime, returned as a byte array.
 */
package javax.security.interfaces;

public interface FpParams
    extends ECParams
{
    public byte[] getPrime();
}
