package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.Conversion;
import com.zalmerix.ecc.util.ConversionException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

/**
 * Class RSAPSS (Signature Scheme) implements the RSA probabilistic signature scheme. The message is encoded with EMSA-PSS
 * which is then used in conjunction with the raw RSA signing operation.
 * 
 * The option useDigest selects whether the message is hashed inside the scheme by a digest transform, or whether the caller
 * passes in a byte array of the already hashed message.
 * 
 */
public class RSAPSS extends CryptoTransform {


    /**
     * RSA Private Key, null if this is a verification scheme.
     */
    private RSAPrivateKey          privateKey;

    /**
     * RSA Public Key, null if this is a signature scheme.
     */
    private RSAPublicKey           publicKey;

    /**
     * Name of hash transform to use.
     */
    private String                 hashName;

    /**
     * Name of the mask generation function to use.
     */
    private String                 maskGenName;

    /**
     * Length of the salt (random number used to inject randomness into this scheme)
     */
    private Integer                saltLength;

    /**
     * True if the message is hashed within the scheme, false if the caller passes in the hash.
     */
    private Boolean                useDigest;

    /**
     * Digest used for implicit hashing, used if useDigest is true. If this is explicit hashing, this is unused.
     */
    private CryptoTransform        digest;

    /**
     * Hash transform used internally to hash the padded message hash and the salt.
     */
    private CryptoTransform        hashTransform;

    /**
     * Mask generator function, from PKCS#1
     */
    private CryptoTransform        maskGenerator;

    /**
     * Number of bits in the size of the modulus, as defined in EMSA-PSS. If the private key is null, then the modulus is taken
     * from the public key.
     */
    private int                    modBits;

    /**
     * Buffers the already hashed message when useDigest is false.
     */
    private ByteArrayOutputStream  messageBuffer;

    // used to mask off leading bits.
    private static final int[]     bitMasks                  = { 0xff, 0x7f, 0x3f, 0x1f, 0xf, 0x7, 0x3, 0x1 };
    /**
     * Used if mode == VERIFY, this is the message representative to be compared to the decrypted signature
     */
    private byte                   mHash[];

    /**
     * Resets message state, but does not affect general crypto state.
     */
    public void reset() {
        // Clearing mode makes transform, verify and outputSize refuse work until init runs again.
        // The keys and the transforms are kept.
        super.reset();
        mode = 0;
        modBits = -1;
        hashName = null;
        useDigest = null;
        mHash = null;
    }

    // check params array not null and has enough data
    private Object getParam(Object[] params, int offset) {
        if (params == null)
            throw new IllegalArgumentException("params==null");
        if (params.length <= offset)
            throw new IllegalArgumentException("params.length <= " + offset);
        return params[offset];
    }

    // check params array as above and must be properly typed
    private Object getTypedParam(Object[] params, int offset, Class cls) {
        Object obj = getParam(params, offset);
        if (cls.isInstance(obj))
            return obj;
        throw new IllegalArgumentException("params[" + offset + "] not " + cls);
    }

