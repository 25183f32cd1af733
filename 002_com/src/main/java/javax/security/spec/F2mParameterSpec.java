package javax.security.spec;

import javax.security.interfaces.F2mParams;

public class F2mParameterSpec extends ECParameterSpec implements F2mParams {
    
    /**
     * -1 marks a basis value that was never set; getBasis relies on this sentinel.
     */
    private int m = -1;
    private int k2 = -1;
    private int k3 = -1;

    public F2mParameterSpec(byte P[], byte A[], byte B[], byte G[], byte N[],
        byte h[], int t, int bCof, int m, String extVersion) {
        super(P, A, B, G, N, h, t, bCof, extVersion);
        this.m = m;
    }

    public F2mParameterSpec(byte P[], byte A[], byte B[], byte G[], byte N[],
        byte h[], int t, int bCof, int m, 
        int k2, int k3, String extVersion) {
        super(P, A, B, G, N, h, t, bCof, extVersion);
        this.m = m;
        this.k2 = k2;
        this.k3 = k3;
    }

    /**
     * This constructor sets no basis, so getBasis returns null.
     */
    public F2mParameterSpec(byte P[], byte A[], byte B[], byte G[], byte N[],
        byte h[], int t, int bCof, String extVersion) {
        super(P, A, B, G, N, h, t, bCof, extVersion);
    }

    public F2mParameterSpec(byte P[], byte A[], byte B[], byte G[], byte N[],
        byte h[], int t, int bCof, int basis[], String extVersion) {
        super(P, A, B, G, N, h, t, bCof, extVersion);
        // A null basis leaves all values at -1. Only lengths 1 and 3 are accepted; any other
        // length throws.
        if (basis != null) {
            if (basis.length == 1 ) {
                this.m = basis[0];
            } else if (basis.length == 3) {
                this.m = basis[0];
                this.k2 = basis[1];
                this.k3 = basis[2];
            } else {
                throw new IllegalArgumentException("basis not recognized");
            }
        }
    }

    public int[] getBasis() {
        if (m == -1) {
            return null;
        }
        // An unset k2 means only m was given, so a one-element array is returned; otherwise all
        // three values are returned in constructor order.
        if (k2 == -1) {
            int basis[] = new int[1];
            basis[0] = m;
            return basis;
        }
        int basis[] = new int[3];
        basis[0] = m;
        basis[1] = k2;
        basis[2] = k3;
        return basis;
    }
}
