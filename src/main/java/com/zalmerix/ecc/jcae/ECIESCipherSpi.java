/*
 * Adapts a CryptoTransform, obtained from CryptoManager under the name ECIES, to the Cipher SPI as
 * a one-shot public-key cipher. engineInit checks the mode and key type, keeps any
 * ECIESParameterSpec, and passes the key together with optional shared info and a compatibility
 * flag to transform.init. engineDoFinal then runs the whole input through the transform in a
 * single call. opMode serves as the initialized flag for every data method, while parameterSpec is
 * zeroized and dropped at each init and after each doFinal. Incremental update is refused, and the
 * cipher has no block size, IV, mode or padding.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.ECIESParameterSpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.security.spec.SharedInfoParameterSpec;

public class ECIESCipherSpi extends GenericCipher {

    /**
     * This is the caller's own spec object, stored by reference. clearParameterSpec zeroizes that
     * same object.
     */
    private ECIESParameterSpec parameterSpec = null;

    private CryptoTransform transform;

    /**
     * The value -1 matches neither ENCRYPT_MODE nor DECRYPT_MODE, so checkInitialized rejects use
     * before engineInit.
     */
    private int opMode = -1;


    /**
     * Constructs a <code>ECIESCipherSpi</code> object.
     */
    public ECIESCipherSpi() {

        // Each cipher instance gets its own transform object, which every later init and doFinal
        // reuses.
        transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, "ECIES");

        clearParameterSpec();
    }

    /**
     * Encrypts of Decrypts depending on the initializaiton.
     *@param in The input data to encrypt or decrypt.
     *@param inputOffset The offset at which to start reading the data.
     *@param inputLen The number of bytes to read from the offset.
     *@param out The output buffer into which to deposit the data.
     *@param outputOffset The offset at which to start writing data.
     *@return The number of bytes written.
     * @exception ShortBufferException Thrown if there is not enough space for the requested operation.
     * @exception IllegalBlockSizeException Thrown if the data length is not appropriate according to the block size
     * and padding method.
     * @exception BadPaddingException Thrown if the data does not have the expected padding and the engineDoFinal
     * calls a method implementing that support.
     *
     */
    protected int engineDoFinal(byte[] in, int inputOffset, int inputLen, byte[] out, int outputOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {

        // The finally block zeroizes and drops the parameters even when the transform throws.
        // opMode stays set, so checkInitialized still passes after this call.
        checkInitialized();
        try {
            return transform.transform(in, inputOffset, inputLen, out, outputOffset, true);
        }
        finally {
            clearParameterSpec();
        }
    }


    /**
     * Encrypts of Decrypts depending on the initializaiton.
     *@param input Depending on the previous initialization, the input byte array will either be encrypted or
     * decrypted.
     *@param inputOffset The offset at which to start reading the datal.
     *@param inputLen The number of bytes to read from the offset.
     * @return The encrypted or decrypted data depending on the initialization.
     *
     */
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {

        checkInitialized();
        try {
            // Same flow as the buffer variant, except the transform allocates and returns the
            // output array itself.
            return transform.transform(input, inputOffset, inputLen, true);
        }
        finally {
            clearParameterSpec();
        }
    }


    /**
     * Returns 0 as this is not a block cipher.
     * @return 0.
     */
    protected int engineGetBlockSize() {

        return 0;
    }


    /**
     * Not applicable. This will always return null.
     * @return null.
     */
    protected byte[] engineGetIV() {

        return null;
    }


    /**
     * Returns the output size for the given input length and the current padding and initialization.
     * @param inputLen The length of the input to check.
     * @return The size that we would need if we did the operation.
     */
    protected int engineGetOutputSize(int inputLen) {

        checkInitialized();
        // Asks the transform for the size with the same true flag that engineDoFinal passes, so
        // the estimate matches a final operation.
        return transform.outputSize(inputLen, true);
    }


    /**
     * Returns the ECIES parameters if any were set, otherwise null.
     * @return The parameters, or null if none are set or they cannot be created.
     */
    protected AlgorithmParameters engineGetParameters() {

        // After a doFinal, or after an init without a spec, parameterSpec is null, so this returns
        // null. Any failure to create or initialize the parameters also yields null instead of an
        // exception.
        if (parameterSpec != null) {
            try {
                AlgorithmParameters params = AlgorithmParameters.getInstance("ECIES", "Zalmerix");

                params.init(parameterSpec);
                return params;
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Initializes the generator.
     * @param opmode encrypt or decrypt.
     * @param key The key that determines the operation, is a public key for encryption.
     * @param params The parameters required for the current scheme (if none, pass null, etc)
     * @param random The API uses an RNG to generate session keys, this will be used if needed.
     * @exception InvalidKeyException Will be thrown if the key does not conform to expected parameters.
     * @exception InvalidAlgorithmParameterException Thrown if a wrong set of parameters is provided for the current
     * encryption scheme.
     *
     */
    protected void engineInit(int opmode, Key key, java.security.AlgorithmParameters params, SecureRandom random)
                              throws InvalidKeyException, InvalidAlgorithmParameterException {

        // A null AlgorithmParameters becomes a null spec, so the key is used on its own.
        if (params == null) {
            engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
        } else {

            try {
                // SharedInfoParameterSpec is tried first, and its shared info goes in as an
                // ECIESParameterSpec. When the parameters cannot supply it, the
                // InvalidParameterSpecException leads to a second attempt with
                // ECIESParameterSpec, and only if both fail is an
                // InvalidAlgorithmParameterException thrown.
                engineInit(opmode, key, new ECIESParameterSpec(
                           ((SharedInfoParameterSpec)params.getParameterSpec(SharedInfoParameterSpec.class)).getSharedInfo(), false)
                           , random);
            } catch (InvalidParameterSpecException ipse) {
                try {
                    engineInit(opmode, key, (ECIESParameterSpec)params.getParameterSpec(ECIESParameterSpec.class), random);
                } catch (InvalidParameterSpecException e) {
                    throw new InvalidAlgorithmParameterException(e.getMessage());
                }
            }
        }
    }

    /**
     * Initializes the generator.
     * @param opMode encrypt or decrypt.
     * @param key The key that determines the operation, is a public key for encryption.
     * @param spec The parameters required for the current scheme (if none, pass null, etc)
     * @param random The API uses an RNG to generate session keys, this will be used if needed.
     * @exception InvalidKeyException Will be thrown if the key does not conform to expected parameters.
     * @exception InvalidAlgorithmParameterException Thrown if a wrong set of parameters is provided for the current
     * encryption scheme.
     *
     */
    protected void engineInit(int opMode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
                              throws InvalidKeyException, InvalidAlgorithmParameterException {

        // Any spec left from an earlier init is zeroized first, so it never leaks into this
        // initialization even if a check below throws.
        clearParameterSpec();

        if (opMode != Cipher.ENCRYPT_MODE && opMode != Cipher.DECRYPT_MODE) {
            throw new IllegalArgumentException("opMode must be ENCRYPT or DECRYPT");
        }

        if (key == null) {
            throw new IllegalArgumentException("key must not be null");
        }

        // The key passes through the JDK translator before the type checks. A key the translator
        // maps to this package's ECPublicKey or ECPrivateKey is therefore accepted even if it
        // arrived as another class.
        Key translatedKey = JDKVersion.getTranslator().translateECKey_1_5_to_1_3(key);

        if (opMode == Cipher.ENCRYPT_MODE) {
            if (!(translatedKey instanceof ECPublicKey)) {
                throw new InvalidKeyException("Public key needed for ENCRYPT");
            }
        } else {
            if (!(translatedKey instanceof ECPrivateKey)) {
                throw new InvalidKeyException("Private key needed for DECRYPT");
            }
        }

        // A null spec is allowed. Because parameterSpec was just cleared, a null spec means the
        // branch below passes only the key.
        if (spec != null) {
            if (spec instanceof ECIESParameterSpec) {
                parameterSpec = (ECIESParameterSpec)spec;
            } else {
                throw new InvalidAlgorithmParameterException("Not expected type");
            }
        }

        this.opMode = opMode;

        Object [] args;

        if (parameterSpec != null) {

            // Shared info is optional. When it is null, infoSpec stays null and is still passed as
            // the second argument.
            byte [][] sharedInfo = parameterSpec.getSharedInfo();

            com.zalmerix.ecc.spec.SharedInfoParameterSpec infoSpec = null;

            if (sharedInfo != null) {
                infoSpec = new com.zalmerix.ecc.spec.SharedInfoParameterSpec(sharedInfo);
            }

            // The three-element form passes the key, the shared-info spec or null, and the
            // backwards-compatibility flag boxed as a Boolean, in that order.
            args = new Object[] { translatedKey,
                                  infoSpec,
                                  new Boolean(parameterSpec.getBackwardsCompatibility())};
        } else {
            args = new Object [] { translatedKey };
        }
        // the transform takes 3 for encryption and 4 for decryption
        transform.init(opMode == Cipher.ENCRYPT_MODE ? 3 : 4, args, random);
    }


    /**
     * Initializes the generator but calls engineInit(opmode, key, null, random).
     * @param opMode encrypt or decrypt.
     * @param key The key that determines the operation, is a public key for encryption.
     * @param random The API uses an RNG to generate session keys, this will be used if needed.
     * @exception InvalidKeyException Will be thrown if the key does not conform to expected parameters.
     *
     */
    protected void engineInit(int opMode, Key key, SecureRandom random)
                              throws InvalidKeyException {

        try {
            // Delegates with no spec. With a null spec the only InvalidAlgorithmParameterException
            // raised here would come from transform.init, and it is rethrown as
            // IllegalStateException because this signature cannot declare it.
            engineInit(opMode, key, (AlgorithmParameterSpec)null, random);
        }
        catch (InvalidAlgorithmParameterException iape) {
            throw new IllegalStateException(iape.getMessage());
        }
    }

    /**
     *  Does nothing, throws error if input is not null or the empty string.
     *  @param mode Has to be either null or "".
     * @exception IllegalArgumentException Thrown if the mode is neither null nor "".
     *
     */
    protected void engineSetMode(String mode)
        throws NoSuchAlgorithmException {

        // Only null or the empty string is accepted. Any named mode, even one such as ECB, throws
        // IllegalArgumentException rather than the declared NoSuchAlgorithmException.
        if (mode != null && !"".equals(mode)) {
            throw new IllegalArgumentException("cannot set mode");
        }
    }


    /**
     * Does nothing, throws error if input is not null, the empty string or "NoPadding".
     * @param padding Input has to be either null, "" or "NoPadding" in any case.
     * @exception IllegalArgumentException Thrown if the padding is not null, "" or "NoPadding".
     *
     */
    protected void engineSetPadding(String padding)
        throws NoSuchPaddingException {

        if (padding != null && !"".equals(padding)) {
            // Matching is case-insensitive, so both NOPADDING and NoPadding are accepted, while
            // any other padding name throws.
            if ("nopadding".equals(padding.toLowerCase()))
                return;
            throw new IllegalArgumentException("not a block cipher");
        }
    }

    /**
     * The ECIES system does not support partial update.
     * @param input The byte array of the value to process.
     * @param inputOffset The offset at which to start reading the input.
     * @param inputLen The number of bytes to process.
     * @param output The byte array of the output.
     * @param outputOffset The offset at which to start writing the output.
     * @return The number of bytes written.
     * @exception ShortBufferException Not thrown as it does not support the operation as it will throw an illegal
     * state exception.
     * @exception IllegalStateException Will always be thrown.
     *
     */
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException {

        // The initialization check runs first, so an uninitialized cipher reports Not initialized
        // instead of the incremental-use message.
        checkInitialized();
        throw new IllegalStateException("ECIES cannot be used incrementally. Please use doFinal()");
    }

    /**
     * The ECIES system does not support partial update.
     * @param input The byte array of the value to process.
     * @param inputOffset The offset at which to start reading the input.
     * @param inputLen The number of bytes to process.
     * @return The output byte array.
     * @exception IllegalStateException Will always be thrown.
     *
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {

        checkInitialized();
        throw new IllegalStateException("ECIES cannot be used incrementally. Please use doFinal()");
    }


    private void checkInitialized() {

        // opMode is the only initialization state that is checked. It is set at the end of the
        // validation in engineInit and never reset afterwards.
        if (opMode != Cipher.ENCRYPT_MODE && opMode != Cipher.DECRYPT_MODE) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Zeroizes the stored spec before dropping the reference. A FIPSException from zeroize is
     * rethrown unchecked, and in that case parameterSpec is not set to null.
     */
    protected void clearParameterSpec() {

        if (parameterSpec != null) {
            try {
                parameterSpec.zeroize();
            } catch (FIPSException fipse) {
                throw new IllegalStateException(fipse.getMessage());
            }
            parameterSpec = null;
        }
    }
}
