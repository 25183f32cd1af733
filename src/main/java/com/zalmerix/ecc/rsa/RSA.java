package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.math.BigInteger;
import java.util.Random;

/**
 * presents RSA signatures and encryption schemes. RSA can be used with any
 * compliant CryptoTransform that implements EME or EMSA.
 */
public final class RSA extends CryptoTransform {


    private RSAPrimitive primitive;

    /*
     * the EME or EMSA encoding scheme.
     */
    private CryptoTransform encodingScheme;

    /*
     * The modulus size in bytes (bitsize of modulus divided by 8, rounded up)
     */
    private int modulusSize;

    /*
     * In verify mode, this byte array contains the encoded message that the
     * signature is checked against.
     */
    private byte[] expectedDigest;

    /*
     * Perform raw RSA encryption/decryption, without an EME or EMSA
     */
    private boolean rawExp;


    public RSA() {
        super("RSA");
    }

    public void reset() {
        super.reset();
        if (primitive != null) {
            primitive.reset();
        }
        if (encodingScheme != null) {
            encodingScheme.reset();
        }
        modulusSize = 0;
        expectedDigest = null;
        rawExp = false;
    }

    /**
     * @param mode
     *            1 (sign), 2 (verify), 3 (encrypt) or 4 (decrypt).
     * @param params
     *            An Object[] on the form: - [0] = key (RSAPrivateKey for
     *            sign, RSAPublicKey for verify). - [1] = a String indicating
     *            the encoding method to use, or the value "RawExpRsa" to
     *            indicate raw RSA with no EME/EMSA encoding. - [2] = an
     *            Object[] passed to the encoding scheme (i.e. EMSA,EME)
     *            (Optional).
     * @throws IllegalArgumentException
     */
    public void init(int mode, Object[] params, Random r)
            throws IllegalArgumentException {
        reset();
        super.init(mode, params, r);


        if (mode != 1 && mode != 2 && mode != 3
                && mode != 4) {
            reset();
            throw new IllegalArgumentException("wrong mode");
        }

        if (params != null && params.length >= 2) {
            String encName = (String) params[1];


            if (encName.equals("RawExpRsa")) {
                rawExp = true;

            }
            if (rawExp && (mode == 1 || mode == 2)) {
                reset();
                throw new IllegalArgumentException(
                    "rawExpRsa supports only encrypt/decrypt");
            }
            boolean isPublic = params[0] instanceof RSAPublicKey;
            if (mode == 1 && isPublic) {
                reset();
                throw new IllegalArgumentException("wrong key for sign.");
            }
            if (mode == 2 && !isPublic) {
                reset();
                throw new IllegalArgumentException("wrong key for verify.");
            }

            if (isPublic) {
                RSAPublicKey pub = (RSAPublicKey) params[0];

                if (!(this.primitive instanceof RSAEP)) {
                    this.primitive = new RSAEP(pub);
                } else {
                    this.primitive.setKey(pub);
                }
                modulusSize = (pub.n().bitLength() + 7) >>> 3;
            } else {
                RSAPrivateKey priv = (RSAPrivateKey) params[0];
                if (!(this.primitive instanceof RSADP)) {
                    this.primitive = new RSADP(priv);
                } else {
                    this.primitive.setKey(priv);
                }
                if (priv.hasExponents()) {
                    modulusSize = (priv.n().bitLength() + 7) >>> 3;
                } else {
                    modulusSize = (priv.p().multiply(priv.q()).bitLength() + 7) >>> 3;
                }
            }

            if (rawExp) {
                return;
            }

            if (encodingScheme == null
                    || !encodingScheme.getAlgorithm().equals(encName)) {
                encodingScheme = (CryptoTransform) CryptoManager.getInstance(
                    CryptoTransform.TYPE, (String) params[1]);
            }
            Object[] tmpEncParams = null;
            if (params.length >= 3) {
                tmpEncParams = (Object[]) params[2];
            }
            encodingScheme.init(5, tmpEncParams, r);
        }
    }

    /**
     * @return the valid max input size when encrypting or decrypting.
     *         Returns 0 in sign or verify mode.
     * @throws IllegalStateException
     *             if not initialized to a valid mode.
     */
    public int inputSize() {
        if (mode == 3 || mode == 4) {
            if (rawExp) {
                return modulusSize;
            }
            if (encodingScheme instanceof outputSizeSelectable) {
                return ((outputSizeSelectable) encodingScheme)
                        .maxIn(modulusSize - 1);
            }
            return modulusSize;
        } else if (mode == 1 || mode == 2) {
            return 0;
        } else {
            throw new IllegalStateException("wrong mode.");
        }
    }

