/*
 * Turns DER-encoded key bytes into RSA key objects. init must be called with mode 5 and params[0]
 * set to RSAPublicKey.class or RSAPrivateKey.class. That choice is stored and decides which ASN.1
 * structure transformToObject parses. Byte output is not offered: transform and outputSize return
 * 0.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.structures.Pkcs1PrivateKey;
import com.zalmerix.ecc.asn1der.structures.RSAPublicKeyStructure;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmOctets;
import com.zalmerix.ecc.scheme.CryptoTransform;

import java.util.Random;

/**
 * Creates RSA keys from ASN.1 input.
 */
public final class RSAKeyFactory extends CryptoTransform {

    /**
     * Set only when init is given RSAPublicKey.class; false means a private key is expected.
     */
    private boolean isPublicKey;

    public RSAKeyFactory() {
        super("RSAKEYFAC");
    }

    public void reset() {
        super.reset();
        isPublicKey = false;
    }

    public void init(int mode, Object[] params, Random r)
            throws IllegalArgumentException {
        boolean good = false;
        reset();
        super.init(mode, params, r);
        // params must be non-empty with a non-null first entry; any other class leaves good false,
        // so init resets and throws.
        if (mode == 5 && params != null) {
            good = true;
            if (params[0].equals(RSAPublicKey.class)) {
                isPublicKey = true;
            } else if (!params[0].equals(RSAPrivateKey.class)) {
                good = false;
            }
        }
        if (!good) {
            reset();
            throw new IllegalArgumentException("wrong params");
        }
    }

    public boolean isIncremental() {
        return false;
    }

    public int outputSize(int in, boolean done)
            throws IllegalStateException {
        return 0;
    }

    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff,
            boolean done)
            throws IllegalArgumentException, IllegalStateException {
        return 0;
    }

    public Object
            transformToObject(byte[] in, int inOff, int inLen, boolean done)
            throws IllegalArgumentException, IllegalStateException {
        if (mode != 5) {
            throw new IllegalStateException("wrong mode");
        }

        byte[] ba = new byte[inLen];
        // Works on a copy of exactly inLen bytes, so the decoders see nothing outside the given
        // range.
        System.arraycopy(in, inOff, ba, 0, inLen);
        try {
            if (isPublicKey) {
                // Public keys come wrapped with an algorithm identifier, and the wrapped bytes are
                // an RSA public key structure holding the modulus and exponent.
                AlgorithmOctets info = new AlgorithmOctets();
                info.decode(ba);
                if (!"RSA".equals(info.getAlgorithm().getAlgorithmName())) {
                    throw new IllegalArgumentException("Not an RSA key");
                }
                RSAPublicKeyStructure rsaKey = new RSAPublicKeyStructure();
                rsaKey.decode(info.getData());
                return new RSAPublicKey(rsaKey.getModulus(), rsaKey.getPublicExponent());
            } else {
                // Private keys come as a PrivateKeyInfo whose inner octets hold the PKCS #1
                // fields. These are passed to RSAPrivateKey in order: modulus, public and private
                // exponents, both primes, both prime exponents, coefficient.
                PrivateKeyInfo info = new PrivateKeyInfo();
                info.decode(ba);
                if (!"RSA".equals(info.getAlgorithm().getAlgorithmName())) {
                    throw new IllegalArgumentException("Not an RSA key");
                }
                Pkcs1PrivateKey rsaKey = new Pkcs1PrivateKey();
                rsaKey.decode(info.getPrivateKey());
                return new RSAPrivateKey(rsaKey.getModulus(), rsaKey.getPublicExponent(),
                    rsaKey.getPrivateExponent(), rsaKey.getPrime1(), rsaKey.getPrime2(),
                    rsaKey.getExponent1(), rsaKey.getExponent2(), rsaKey.getCoefficient());
            }
        } catch (ASN1ParsingException asnE) {
            // Parse failures become IllegalArgumentException, the same type the algorithm-name
            // check throws.
            throw new IllegalArgumentException("ASN.1 Parsing Error");
        }
    }
}
