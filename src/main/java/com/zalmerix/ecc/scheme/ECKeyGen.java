/*
 * Turns ECParams into a fresh key pair and curve points into arithmetic objects. init checks and
 * stores the curve, and it must come before transformToObject, which throws while the mode is not
 * 5. transformToObject draws the secret, multiplies the base point by it and wraps both in specs
 * using the current SystemConfig format and point compression. The static toPoint is also what
 * ECDSA, ECIES and ECMQV use to get points they can multiply and add.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.ECCurve;
import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.provider.F2mPoint;
import com.zalmerix.ecc.provider.FpProjPoint;
import com.zalmerix.ecc.spec.ECPrivateKeySpec;
import com.zalmerix.ecc.spec.ECPublicKeySpec;
import com.zalmerix.ecc.spec.PointSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.util.Random;

/**
 * Generates an EC key pair. init takes mode 5, {ECParams} and a random source;
 * transformToObject returns an ECKey[] of {private key, public key}: d in [1, n-1], Q = dG.
 * The keys use the codec and point format of the SystemConfig.
 */
public final class ECKeyGen extends CryptoTransform {

    private ECParams params;

    public ECKeyGen() {
        super("KEYGEN");
    }

    public void reset() {
        super.reset();
        params = null;
    }

    public void init(int mode, Object[] args, Random r) throws IllegalArgumentException {
        // Clears the earlier state first, so a rejected call cannot leave the previous curve in
        // place.
        reset();
        if (mode != 5 || r == null || args == null || !(args[0] instanceof ECParams)) {
            throw new IllegalArgumentException("wrong params");
        }
        super.init(mode, args, r);
        params = (ECParams) args[0];
    }

    /**
     * Returns 0.
     */
    public int outputSize(int in, boolean done) {
        return 0;
    }

    /**
     * Returns 0.
     */
    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean done)
            throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    public Object transformToObject(byte[] in, int inOff, int inLen, boolean done)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("not init");
        }
        BigInteger n = new BigInteger(1, params.getPointOrder());
        BigInteger d;
        // Rejection sampling draws bitLength(n) bits and keeps only 1..n-1. For example, n = 11 (4
        // bits) draws 0..15 and keeps 1..10. Since n is at least 2^(bits-1), fewer than two draws
        // are expected on average.
        do {
            d = new BigInteger(n.bitLength(), random);
        } while (d.signum() == 0 || d.compareTo(n) >= 0);
        // Q = dG, with G taken from the curve parameters.
        ECA q = toPoint(params, params.getPoint()).multiply(d);
        SystemConfig cnfg = SystemConfig.getConfig();
        int format = cnfg.getFormat();
        return new ECKey[] {
            new ECPrivateKeySpec(format, d, params),
            new ECPublicKeySpec(format, cnfg.getPtCompression(),
                new PointSpec(q.getX().toBytes(), q.getY().toBytes(), params), params)
        };
    }

    /**
     * The point pt of the curve of p in the arithmetic classes: projective over Fp, affine over
     * F2m.
     */
    public static ECA toPoint(ECParams p, PointParams pt) {
        // The field factory comes from the point's spec, and a and b are read through it, so the
        // coefficients and coordinates share one field representation.
        FFFactory f = new PointSpec(pt.getX(), pt.getY(), p).getFactory();
        ECCurve curve = new ECCurve(f.fromBytes(p.getA()), f.fromBytes(p.getB()));
        FF x = f.fromBytes(pt.getX()), y = f.fromBytes(pt.getY());
        // Prime-field curves get projective points; any other ECParams is treated as F2m.
        if (p instanceof FpParams) {
            return new FpProjPoint(x, y, curve);
        }
        return new F2mPoint(x, y, curve);
    }
}
