package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.ECA;
import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Random;

/**
 * ECDSA signature transform (X9.62). Mode 1 signs with {ECPrivateKey}, mode 2 verifies with
 * {ECPublicKey}. Non-final calls feed the message, which is hashed with SHA-1 (hash mode 2) or
 * is the digest itself (hash mode 1); the digest is cut to the bit length of the order n. The
 * signature is r and s, each of the byte length of n, as a DER SEQUENCE {r, s} when the
 * SystemConfig format is ASN1, else as r || s. A final signing call or verify ends the
 * message, so the transform can be used again with the same key.
 */
public class ECDSA extends CryptoTransform {
    private ECParams params;
    private BigInteger n;
    private BigInteger d;
    private ECA g, q;
    private int format;
    private CryptoTransform hash;
    private ByteArrayOutputStream digest = new ByteArrayOutputStream();

    public ECDSA() {
        this("ECDSA");
    }

    protected ECDSA(String name) {
        super(name);
    }

    public void init(int mode, Object[] args, Random random) throws IllegalArgumentException {
        reset();
        if (args == null || args.length < 1
                || !(mode == 1 && args[0] instanceof ECPrivateKey && random != null
                     || mode == 2 && args[0] instanceof ECPublicKey)) {
            throw new IllegalArgumentException("wrong mode or parameters");
        }
        params = ((ECKey) args[0]).getECParams();
        n = new BigInteger(1, params.getPointOrder());
        g = ECKeyGen.toPoint(params, params.getPoint());
        if (mode == 1) {
            d = new BigInteger(1, ((ECPrivateKey) args[0]).getExp());
        } else {
            q = ECKeyGen.toPoint(params, ((ECPublicKey) args[0]).getPoint());
        }
        format = SystemConfig.getConfig().getFormat();
        super.init(mode, args, random);
        if (hashMode == 2) {
            hash = (CryptoTransform) CryptoManager.getInstance(TYPE, "SHA-1");
            hash.init(5, null, null);
        }
    }

    public void reset() {
        super.reset();
        hash = null;
        d = null;
        q = null;
        digest.reset();
    }

    /**
     * A final signing call gives at most 2 * (byte length of n) + 9 bytes.
     */
    public int outputSize(int inputLength, boolean atFinish) {
        return (atFinish && mode == 1) ? 2 * ((n.bitLength() + 7) / 8) + 9 : 0;
    }

    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff, boolean atFinish)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 1 && mode != 2) {
            throw new IllegalStateException("not initialized");
        }
        if (in != null && inLen > 0) {
            if (hashMode == 2) {
                hash.transform(in, inOff, inLen, false);
            } else {
                digest.write(in, inOff, inLen);
            }
        }
        if (!atFinish) {
            return 0;
        }
        if (mode != 1) {
            throw new IllegalStateException("not initialized for signing");
        }
        BigInteger e = messageDigest();
        BigInteger[] rs;
        do {
            BigInteger k;
            do {
                k = new BigInteger(n.bitLength(), random);
            } while (k.signum() == 0 || k.compareTo(n) >= 0);
            rs = sign(e, k, x(g.multiply(k)));
        } while (rs[0].signum() == 0 || rs[1].signum() == 0);
        int len = (n.bitLength() + 7) / 8;
        byte[] sig = new byte[2 * len];
        try {
            System.arraycopy(Conversion.I2OSP(rs[0], len), 0, sig, 0, len);
            System.arraycopy(Conversion.I2OSP(rs[1], len), 0, sig, len, len);
        } catch (ConversionException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
        if (format == SystemConfig.ASN1) {
            CryptoCodec codec = CryptoCodec.getInstance("ECDSA", format);
            codec.init(1, null);
            sig = (byte[]) codec.codecToObject(sig, 0, sig.length, true)[1];
        }
        System.arraycopy(sig, 0, out, outOff, sig.length);
        return sig.length;
    }

    public boolean verify(byte[] sig, int sigOff, int sigLen) {
        if (mode != 2) {
            throw new IllegalStateException("not initialized for verification");
        }
        BigInteger e = messageDigest();
        BigInteger r, s;
        if (format == SystemConfig.ASN1) {
            Object[] rs;
            try {
                CryptoCodec codec = CryptoCodec.getInstance("ECDSA", format);
                codec.init(2, null);
                rs = codec.codecToObject(sig, sigOff, sigLen, true);
            } catch (RuntimeException ex) {
                return false;
            }
            r = new BigInteger((byte[]) rs[1]);
            s = new BigInteger((byte[]) rs[2]);
        } else {
            int len = (n.bitLength() + 7) / 8;
            if (sigLen != 2 * len) {
                return false;
            }
            byte[] half = new byte[len];
            System.arraycopy(sig, sigOff, half, 0, len);
            r = new BigInteger(1, half);
            System.arraycopy(sig, sigOff + len, half, 0, len);
            s = new BigInteger(1, half);
        }
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        return check(e, r, s);
    }

    /**
     * {r, s} for the digest e, the ephemeral k and x, the x coordinate of kG.
     */
    protected BigInteger[] sign(BigInteger e, BigInteger k, BigInteger x) {
        BigInteger r = x.mod(n);
        return new BigInteger[] {r, k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n)};
    }

    /**
     * True if (r, s), both in [1, n-1], is a signature of the digest e.
     */
    protected boolean check(BigInteger e, BigInteger r, BigInteger s) {
        BigInteger w = s.modInverse(n);
        BigInteger x = x(e.multiply(w).mod(n), r.multiply(w).mod(n));
        return x != null && x.mod(n).equals(r);
    }

    /**
     * The x coordinate of aG + bQ as an integer, null for the point at infinity.
     */
    protected BigInteger x(BigInteger a, BigInteger b) {
        return x(g.multiply(a).add(q.multiply(b)));
    }

    private static BigInteger x(ECA p) {
        return p.isInfinity() ? null : new BigInteger(1, p.getX().toBytes());
    }

    protected BigInteger order() {
        return n;
    }

    protected BigInteger privateKey() {
        return d;
    }

    /**
     * Ends the message and returns its digest, cut to the bit length of n, mod n; the hash
     * starts anew.
     */
    private BigInteger messageDigest() {
        byte[] h;
        if (hashMode == 2) {
            h = hash.transform(null, 0, 0, true);
        } else {
            h = digest.toByteArray();
            digest.reset();
        }
        BigInteger e = new BigInteger(1, h);
        int cut = h.length * 8 - n.bitLength();
        if (cut > 0) {
            e = e.shiftRight(cut);
        }
        return e.mod(n);
    }
}
