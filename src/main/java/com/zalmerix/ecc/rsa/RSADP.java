/*
 * Applies an RSA private key to an integer. calc checks the input range against the modulus (n, or
 * p*q when the key lacks exponents). It then either raises the input to d modulo n or, for keys
 * with CRT values, works modulo p and q separately and recombines. The CRT path mixes in a factor
 * derived from a SHA-1 hash of the residue modulo p.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.math.BigInteger;

/**
 * Implements the RSA DP - aka. RSASP1
 */
public final class RSADP extends RSAPrimitive {

    RSAPrivateKey privateKey;

    public RSADP(RSAPrivateKey priv) {
        privateKey = priv;
    }

    public void reset() {
        privateKey = null;
    }

    public void setKey(RSAKey key) {
        if (key instanceof RSAPrivateKey) {
            privateKey = (RSAPrivateKey) key;
        } else {
            throw new IllegalArgumentException("not private key.");
        }
    }

    public BigInteger calc(BigInteger input)
            throws RSAException {
        if (privateKey == null) {
            throw new RSAException("no private key");
        }
        if (privateKey.hasExponents()) {
            checkRange(input, privateKey.n());
        } else {
            checkRange(input, privateKey.p().multiply(privateKey.q()));
        }
        if (privateKey.hasCRT()) {

            BigInteger t = new BigInteger("1");

            BigInteger mp = input.mod(privateKey.p());

            // The hash input is mp xor p, zero-padded at the end to 64 bytes. Longer values are
            // folded so that each byte past 64 is xored with the byte 64 before it, and only the
            // last 64 bytes are hashed.
            byte[] xorTmp = mp.xor(privateKey.p()).toByteArray();

            byte[] xorBuf;
            if (xorTmp.length < 64) {
                xorBuf = new byte[64];
                System.arraycopy(xorTmp, 0, xorBuf, 0, xorTmp.length);
            } else {
                xorBuf = xorTmp;
            }

            for (int i = 64; i < xorBuf.length; i++) {
                xorBuf[i] = (byte) (xorBuf[i] ^ xorBuf[i - 64]);
            }

            CryptoTransform sha1 = (CryptoTransform) CryptoManager.getInstance(
                CryptoTransform.TYPE, "SHA-1");
            sha1.init(5, null, null);
            byte[] tmp = sha1.transform(xorBuf, xorBuf.length - 64, 64, true);
            BigInteger h1Tmp = new BigInteger(1, tmp);

            BigInteger xp = h1Tmp.modPow(privateKey.eP().subtract(t),
                privateKey.p()).multiply(mp).mod(privateKey.p());
            BigInteger mp2 = xp.multiply(h1Tmp).mod(privateKey.p()).
                modPow(privateKey.dP().subtract(t), privateKey.p())
                .multiply(xp).mod(privateKey.p());

            BigInteger mq = input.mod(privateKey.q());
            BigInteger xq = h1Tmp.modPow(privateKey.eQ().subtract(t),
                privateKey.q()).multiply(mq).mod(privateKey.q());
            BigInteger mq2 = xq.multiply(h1Tmp).mod(privateKey.q()).
                modPow(privateKey.dQ().subtract(t), privateKey.q()).
                multiply(xq).mod(privateKey.q());
            // Recombines the two residues as mq2 + q * ((qInv * (mp2 - mq2)) mod p);
            // BigInteger.mod never returns a negative value, so the case mp2 < mq2 needs no
            // special handling.
            return mq2.add(
                privateKey.qInv().multiply(mp2.subtract(mq2)).
                mod(privateKey.p()).multiply(privateKey.q()));
        } else {
            return input.modPow(privateKey.d(),
                privateKey.n());
        }

    }
}
