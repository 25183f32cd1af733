package javax.security.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.util.Conversion;

import java.util.Arrays;

import javax.security.interfaces.FpParams;

/**
 * Objects of this type represent an Elliptic Curve defined over the field
 * domain where the coordinates are elements of the underlying field
 * Z<sub>p</sub>. The curve equation is y<sup>2</sup> = x<sup>3</sup> + Ax + B.
 *
 */
public class FpParameterSpec extends ECParameterSpec implements FpParams 
{
    private byte[] prime = null;

    /**
     * Constructor.  
     * 
     * @param curveA byte array of the a value of the elliptic curve
     * @param curveB byte array of the b value of the elliptic curve
     * @param seed   byte array of the seed if available only, null otherwise
     * @param gx     byte array of the x co-ordinate of the elliptic curve base point.
     * @param gy     byte array of the y co-ordinate of the elliptic curve base point.
     * @param pointOrder  byte array of the order of the elliptic curve
     * @param cofactor the cofactor
     * @param primeField  the Big-endian byte representation of the prime field for this curve.
     * @param oidString OID of this curve
     */
    public FpParameterSpec(byte[] curveA, byte[] curveB, byte[] seed, byte[] gx, byte[] gy, byte[]
                           pointOrder, int cofactor, byte[] primeField, String oidString)
    {
        // The curve size in bits comes from the prime itself, which fixes the padded length of a,
        // b, gx, gy and the prime: a prime of 0x01 0x00 gives 9 bits and 2-byte fields.
        super(curveA, curveB, seed, gx, gy, pointOrder, cofactor, bitLength(primeField),
              oidString);

        // protect the primeField
        this.prime = toFixedBytes(primeField, 0, primeField.length, (getSize() + 7)/8);
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getPrime()
    {
        // Padding to (size + 7)/8 matches the stored length, so this returns a copy of the same
        // length.
        return toFixedBytes(this.prime, 0, this.prime.length, (getSize() + 7)/8);
    }

    /**
     * Returns the number of significant bits in a Big-endian encoded value.
     * 
     * @param bs the Big-endian encoded value.
     * @return int the bit length, or 0 if all bytes are zero.
     */
    private static int bitLength(byte[] bs)
    {
        if (bs == null)
        {
            throw new IllegalArgumentException("array is null");
        }

        int offset;
        for (offset = 0; offset < bs.length && bs[offset] == 0; offset++)
        {
        }

        // An all-zero or empty array yields 0 bits, which makes every padded field zero bytes
        // long.
        if (offset == bs.length)
        {
            return 0;
        }

        // Counts the full bytes after the first non-zero one; for 0x00 0x05 0xFF this is 8, and
        // bit 2 of 0x05 then adds 3 for a total of 11.
        int bits = (bs.length - offset - 1) * 8;
        int bit = 7;
        do
        {
            if ((bs[offset] >>> bit & 1) == 1)
            {
                bits += bit + 1;
                return bits;
            }
        }
        while (--bit >= 0);

        return bits;
    }

    /**
     * Zeroizes the class. Always call super.zeroize().
     * @throws FIPSException Wraps any exception encountered during the zeroize.
     */
    public void zeroize() throws FIPSException 
    {
        // The prime is cleared before the superclass resets size, because getPrime and toString
        // derive their length from the size.
        Arrays.fill(this.prime, (byte)0);
        super.zeroize();
    }

    /**
     * @return String the state information
     */
    public String toString()
    {
        byte[] seed = getSeed();
        StringBuffer sb = new StringBuffer();
        sb.append("[ Curve = ").append(getOID()).append(" FieldType: Fp");
        sb.append(" curveAtA: ").append(Conversion.OS2Hex(getA(), 8));
        sb.append(" curveAtB: ").append(Conversion.OS2Hex(getB(), 8));
        sb.append(" seed: ").append(seed == null ? "NULL" : Conversion.OS2Hex(seed, 8));
        sb.append(" baseAtX: ").append(Conversion.OS2Hex(getGx(), 8));
        sb.append(" baseAtY: ").append(Conversion.OS2Hex(getGy(), 8));
        sb.append(" order: ").append(Conversion.OS2Hex(getPointOrder(), 8));
        sb.append(" size: ").append(Integer.toString(this.getSize()));
        // The stored prime is formatted directly rather than through getPrime, so no extra copy is
        // made here.
        sb.append(" prime: ").append(Conversion.OS2Hex(this.prime, 8)).append(" ]");
        return sb.toString();
    }
}