    // params:
    // PrivateKey/PublicKey
    // String hashName
    // String mgf (only MGF1 is supported)
    // Integer slen
    /**
     * Initializes this transform.
     * @param mode int, 1 (sign) or 2 (verify)
     * @param params Object[]. The params are:
     * <ol>
     * <li>PrivateKey/PublicKey</li>
     * <li>String hashName (the name of the hash transform, also used for the MGF)</li>
     * <li>String mgf (only MGF1 is supported)</li>
     * <li>Integer slen (length of the salt)</li>
     * <li>Boolean useDigest</li>
     * </ol>
     * @param rnd Random
     * @throws IllegalArgumentException
     */
    public void init(int mode, Object[] params, Random rnd) throws IllegalArgumentException {
        // bFail stays true until every parameter has been accepted, so any exception in init
        // leaves the object reset instead of half configured.
        boolean bFail = true;
        try {
            super.init(mode, params, rnd);

            // 1 = sign, 2 = verify
            if (mode != 2 && mode != 1)
                throw new IllegalArgumentException("Illegal mode");

            // plaintext hash name
            hashName = (String) getTypedParam(params, 1, String.class);
            // strip dashes, e.g., SHA1==SHA-1
            hashName = stripDashes(hashName);


            // Index 2 is optional. Absent or null selects MGF1, the only mask generator accepted.
            maskGenName = (String) getOptionalParam(params, 2, String.class);
            if (maskGenName == null)
                maskGenName = "MGF1";

            if (!"MGF1".equalsIgnoreCase(maskGenName))
                throw new IllegalArgumentException("Unsupported mgf: " + maskGenName);

            // Index 4 must be read before the transforms are created, because it decides between
            // digest and messageBuffer.
            useDigest = (Boolean) getOptionalParam(params, 4, Boolean.class);

            // default to implicit hashing
            if (useDigest == null)
                useDigest = Boolean.TRUE;


            if (useDigest.booleanValue()) {
                // setup digest transform.
                digest = (CryptoTransform) CryptoManager.getInstance(
                        CryptoTransform.TYPE, hashName);
                // Mode 5 is the hash mode, as RawRSA's init documents.
                digest.init(5, new Object[0], null);

            } else {
                digest = null;
                messageBuffer = new ByteArrayOutputStream();
            }


            // used for internal operations within the scheme.
            hashTransform = (CryptoTransform) CryptoManager.getInstance(
                    CryptoTransform.TYPE, hashName);
            // This is always created, even for explicit hashing. Its output size fixes both the
            // required hash length and the default salt length.
            hashTransform.init(5, new Object[0], null);

            // The generator name is built from the dash-stripped hash name, e.g. "SHA1" gives
            // "MGF1-SHA1". It is initialised per signature, because its seed is the hash H.
            maskGenerator = (CryptoTransform) CryptoManager.getInstance(
                    CryptoTransform.TYPE, "MGF1-" + hashName);


            // specifies the length of the salt (random number injected into the scheme to introduce entropy)
            saltLength = (Integer) getOptionalParam(params, 3, Integer.class);

            // The default salt length equals the hash output length, e.g. 20 bytes for a 20-byte
            // digest. Zero is allowed and gives a deterministic encoding.
            if (saltLength == null)
                saltLength = new Integer(hashTransform.outputSize(0, true));

            if (saltLength.intValue() < 0)
                throw new IllegalArgumentException("Negative salt length: " + saltLength);

            modBits = -1;

            // check key for sanity. attempt to generate mod bit size which is used in encoding/decoding procedures.
            if (mode == 1) {
                // Only signing needs a Random, to fill the salt.
                if (rnd == null)
                    throw new IllegalArgumentException("rnd == null");


                privateKey = (RSAPrivateKey) getTypedParam(params, 0,
                        RSAPrivateKey.class);

                // modBits is one less than the modulus bit length. For a 2048-bit modulus it is
                // 2047, and the encoded length is (2047+7)/8 = 256 bytes.
                modBits = privateKey.n().bitLength() - 1;
            } else {

                publicKey = (RSAPublicKey) getTypedParam(params, 0, RSAPublicKey.class);

                modBits = publicKey.n().bitLength() - 1;
            }

            bFail = false;
        } finally {
            // Runs for any exception, including those from super.init and the parameter checks.
            if (bFail)
                reset();
        }
    }

    // strip all dashes from text
    private String stripDashes(String s) {
        if (s == null)
            return null;

        // Fast path: a name without dashes is returned as is.
        if (s.indexOf('-') == -1)
            return s;

        String t = new String();
        for (int o = 0; o < s.length(); o++) {
            char ch = s.charAt(o);
            if (ch != '-')
                t = t + ch;
        }

        return t;

    }

    // return null if params is null or params.length <= offset or params[offset] is null, else a typed param
    private Object getOptionalParam(Object[] params, int offset, Class cls) {
        // A null entry is treated like an absent one, so callers can skip a middle parameter by
        // passing null.
        if (params == null || params.length <= offset || params[offset] == null)
            return null;

        return getTypedParam(params, offset, cls);
    }

    /**
     * Creates the RSAPSS transform.
     */
    public RSAPSS() {
        super("RSAPSS");
    }

