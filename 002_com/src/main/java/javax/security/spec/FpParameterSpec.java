package javax.security.spec;

import javax.security.interfaces.FpParams;

/*
    This class indicates that the curve is over a prime field
 */
public class FpParameterSpec extends ECParameterSpec implements FpParams {
    private byte prime[] = null;

    public FpParameterSpec(byte P[], byte A[], byte B[], byte G[], byte N[], byte h[],
    int t, byte prime[], String extVersion) {
        // The bit length of prime goes to the superclass. bitLength rejects a null prime here,
        // before prime.length is read on the next line.
        super(P, A, B, G, N, h, t, bitLength(prime), extVersion);
        this.prime = a(prime, 0 , prime.length, (getSize() + 7) / 8);
    }

    /* Number of significant bits in a big-endian unsigned byte array. */
    private static int bitLength(byte array[]) {
        if (array == null) throw new IllegalArgumentException("array is null");
        int i = 0;
        while (i < array.length && array[i] == 0) i++;
        if (i == array.length) return 0;
        // For {0x00, 0x01, 0x00}, one zero byte is skipped, the single byte after it gives 8 bits,
        // and the lowest set bit of 0x01 adds 1, giving 9.
        int bitLength = (array.length - i - 1) * 8;
        int bitSafe = 7;
        int b = 0;
        do {
            b = (array[i] >>> bitSafe) & 1;
            if (b == 1) {
                bitLength += (bitSafe + 1);
                return bitLength;
            }
            bitSafe--;
        } while (bitSafe >= 0);
        return bitLength;
    }

    public byte[] getPrime() {
        return(a(prime, 0 , prime.length, (getSize() + 7) / 8));
    }
}
