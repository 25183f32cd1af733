/*
 * Generates an RSA key pair using the Random given to init. init reads the modulus size in bits
 * and an optional public exponent. transformToObject draws prime pairs until their product has
 * exactly that size and the exponent is invertible, then returns the private key followed by the
 * public key. selfTest signs and verifies a fixed message with the new pair through RSA.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;
import java.util.Random;

/**
 * Generates an RSA keypair.
 */
public final class RSAKeyGen extends CryptoTransform {

    private int keySize;
    /**
     * Passed to BigInteger as the primality certainty, so a composite passes with probability at
     * most 2^-80.
     */
    private int certainty = 80;

    private BigInteger publicExponent;

    /**
     * Parameters for init(): [0] RSA modulus length in bits (Integer),
     * [1] public exponent (byte[], optional; 65537 is used if not provided).
     */
    public RSAKeyGen() {
        super("RSA");
        reset();
    }

    public void reset() {
        super.reset();
        keySize = 512;
        certainty = 80;
        publicExponent = null;
    }

    public void init(int mode, Object[] params, Random r) throws IllegalArgumentException {
        reset();
        super.init(mode, params, r);
        if (mode != 5 || r == null || params == null) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
        keySize = ((Integer) params[0]).intValue();
        if (params.length >= 2) {
            // The bytes are read as an unsigned big-endian number.
            publicExponent = new BigInteger(1, (byte[]) params[1]);
        }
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
    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff,
            boolean done)
            throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    public Object transformToObject(byte[] in, int inOff, int inLen, boolean done)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("not init");
        }
        BigInteger ONE = BigInteger.valueOf(1);
        if (publicExponent == null) {
            // Bytes 01 00 01 give 65537.
            publicExponent = new BigInteger(new byte[] { 1, 0, 1 });
        }

        BigInteger  p = null,
                                    q = null;
        BigInteger n = null;
        BigInteger dMod_p1 = null, dMod_q1 = null, iMod_q = null,
                d = null;

        while (true) {
            BigInteger p1 = null,
                       q1 = null;

            // Splits the bits so the two sizes add up to keySize: 1024 gives two 512-bit primes,
            // and 1025 gives 513 and 512.
            p = new BigInteger((keySize + 1) / 2, certainty, random);
            p1 = p.subtract(ONE);

            q = new BigInteger(keySize - (keySize + 1) / 2, certainty, random);
            q1 = q.subtract(ONE);

            // Each gcd of 1 means e is invertible modulo p-1 and q-1, so the modInverse calls
            // below cannot fail.
            if (publicExponent.gcd(p1).equals(ONE)
                    && publicExponent.gcd(q1).equals(ONE)) {
                n = p.multiply(q);
            } else {
                continue;
            }

            // Two primes of these sizes can multiply to one bit short, for example 1023 bits from
            // two 512-bit primes, so such pairs are redrawn, as are equal primes.
            if (n.bitLength() != keySize || p.equals(q)) {
                continue;
            }

            dMod_p1 = publicExponent.modInverse(p1);
            dMod_q1 = publicExponent.modInverse(q1);
            iMod_q = q.modInverse(p);
            // p and q are odd, so clearing bit 0 gives p-1 and q-1, and d is the inverse of e
            // modulo their product.
            d = publicExponent.modInverse(p.clearBit(0).multiply(q.clearBit(0)));
            break;
        }
        RSAKey[] res = new RSAKey[2];
        res[0] = new RSAPrivateKey(n, publicExponent, d, p, q, dMod_p1,
            dMod_q1, iMod_q);
        res[1] = new RSAPublicKey(n, publicExponent);


        return res;
    }

    protected boolean selfTest(byte[] in, int inOff, int inLen, boolean done, Object result) {
        RSAPrivateKey priv = (RSAPrivateKey) ((Object[]) result)[0];
        RSAPublicKey pub = (RSAPublicKey) ((Object[]) result)[1];
        byte[] ba = "Romanes eunt domus".getBytes();
        RSA rsa = new RSA();
        try {
            Object[] objArray = {"SHA-1"};
            rsa.init(1, new Object[] {priv, "EMSA-PKCS1-v1_5-Encode", objArray},
                random);
            byte[] sig = rsa.transform(ba, 0, ba.length, true);
            if (isFaultInjectionEnabled()) {
                System.out.println("RSA Keygen: modifying sig first byte");
                System.out.println("Old: " + Conversion.OS2Hex(sig, 2));
                // Flipping the low bit of the first byte must make the verification below fail.
                sig[0] = (byte) ((sig[0] & 0xFF) ^ 1);
                System.out.println("New: " + Conversion.OS2Hex(sig, 2));
            }
            // Verify mode needs the message passed through transform first, which stores the
            // expected encoding that verify compares against.
            rsa.init(2, new Object[] {pub, "EMSA-PKCS1-v1_5-Encode", objArray}, null);
            rsa.transform(ba, 0, ba.length, true);
            return rsa.verify(sig, 0, sig.length);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
