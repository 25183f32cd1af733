package com.zalmerix.ecc.scheme;

import java.math.BigInteger;

/**
 * EC Nyberg-Rueppel signature transform (IEEE 1363 ECSP-NR / ECVP-NR), used as ECDSA is: the
 * same modes, keys, hashing and signature encoding. r = (x(kG) + e) mod n, s = (k - dr) mod n;
 * verification recovers e = (r - x(sG + rQ)) mod n.
 */
public final class ECNR extends ECDSA {

    public ECNR() {
        super("ECNR");
    }

    protected BigInteger[] sign(BigInteger e, BigInteger k, BigInteger x) {
        BigInteger n = order();
        BigInteger r = x.add(e).mod(n);
        return new BigInteger[] {r, k.subtract(privateKey().multiply(r)).mod(n)};
    }

    protected boolean check(BigInteger e, BigInteger r, BigInteger s) {
        BigInteger x = x(s, r);
        return x != null && r.subtract(x).mod(order()).equals(e);
    }
}
