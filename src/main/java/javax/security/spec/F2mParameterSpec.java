package javax.security.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.util.Conversion;

import javax.security.interfaces.F2mParams;

/**
 * Objects of this type represent an Elliptic Curve defined over the binary field
 * domain where the coordinates are elements of the underlying field
 * Z<sub>2<sup>m</sup></sub>. The curve equation is y<sup>2</sup> + xy = x<sup>3</sup> + A*x<sup>2</sup> + B.
 *
 */
public class F2mParameterSpec extends ECParameterSpec implements F2mParams
{
    // Each of the basis params is -1 if unused.

    private int k1 = -1;
    private int k2 = -1;
    private int k3 = -1;

    /**
     * @param curveA byte array of a
     * @param curveB byte array of b
     * @param seed   byte array of the seed, or null
     * @param gx     byte array of gx
     * @param gy     byte array of gy
     * @param pointOrder  byte array of pointOrder
     * @param cofactor cofactor
     * @param curveSize size of curve in bits
     * @param oidString OID of this curve
     */
    public F2mParameterSpec(byte[] curveA, byte[] curveB, byte[] seed, byte[] gx, byte[] gy, byte[]
                            pointOrder, int cofactor, int curveSize, String oidString)
    {
        super(curveA, curveB, seed, gx, gy, pointOrder, cofactor, curveSize, oidString);
    }

    /**
     * @param curveA byte array of a
     * @param curveB byte array of b
     * @param seed   byte array of the seed, or null
     * @param gx     byte array of gx
     * @param gy     byte array of gy
     * @param pointOrder  byte array of order
     * @param cofactor  cofactor
     * @param curveSize  size of curve in bits
     * @param k1       specifies k1
     * @param oidString OID of this curve
     */
    public F2mParameterSpec(byte[] curveA, byte[] curveB, byte[] seed, byte[] gx, byte[] gy, byte[]
                            pointOrder, int cofactor, int curveSize, int k1, String oidString)
    {
        super(curveA, curveB, seed, gx, gy, pointOrder, cofactor, curveSize, oidString);
        // k2 and k3 remain -1, so getBasis reports a single-value trinomial basis.
        this.k1 = k1;
    }

    /**
     * @param curveA   byte array of the a value of the elliptic curve
     * @param curveB   byte array of the b value of the elliptic curve
     * @param seed     byte array of the seed if available only, null otherwise
     * @param gx       byte array of the x co-ordinate of the elliptic curve base point.
     * @param gy       byte array of the y co-ordinate of the elliptic curve base point.
     * @param pointOrder    byte array of the order.  
     * @param cofactor the cofactor
     * @param curveSize size of the coefficients of the curve (a, b, gx and gy), in number of bits. 
     * @param k1       specifies k1
     * @param k2       specifies k2
     * @param k3       specifies k3.
     * @param oidString OID of this curve
     */
    public F2mParameterSpec(byte[] curveA, byte[] curveB, byte[] seed, byte[] gx, byte[] gy, byte[]
                            pointOrder, int cofactor, int curveSize, int k1, int k2, int k3, String
                            oidString)
    {
        super(curveA, curveB, seed, gx, gy, pointOrder, cofactor, curveSize, oidString);
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
    }

    /**
     * @param curveA   byte array of the a value of the elliptic curve
     * @param curveB   byte array of the b value of the elliptic curve
     * @param seed     byte array of the seed if available only, null otherwise
     * @param gx       byte array of the x co-ordinate of the elliptic curve base point.
     * @param gy       byte array of the y co-ordinate of the elliptic curve base point.
     * @param pointOrder    byte array of the order.
     * @param cofactor the cofactor.
     * @param curveSize size of the coefficients of the curve (a, b, gx and gy), in number of bits. 
     * @param basis array of integers holding the k values.
     * @param oidString OID of this curve
     */
    public F2mParameterSpec(byte[] curveA, byte[] curveB, byte[] seed, byte[] gx, byte[] gy, byte[]
                            pointOrder, int cofactor, int curveSize, int[] basis, String
                            oidString)
    {
        super(curveA, curveB, seed, gx, gy, pointOrder, cofactor, curveSize, oidString);

        if(basis != null)
        {
            // One value is a trinomial basis; three values are a pentanomial basis. Any other
            // length is rejected, while a null basis leaves all k values at -1.
            if(basis.length == 1) k1 = basis[0];
            else if (basis.length == 3)
            {
                k1 = basis[0];
                k2 = basis[1];
                k3 = basis[2];
            }
            else
            {
                throw new IllegalArgumentException("basis not recognized");
            }
        }
    }

    /**
     * Returns the k values of the basis: null if none is set, one value
     * for a trinomial basis and three values for a pentanomial basis.
     *
     * @return int[] an array of integers that hold the set of k used.
     */
    public int[] getBasis()
    {
        // k1 of -1 is the marker for no basis, so a caller-supplied k1 of -1 is indistinguishable
        // from none.
        if(k1 == -1)
        {
            return null;
        }
        else if(k2 == -1)
        {
            return new int[] {k1};
        }
        else
        {
            return new int[] {k1, k2, k3};
        }
    }

    /**
     * Zeroizes the class. Overwrites the 'k' values with -1. Always call super.zeroize().
     * @throws FIPSException Wraps any exception encountered during the zeroize.
     */
    public void zeroize() throws FIPSException
    {
        // The k values are reset before the superclass clears the arrays and sets the zeroized
        // flag, so the flag is never set while k values remain.
        k1 = k2 = k3 = -1;
        super.zeroize();
    }

    /**
     * @return String the state information 
     */
    public String toString()
    {
        // The seed is fetched once because getSeed returns a new copy on every call and may return
        // null.
        byte[] seed = getSeed();
        StringBuffer sb = new StringBuffer();
        sb.append("[ Curve = ").append(getOID()).append(" FieldType: F2m");
        // Each getter returns a fresh copy, so building this string never exposes the stored
        // arrays.
        sb.append(" curveAtA: ").append(Conversion.OS2Hex(getA(), 8));
        sb.append(" curveAtB: ").append(Conversion.OS2Hex(getB(), 8));
        sb.append(" seed: ").append(seed == null ? "NULL" : Conversion.OS2Hex(seed, 8));
        sb.append(" baseAtX: ").append(Conversion.OS2Hex(getGx(), 8));
        sb.append(" baseAtY: ").append(Conversion.OS2Hex(getGy(), 8));
        sb.append(" order: ").append(Conversion.OS2Hex(getPointOrder(), 8));
        sb.append(" cf: ").append(Integer.toString(getCofactor()));
        sb.append(" size: ").append(Integer.toString(this.getSize()));
        // Unset k values print as NULL, so the output shows which basis form the spec holds.
        sb.append(" basis: ").append(" k: ").append(k1 == -1 ? "NULL " : Integer.toString(k1));
        sb.append(" k2: ").append(k2 == -1 ? "NULL " : Integer.toString(k2));
        sb.append(" k3: ").append(k3 == -1 ? "NULL " : Integer.toString(k3)).append(" ]");
        return sb.toString();

    }
}