    /**
     * Returns the modulus size when encrypting or finishing a signature, the
     * decoded size when decrypting, and 0 when verifying or signing
     * incrementally.
     *
     * @param in
     *            not used.
     * @param done
     *            whether {@code in} is the terminal buffer.
     * @throws IllegalStateException
     *             if not initialized to a valid mode.
     */
    public int outputSize(int in, boolean done) throws IllegalStateException {
        if (mode == 3 || (mode == 1 && done)) {
            return modulusSize;
        } else if (mode == 4) {
            if (rawExp) {
                return modulusSize;
            }
            return encodingScheme.outputSize(modulusSize - 1, true);
        } else if (mode == 2 || (mode == 1 && !done)) {
            return 0;
        } else {
            throw new IllegalStateException("wrong mode");
        }
    }

    /**
     * @param in
     *            input data
     * @param inOff
     *            input data offset
     * @param inLen
     *            input data size
     * @param out
     *            output buffer
     * @param outOff
     *            offset in output buffer
     * @param done
     *            if true, terminate computation for operation
     * @return number of bytes written in out
     * @throws IllegalArgumentException
     *             if size of in not correct (when not in incremental mode)
     * @exception IllegalStateException
     *                if object not in valid state for call to transform
     */
    public int transform(byte[] in, int inOff, int inLen, byte[] out, int outOff,
            boolean done)
            throws IllegalArgumentException, IllegalStateException {

        if (mode == 1 || mode == 3 || mode == 2 || mode == 4) {
            // acceptable.
        } else {
            throw new IllegalStateException("wrong mode");
        }

        if (rawExp) {
            if (in == null || inLen != modulusSize) {
                throw new IllegalArgumentException("in size != modulus size.");
            }
            if (out == null || (out.length - outOff) != modulusSize) {

                throw new IllegalArgumentException("out size != modulus size");
            }

            byte[] res = new byte[modulusSize];
            System.arraycopy(in, inOff, res, 0, modulusSize);

            try {
                res = primitiveTransform(res, modulusSize);
            } catch (ConversionException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            } catch (RSAException r) {
                throw new IllegalArgumentException(r.getMessage());
            }

            System.arraycopy(res, 0, out, outOff, modulusSize);
            return modulusSize;
        }


        byte[] modified = null;
        int primitiveOutLen;
        if (!done && (mode == 3 || mode == 4)) {
            throw new IllegalArgumentException("ENC/DEC not incremental");
        }
        if (mode == 4) {
            modified = new byte[inLen];
            System.arraycopy(in, inOff, modified, 0, modified.length);
            primitiveOutLen = modulusSize - 1;
        } else {
            if (done) {
                modified = new byte[modulusSize - 1];
            }
            try {
                encodingScheme.transform(in, inOff, inLen, modified, 0, done);
                if (mode == 2 && done) {
                    expectedDigest = modified;
                    return 0;
                }
            } catch (IllegalArgumentException e) {
                if (mode == 2) {
                    return 0;
                } else {
                    throw e;
                }
            }
            if (!done) {
                return 0;
            }
            primitiveOutLen = modulusSize;
        }
        byte[] res;
        try {
            res = primitiveTransform(modified, primitiveOutLen);
        } catch (ConversionException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        } catch (RSAException r) {
            throw new IllegalArgumentException(r.getMessage());
        }
        if (mode == 4) {
            res = encodingScheme.transform(res, 0, res.length, true);
        }
        System.arraycopy(res, 0, out, outOff, res.length);
        return res.length;
    }

    /**
     * @param sig
     *            the signature to verify.
     * @param sigOff
     *            offset in the signature
     * @param size
     *            the size of the signature.
     * @return whether the signature was valid or not; false also when not in
     *         verify mode.
     */
    public boolean verify(byte[] sig, int sigOff, int size) {
        try {
            if (mode != 2) {
                throw new IllegalStateException("wrong mode");
            }
            if (size != modulusSize || expectedDigest == null) {
                return false;
            }
            byte[] res = new byte[size];
            System.arraycopy(sig, sigOff, res, 0, size);
            res = primitiveTransform(res, modulusSize - 1);
            if (expectedDigest.length != res.length) {
                return false;
            }
            int i = 0;
            while (i < expectedDigest.length && expectedDigest[i] == res[i]) {
                i++;
            }
            return i == expectedDigest.length;
        } catch (ConversionException rsae) {
            return false;
        } catch (RSAException rsae) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Converts the input to an integer with OS2IP, applies the primitive and
     * converts the result back with I2OSP to an octet string of the given size.
     */
    private byte[] primitiveTransform(byte[] in, int size)
            throws ConversionException, RSAException {
        BigInteger conv = Conversion.OS2IP(in);
        conv = primitive.calc(conv);
        return Conversion.I2OSP(conv, size);
    }
}