    /**
     * Verifies the given signature against the message hash collected by the previous calls of transform().
     * @param in byte[]
     * @param inOffset int
     * @param inLen int
     * @return boolean true if the signature is valid
     */
    public boolean verify(byte[] in, int inOffset, int inLen) {
        try {
            // Mode 2 is verify. reset() sets mode to 0, so every verify needs a fresh init.
            if (mode != 2)
                throw new IllegalStateException("Not initialized for VERIFY");

            // require transform to have been previously called, where the last call had
            // done == true. This ensures that verify is called only after a data object
            // has finished with several calls of transform(). Namely, if verify is
            // called while mHash == null error state is generated, else the signed message
            // is checked against whatever hash value is stored in mHash.
            if (mHash == null)
                throw new IllegalStateException("Have not transformed initial message");

            if (in == null)
                throw new IllegalArgumentException("in==null");

            if (inOffset < 0)
                throw new IllegalArgumentException("inOffset < 0");

            // This also rejects a zero-length in array.
            if (inOffset >= in.length)
                throw new IllegalArgumentException("inOffset >= in.length");

            if (inLen > in.length - inOffset)
                throw new IllegalArgumentException("inLen > in.length - inOffset");


            // The signature must be exactly the modulus byte length, e.g. 256 bytes for a 2048-bit
            // modulus.
            int emLen = (publicKey.n().bitLength() + 7) / 8;
            if (emLen != inLen)
                throw new IllegalArgumentException("Invalid length");


            // verification primitive sequence.
            byte sig[] = new byte[emLen]; // fixed length signature from the message recipient.

            System.arraycopy(in, inOffset, sig, 0, sig.length);

            BigInteger sigInt = Conversion.OS2IP(sig); // signature as integer

            BigInteger msgRepr = new RSAEP(publicKey).calc(sigInt); // apply the public key operation.

            // length of the encoded message, derived from the modulus bit size
            int encLen = (modBits + 7) / 8;

            // I2OSP pads the result back to the encoded message length, restoring leading zeros.
            byte[] em = Conversion.I2OSP(msgRepr, encLen); // reinsert dropped leading zeros of the signature.

            // The encoding must hold the hash, the salt, the 0x01 separator and the 0xbc trailer.
            // For example, encLen 256 with a 20-byte hash and a 20-byte salt needs 42 bytes. A
            // shorter encoding is reported as an invalid signature, not as an exception.
            if (encLen < mHash.length + saltLength.intValue() + 2)
                return false;

            // The last byte must be the EMSA-PSS trailer 0xbc.
            if ((em[em.length - 1] & 0x00FF) != 0xbc) // check for appended byte
                return false;


            // maskedDB is the leading encLen - hLen - 1 bytes, and H follows it.
            byte[] maskedDB = new byte[encLen - mHash.length - 1];

            System.arraycopy(em, 0, maskedDB, 0, maskedDB.length);

            byte[] h2 = new byte[mHash.length];

            System.arraycopy(em, maskedDB.length, h2, 0, h2.length);

            // The index is 8*encLen - modBits, always in 0..7. With modBits 2047 it is 1, giving
            // mask 0x7f, which clears the top bit.
            int msb = bitMasks[8 * encLen - modBits];

            // Bits above modBits in the first byte must already be zero. Otherwise the signature
            // is rejected.
            if ((0x00FF & maskedDB[0]) != (0x00FF & msb & maskedDB[0]))
                return false;

            byte[] DB = new byte[encLen - mHash.length - 1];

            // generate the mask from H and unmask the DB field of the signature.
            maskGenerator.init(5, new Object[] { h2 }, null);

            // The MGF output fills DB to its full length, giving the mask.
            maskGenerator.transform(null, 0, 0, DB, 0, true);

            for (int o = 0; o < DB.length; o++)
                DB[o] = (byte) (maskedDB[o] ^ DB[o]);

            // The unmasked top bits are cleared as well, matching the encoder.
            DB[0] = (byte) (msb & DB[0]);

            // length check as specified in standard to ensure proper padding.
            for (int o = 0; o < (encLen - mHash.length - saltLength.intValue() - 2); o++)
                if (DB[o] != 0)
                    return false;

            // After the zero padding PS, the byte at index encLen - hLen - sLen - 2 must be the
            // 0x01 separator.
            if (DB[encLen - mHash.length - saltLength.intValue() - 2 + 1 - 1] != 0x0001)
                return false;

            // The salt is the last saltLength bytes of DB.
            byte[] salt = new byte[saltLength.intValue()];

            System.arraycopy(DB, DB.length - salt.length, salt, 0, salt.length);

            // M' = 8 zero bytes || mHash || salt. The zeros come from the array's default values.
            byte[] valueBuff = new byte[8 + mHash.length + salt.length];

            System.arraycopy(mHash, 0, valueBuff, 8, mHash.length);

            System.arraycopy(salt, 0, valueBuff, 8 + mHash.length, salt.length);


            byte[] h1 = hashTransform.transform(valueBuff, 0, valueBuff.length, true);

            // This is valid only when H recomputed from M' equals the H carried in the signature.
            return Arrays.equals(h2, h1);

        } catch (ConversionException cex) {
            throw new IllegalStateException(cex.getMessage());
        } catch (RSAException rex) {
            throw new IllegalStateException(rex.getMessage());
        } finally {
            // Runs on every path, so one init allows one verify.
            reset();
        }
    }

