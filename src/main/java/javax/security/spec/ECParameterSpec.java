package javax.security.spec;

import com.zalmerix.ecc.fips.FIPSException;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.security.interfaces.ECParams;

/**
 * This class is the base class for parameter specs for elliptic curves.
 * The get methods return copies of the stored byte arrays.
 *
 */
public abstract class ECParameterSpec extends CurveOIDParameterSpec implements AlgorithmParameterSpec, ECParams
{
    private byte[] curveA = null;
    private byte[] curveB = null;
    private byte[] seed = null;
    private byte[] gx = null;
    private byte[] gy = null;
    private byte[] pointOrder = null;

    private int size = 0;
    private int cofactor = 0;

    /**
     * Protected constructor.
     * 
     * @param a         A value for the curve, encoded Big-endian in a byte[].
     * @param b         B value for the curve, encoded Big-endian in a byte[].
     * @param seed      Seed value, encoded Big-endian in a byte[].
     * @param gx        Gx value, encoded Big-endian in a byte[]. 
     * @param gy        Gy value, encoded Big-endian in a byte[].
     * @param pointOrder   order value, encoded Big-endian in a byte[].
     * @param cofactor  the cofactor value.
     * @param size      the bit size for the curve.
     * @param oid       the OID for the curve.
     */
    protected ECParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[]
            pointOrder, int cofactor, int size, String oid)
    {
        // OID is handled by inherited constructor
        super(oid);

        this.size  = size;
        // Byte length of a field element, rounded up: a 163-bit curve gives (163 + 7)/8 = 21
        // bytes, a 256-bit curve gives 32.
        int bytes = (size + 7)/8;

        // normalize the encodings to fixed lengths
        this.curveA = toFixedBytes(a, 0, a.length, bytes);
        this.curveB = toFixedBytes(b, 0, b.length, bytes);
        // The seed keeps the length it was given; a null seed stays null and is the only field
        // allowed to be null.
        this.seed   = seed != null ? toFixedBytes(seed, 0, seed.length, -1) : null;
        this.gx = toFixedBytes(gx, 0, gx.length, bytes);
        this.gy = toFixedBytes(gy, 0, gy.length, bytes);
        // The order is not padded to the field size; its length comes from the input after leading
        // zeros are kept, so getOrderSizeBytes reports the length as passed in.
        this.pointOrder = toFixedBytes(pointOrder, 0, pointOrder.length, -1);
        this.cofactor = cofactor;
    }

    /**
     * {@inheritDoc}
     */
    public int getSize()
    {
        return this.size;
    }

    /**
     * Returns the number of bytes used to hold the order of the point.
     * 
     * @return int number of bytes required to represent the order of the 
     *             point.
     */
    public int getOrderSizeBytes()
    {
        return this.pointOrder.length;
    }

    /**
     * Returns a copy of the curve's a value, as a Big-endian encoded byte array.
     * 
     * @return byte[] a value of size (size + 7)/8.
     */
    public byte[] getA()
    {
        return toFixedBytes(this.curveA, 0, this.curveA.length, -1);
    }

    /**
     * Returns a copy of the curve's b value, as a Big-endian encoded byte array.
     * 
     * @return byte[] b value of size (size + 7)/8.
     */
    public byte[] getB()
    {
        return toFixedBytes(this.curveB, 0, this.curveB.length, -1);
    }

    /**
     * Returns a copy of the seed, as a Big-endian encoded byte array.
     * 
     * @return byte[] the seed, or null if none was given.
     */
    public byte[] getSeed()
    {
        if(this.seed == null) return null;
        return toFixedBytes(this.seed, 0, this.seed.length, -1);
    }

    /**
     * Returns a copy of the base point's x co-ordinate, as a Big-endian encoded byte array.
     * 
     * @return byte[] a value of size (size + 7)/8
     */
    public byte[] getGx()
    {
        return toFixedBytes(this.gx, 0, this.gx.length, -1);
    }

    /**
     * Returns a copy of the base point's y co-ordinate, as a Big-endian encoded byte array.
     * 
     * @return byte[] a value of size (size + 7)/8
     */
    public byte[] getGy()
    {
        return toFixedBytes(this.gy, 0, this.gy.length, -1);
    }

    /**
     * Returns a copy of the order of the base point, as a Big-endian encoded byte array.
     * 
     * @return byte[] the point order.
     */
    public byte[] getPointOrder()
    {
        return toFixedBytes(this.pointOrder, 0, this.pointOrder.length, -1);
    }

    /**
     * Returns the cofactor.
     * 
     * @return cofactor the spec's cofactor.
     */
    public int getCofactor()
    {
        return this.cofactor;
    }

    /**
     * Essentially, a buffer to buffer copy with zero padding.
     * The new value will be outLength bytes in length.
     * 
     * @param os   the original spec's 'a'/'b'/'gx'/'gy'/'order', Big-endian byte[].
     * @param off  the original index within os to start copying from.
     * @param len  the number of bytes in os to copy.
     * @param outLength the new length, or -1 to use len.
     * 
     * @return the padded octet string.
     */
    protected final byte[] toFixedBytes(byte[] os, int off, int len, int outLength)
    {
        if(os == null || (os.length - off) < len)
        {
            throw new IllegalArgumentException("parameter(s) relating to input buffer invalid");
        }

        // With -1 the output is as long as the copied range, so getters return a fresh array of
        // the stored length instead of the stored reference.
        if (outLength == -1)
        {
            outLength = len;
        }

        int forceLen = len;
        int forceOff = off;

        // strip leading zeros
        while(forceLen > 0)
        {
            // Leading zero bytes are skipped so an input longer than outLength is still accepted
            // when the extra bytes are only zero padding.
            if(os[forceOff] != 0x00)
            {
                break;
            }
            forceOff++; forceLen--;
        }

        if(forceLen == 0) // all zeros check fall through
        {
            // An all-zero or empty input yields outLength zero bytes rather than an error, even
            // when outLength is 0.
            return new byte[outLength];
        }

        // A value with more significant bytes than the target length cannot be represented and is
        // rejected rather than truncated.
        if(forceLen > outLength) 
        {
            throw new IllegalArgumentException("output buffer is too small.");
        }

        byte[] rv = new byte[outLength];
        // Right-aligns the significant bytes, so the result is Big-endian with zero padding on the
        // left: 00 00 AB CD with outLength 3 gives 00 AB CD.
        System.arraycopy(os, forceOff, rv, (outLength - forceLen), forceLen);

        return rv;
    }

    /**
     * Overrides zeroize().
     * Overwrites all the member arrays with 0x00 and resets the sizes.
     * 
     * @throws FIPSException Wraps any exception encountered during the zeroize.
     */
    public void zeroize() throws FIPSException
    {
        // Fields are wiped in place; copies already handed out by the getters are not affected.
        Arrays.fill(this.curveA, (byte)0);
        Arrays.fill(this.curveB, (byte)0);

        if(seed != null) 
        {
            Arrays.fill(this.seed, (byte)0);
        }

        Arrays.fill(this.gx, (byte)0);
        Arrays.fill(this.gy, (byte)0);
        Arrays.fill(this.pointOrder, (byte)0);

        this.size = 0;
        this.cofactor = 0;

        // The superclass step runs last so the zeroized flag is only set after every array here
        // has been cleared.
        super.zeroize();
    }
}