    /**
     * Returns the output size for the given transform. When signing, this is the byte length of the modulus if doFinal is
     * true and 0 otherwise. When verifying, this method returns 0.
     * @param inputLen Number of bytes which will be input into the transform.
     * @param doFinal true if the next call of transform() finishes the message.
     * @return size of output buffer required to hold the output generated by a call to transform(), that is, the maximum number of bytes
     * that could result from a call to transform().
     * @throws IllegalStateException If init has not been called.
     */
    public int outputSize(int inputLen, boolean doFinal) throws IllegalStateException {
        // Mode 1 is sign. Output appears only on the final call.
        if (mode == 1) { // private key

            if (!doFinal)
                return 0;
            return (privateKey.n().bitLength() + 7) / 8;

        } else if (mode == 2) { // public key

            return 0;

        } else
            throw new IllegalStateException("Not initialized");
    }

    /**
     * Signs the message when initialized for signing, or collects the message hash for a later call of verify() when
     * initialized for verification.
     * @param in byte[]
     * @param inOffset int
     * @param inLen int
     * @param out byte[]
     * @param outOffset int
     * @param doFinal boolean
     * @throws IllegalArgumentException
     * @throws IllegalStateException If init has not been called
     * @return int
     */
    public int transform(byte[] in, int inOffset, int inLen, byte[] out, int outOffset, boolean doFinal)
            throws IllegalArgumentException, IllegalStateException {
        int size = 0;
        if (mode != 1 && mode != 2)
            throw new IllegalStateException("Not initialized");

        if (mode == 1) {
            size = encodeSignature(in, inOffset, inLen, out, outOffset, doFinal);
        } else {
            size = hashMessage(in, inOffset, inLen, out, outOffset, doFinal);
        }
        return size;
    }

    private int hashMessage(byte[] in, int inOffset, int inLen, byte[] out, int outOffset, boolean doFinal) {
        // In verify mode, only one final transform is accepted per init.
        if (mHash != null)
            throw new IllegalStateException("Already called with done==true");

        if (digest != null)
            digest.transform(in, inOffset, inLen, false);
        else {
            messageBuffer.write(in, inOffset, inLen);
        }

        if (!doFinal)
            return 0;

        if (digest != null)
            mHash = digest.transform(null, 0, 0, true);
        else
            mHash = messageBuffer.toByteArray();

        // An explicitly supplied hash must have the hash transform's output length.
        if (mHash.length != hashTransform.outputSize(0, true)) {
            throw new IllegalArgumentException("Input does not match correct hash length");
        }
        return 0;
    }

    private int encodeSignature(byte[] in, int inOffset, int inLen, byte[] out, int outOffset, boolean doFinal) {
        boolean finalState = false;
        try {

            if (digest != null)
                digest.transform(in, inOffset, inLen, null, 0, false);
            else {
                messageBuffer.write(in, inOffset, inLen);
            }
            // finalState marks a normal partial return, so the finally block keeps the accumulated
            // input between chunks.
            if (!doFinal) {
                finalState = true;
                return 0;
            }

            // Validate output parameters.
            if (out == null)
                throw new IllegalArgumentException("out == null");

            if (outOffset < 0)
                throw new IllegalArgumentException("outOffset < 0");

            if (outOffset > out.length)
                throw new IllegalArgumentException("outOffset > out.length");

            // This is checked before the digest is finalised, so a short buffer fails without
            // consuming the hash.
            if (out.length - outOffset < outputSize(0, true))
                throw new IllegalArgumentException("out too small");

            // set the message representative, as the digest of input if the implicit hash transform was used.
            byte[] messageRepr;

            if (digest != null)
                messageRepr = digest.transform(in, 0, 0, true);
            else
                messageRepr = messageBuffer.toByteArray();


            if (messageRepr.length != hashTransform.outputSize(0, true)) {
                throw new IllegalArgumentException("Input does not match correct hash length");
            }

            // EMSA-PSS encoding from the standard.
            int hashLen = messageRepr.length;
            int emLen = (modBits + 7) / 8;
            // For example, emLen 256 with a 32-byte hash and a 32-byte salt needs at least 66
            // bytes.
            if (emLen < hashLen + saltLength.intValue() + 2)
                throw new IllegalStateException("encoding error");

            byte salt[] = new byte[saltLength.intValue()];

            // An empty salt needs no random bytes.
            if (salt.length != 0) // skip random generation for an empty salt
                random.nextBytes(salt);

            byte h[] = new byte[hashLen + 8 + salt.length];

            // M' = 8 zero bytes || messageRepr || salt
            System.arraycopy(messageRepr, 0, h, 8, messageRepr.length);
            System.arraycopy(salt, 0, h, 8 + messageRepr.length, salt.length);

            byte[] hash = hashTransform.transform(h, 0, h.length, true);

            // The length reduces to emLen - hashLen - 1, the size of DB. For example, 256 - 32 - 1
            // = 223.
            byte[] ps = new byte[emLen - salt.length - hashLen - 2 + 1 + salt.length]; // DB = PS || 0x01 || salt

            // The 0x01 separator sits right after the zero padding PS.
            ps[emLen - salt.length - hashLen - 2] = 0x0001;

            System.arraycopy(salt, 0, ps, ps.length - salt.length, salt.length);  // salt goes at the end of DB

            maskGenerator.init(5, new Object[] { hash }, null);

            byte[] mask = new byte[emLen - hash.length - 1]; // mask covering the whole of DB
            maskGenerator.transform(null, 0, 0, mask, 0, true);

            for (int o = 0; o < ps.length; o++)
                ps[o] = (byte) (ps[o] ^ mask[o]); // ps will be used as maskedDB

            // The index is in 0..7 and selects a mask that clears the bits above modBits.
            int msb = 8 * emLen - modBits;

            int msbMask = bitMasks[msb];

            ps[0] = (byte) ((ps[0]) & msbMask);

            // em is ps.length + hLen + 1 = emLen bytes.
            byte em[] = new byte[ps.length + hash.length + 1]; // encoded message.
            System.arraycopy(ps, 0, em, 0, ps.length);  // maskedDB -> (em)
            System.arraycopy(hash, 0, em, ps.length, hash.length); // hash -> (em)
            em[em.length - 1] = (byte) 0x00bc; // concatenate the trailer to the buffer.


            BigInteger msgRepr = Conversion.OS2IP(em);
            BigInteger sigRepr = new RSADP(privateKey).calc(msgRepr);
            // The signature is padded to the modulus length, so leading zero bytes are kept.
            byte[] sig = Conversion.I2OSP(sigRepr, (privateKey.n().bitLength() + 7) / 8);

            // copy the signature to the output.
            System.arraycopy(sig, 0, out, outOffset, sig.length);

            return sig.length;

        } catch (ConversionException cex) {
            throw new IllegalStateException(cex.getMessage());
        } catch (RSAException rsax) {
            throw new IllegalStateException(rsax.getMessage());
        } finally {

            // Resets after the final call or after any exception. A normal partial call keeps its
            // state.
            if (doFinal || !finalState)
                reset();

        }
    }


}
