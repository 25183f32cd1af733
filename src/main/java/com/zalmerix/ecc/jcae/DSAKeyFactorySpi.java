/*
 * Converts DSA keys between key specs, X.509 and PKCS#8 DER encodings, and the key objects defined
 * in the nested classes, acting as a KeyFactorySpi. The generate methods choose a constructor of
 * _DSAPublicKey or _DSAPrivateKey from the runtime type of the spec. engineGetKeySpec works the
 * other way: it rebuilds a value spec from the key and, when an encoded spec is requested, wraps
 * the values in a new key object only to call getEncoded. Each key owns its own _DSAParams holding
 * P, Q and G, and getParams hands out copies. The reported format and whether encoding is allowed
 * both depend on the global SystemConfig format, which is read at every call.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmOctets;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.structures.IntegerTriple;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The <code>DSAKeyFactorySpi</code> class represents a DSA implementation of a
 * KeyFactory.
 *
 */
public final class DSAKeyFactorySpi extends KeyFactorySpi {

    private static final Class privateKeySpecClass = DSAPrivateKeySpec.class;

    private static final Class publicKeySpecClass = DSAPublicKeySpec.class;

    private static final Class x509SpecClass = X509EncodedKeySpec.class;

    private static final Class pkcs8SpecClass = PKCS8EncodedKeySpec.class;


    /**
     * Creates an instance of the privare key class to be used.
     * @param keySpec The specifier from which the private key will be created.
     * @return The private DSA key.
     * @exception InvalidKeySpecException Thrown if the specifier cannot be converted into a private key object.
     *
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException {

        // A null keySpec fails both instanceof tests and reaches the throw, where
        // keySpec.getClass() raises a NullPointerException.
        if (keySpec instanceof DSAPrivateKeySpec) {
            return new _DSAPrivateKey((DSAPrivateKeySpec)keySpec);
        }
        else if (keySpec instanceof PKCS8EncodedKeySpec) {
            // Malformed PKCS#8 bytes surface as an InvalidKeySpecException from the decoding
            // constructor.
            return new _DSAPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded());
        }
        // Only DSAPrivateKeySpec and PKCS8EncodedKeySpec are accepted here. Any other spec type,
        // including a public key spec, ends up at this throw.
        throw new InvalidKeySpecException("does not support " + keySpec.getClass().getName());
    }


    /**
     * Creates an instance of the public key class to be used.
     * @param keySpec The specifier from which the public key will be created.
     * @return The public DSA key.
     * @exception InvalidKeySpecException Thrown if the specifier cannot be converted into a public key object.
     *
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException {

        if (keySpec instanceof DSAPublicKeySpec) {
            return new _DSAPublicKey((DSAPublicKeySpec)keySpec);
        }
        else if (keySpec instanceof X509EncodedKeySpec) {
            return new _DSAPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
        }
        throw new InvalidKeySpecException("does not support " + keySpec.getClass().getName());
    }

    
    /**
     * Gets the specifier of the provided key.
     * @param key The key whose specifier must be returned.
     * @param spec The class of specifier that should be used.
     * @return The specifier of the key.
     * @exception InvalidKeySpecException Thrown if the keys specifier cannot be returned in the given specifier
     * class.
     *
     */
    protected KeySpec engineGetKeySpec(Key key, Class spec)
        throws InvalidKeySpecException {

        // Any implementation of the DSA interfaces is accepted, not only this factory's own key
        // classes. The value spec is built before the requested class is checked.
        if (key instanceof DSAPublicKey) {
            DSAPublicKey dsaKey = (DSAPublicKey)key;
            DSAParams params = dsaKey.getParams();
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(dsaKey.getY(), params.getP(), params.getQ(), params.getG());

            // The test passes only when the requested class is DSAPublicKeySpec or a subclass of
            // it. Asking for KeySpec.class fails, because KeySpec is a supertype, and that request
            // falls through to the throw below.
            if (publicKeySpecClass.isAssignableFrom(spec)) {
                return keySpec;
            }
            else
            if (x509SpecClass.isAssignableFrom(spec)) {
                // The values are round-tripped through a new _DSAPublicKey so that its getEncoded
                // produces the DER. That call throws IllegalStateException while the configured
                // format is RAW.
                return new X509EncodedKeySpec(new _DSAPublicKey(keySpec).getEncoded());
            }
        }
        else if (key instanceof DSAPrivateKey) {
            DSAPrivateKey dsaKey = (DSAPrivateKey)key;
            DSAParams params = dsaKey.getParams();
            DSAPrivateKeySpec keySpec = new DSAPrivateKeySpec(dsaKey.getX(), params.getP(), params.getQ(), params.getG());

            if (privateKeySpecClass.isAssignableFrom(spec)) {
                return keySpec;
            }
            else
            if (pkcs8SpecClass.isAssignableFrom(spec)) {
                // As with the public branch, this builds a temporary key only to obtain its PKCS#8
                // encoding, and it fails in RAW mode.
                return new PKCS8EncodedKeySpec(new _DSAPrivateKey(keySpec).getEncoded());
            }
        }
        // This throw is reached both when the key type is not DSA and when the requested spec
        // class does not match the key. The message names only the key class.
        throw new InvalidKeySpecException("do not support " + key.getClass().getName());
    }

    /**
     * Translates the provided key within another key factory's environment.
     *@param key The key that must be translated.
     *@return The translated key.
     * @exception InvalidKeyException Thrown if the key does not conform to expected parameters.
     *
     */
    protected Key engineTranslateKey(Key key)
        throws InvalidKeyException {

        // This factory's own classes are returned as the very same instance without copying. These
        // checks must come before the interface checks, because _DSAPrivateKey is itself a
        // DSAPrivateKey and would otherwise be copied needlessly.
        if (key instanceof _DSAPrivateKey) {
            return key;
        }
        if (key instanceof _DSAPublicKey) {
            return key;
        }

        // Foreign DSA keys are copied into this factory's classes, taking the value and P, Q, G
        // from the interface getters.
        if (key instanceof DSAPrivateKey) {
            return new _DSAPrivateKey((DSAPrivateKey)key);
        }
        if (key instanceof DSAPublicKey) {
            return new _DSAPublicKey((DSAPublicKey)key);
        }
        throw new InvalidKeyException("invalid key" + key.getClass().getName());
    }

    /**
     * Holds P, Q and G for one key. Zeroizing replaces all three with BigInteger.ZERO and sets a
     * flag, and canReuse reports false.
     */
    static class _DSAParams implements Zeroizeable, DSAParams {

        private BigInteger prime;
        private BigInteger subgroupOrder;
        private BigInteger generator;
        private boolean zeroized = false;


        /**
         * Basic default constructor.
         */
        private _DSAParams() {}


        /**
         * This creates a copy of the DSA public parameters.
         * @param dsaParams The DSA parameters whose copy is to be made.
         */
        protected _DSAParams(DSAParams dsaParams) {

            // Copies only the references to the other object's values. getParams uses this so that
            // zeroizing the returned object clears its own fields but never the key's internal
            // instance.
            this.prime  = dsaParams.getP();
            this.subgroupOrder  = dsaParams.getQ();
            this.generator = dsaParams.getG();
        } 


        /**
         * Build a DSA set of parameters from the provided prime, subgroup order and generator.
         * @param p The prime for the field to use.
         * @param q The subgroup order to use.
         * @param g The generator to use.
         */
        protected _DSAParams(BigInteger p, BigInteger q, BigInteger g) {

            this.prime = p;
            this.subgroupOrder = q;
            this.generator = g;
        } 


        /**
         * Get the prime of the field.
         * @return The prime that for the filed to use.
         */
        public BigInteger getP() {

            return this.prime;
        }


        /**
         * Get the subgroup order.
         * @return The subgroup order.
         */
        public BigInteger getQ() {

            return this.subgroupOrder;
        }


        /**
         * Get the generator.
         * @return The generator.
         */
        public BigInteger getG() {

            return this.generator;
        }


        /**
         * Returns a String representation of the parameters.
         * @return The String representation.
         */
        public String toString() {

            // Prints the values in hexadecimal, for example a P of 23 appears as 17. After zeroize
            // every value prints as 0.
            return "[ P: "
                    + prime.toString(16) + " Q: "
                    + subgroupOrder.toString(16) + " G: "
                    + generator.toString(16) + " ]";
        }


        /**
         * @return             true if this object has been
         *                      zeroized, otherwise false.
         *
         */
        public boolean isZeroized() {
            return zeroized;
        }

        public boolean testZeroizationState() {
            return zeroized;
        }

        public boolean canReuse() {
            return false;
        }

        /**
         * Reassigns all three fields rather than releasing them. Accessors called after this
         * return zero, not null.
         */
        public void zeroize()
            throws FIPSException {
            prime = BigInteger.ZERO;
            subgroupOrder = BigInteger.ZERO;
            generator = BigInteger.ZERO;
            zeroized = true;
        }


        /**
         * Zeroizes the parameters on garbage collection if zeroize was not already called, so an
         * explicit call made earlier is not repeated.
         */
        protected void finalize() throws Throwable {

            super.finalize();
            if (!isZeroized()) {
                zeroize();
            }
        }
    }


    /**
     * A DSA public key made up of Y and its own _DSAParams. It is built from another DSA public
     * key, from a DSAPublicKeySpec, or from X.509 DER bytes, and getEncoded produces that same DER
     * layout.
     */
    static class _DSAPublicKey implements Zeroizeable, DSAPublicKey {
        private BigInteger publicValue;
        private _DSAParams params;
        private boolean zeroized = false;


        /**
         * Private default constructor.
         */
        private _DSAPublicKey() {}


        /**
         * Constructs a key from the provided key.
         * @param publicKey The key to copy.
         */
        protected _DSAPublicKey(DSAPublicKey publicKey) {

            // The parameters are rebuilt as a new _DSAParams rather than keeping the caller's
            // DSAParams object, so zeroizing this key touches only its own parameter object.
            this.publicValue = publicKey.getY();
            DSAParams dsaParams = publicKey.getParams();
            this.params = new _DSAParams(dsaParams.getP(),
                                         dsaParams.getQ(),
                                         dsaParams.getG());
        }


        /**
         * Constructs a key from the provided specifier.
         * @param publicKeySpec The specifier from which to build the key.
         */
        protected _DSAPublicKey(DSAPublicKeySpec publicKeySpec) {

            this.publicValue = publicKeySpec.getY();
            this.params = new _DSAParams(publicKeySpec.getP(),
                                         publicKeySpec.getQ(),
                                         publicKeySpec.getG());
        }


        /**
         *  Constructs a key from the DER encoded byte array that is expected
         *  to match the X509 specification of a public key.
         *  @param keyBytes The binary DER encoding of the key.
         */
        protected _DSAPublicKey(byte [] keyBytes) throws InvalidKeySpecException {

            // Decodes the layout written by getEncoded: an AlgorithmOctets holding an algorithm
            // identifier whose parameters are a triple, plus data octets that carry a DER INTEGER.
            try {
                AlgorithmOctets keyStuff = new AlgorithmOctets();
                keyStuff.decode(keyBytes);

                IntegerTriple domainParams = new IntegerTriple();
                // The parameters are re-encoded and decoded again as an IntegerTriple. First,
                // second and third map to P, Q and G, which is the same order getEncoded writes
                // them in.
                domainParams.decode(keyStuff.getAlgorithm().getParameters().encode());

                params = new _DSAParams(domainParams.getFirst(),
                                        domainParams.getSecond(),
                                        domainParams.getThird());

                ASN1Integer    publicValue = new ASN1Integer();
                publicValue.decode(keyStuff.getData());

                // The signum 1 reads the bytes as an unsigned magnitude. For example, the single
                // byte 0x80 gives 128 rather than -128, and a leading 0x00 byte changes nothing.
                this.publicValue = new BigInteger(1, publicValue.getBytes());
            }
            catch (ASN1ParsingException ape) {

                // Only ASN1ParsingException is caught here, and it is rethrown as the key factory's
                // checked exception with its cause.
                throw new InvalidKeySpecException("Could not decode public key", ape);
            }
        }


        /**
         *  Gets the actual value of the public key.
         *  @return A BigInteger of the public value.
         */
        public BigInteger getY() {

            return publicValue;
        }


        /**
         * This returns a copy of the parameters.
         * @return A copy of the current domain parameters.
         */
        public DSAParams getParams() {

            // Returns a new wrapper on every call, so a caller that zeroizes or drops the result
            // cannot clear this key's parameters.
            return new _DSAParams(params);
        }


        /**
         * Returns X509, or RAW when the configured format is the raw one.
         * @return The string X509 or RAW.
         */
        public String getFormat() {

            // 10 is the raw format
            if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
                return "RAW";
            }
            else {
                return "X.509";
            }
        }

        /**
         * Returns the algorithm to be used. i.e. DSA.
         * @return The string DSA.
         */
        public String getAlgorithm() {

            return "DSA";
        }


       /**
         * @return  a descriptive string for the object.
         *
         */
        public String toString() { 

            return "[ Public key: " + publicValue.toString(16) + " Parameters: " + params.toString() + " ]";
        }


        /**
         * Gets the binary value of the DER encoding matching the X509 standard.
         * @return The byte array representing the encoding.
         */
        public byte[] getEncoded() {

            // The check runs against the live global configuration on every call, so the same key
            // can encode at one moment and throw at the next.
            if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
                throw new IllegalStateException("Cannot encode in RAW mode.");
            }

            try {
                byte    [] publicValueBytes;
                ASN1Integer  publicValue;

                // The public value is first DER-encoded on its own as an INTEGER. Those bytes
                // become the data octets of the outer structure.
                ASN1ByteEncoder  DERPublicData = new ASN1ByteEncoder();
                publicValue = new ASN1Integer(this.publicValue);

                publicValue.encode(DERPublicData);
                publicValueBytes = DERPublicData.toByteArray();


                IntegerTriple paramStuff = new IntegerTriple(params.getP(),
                                                             params.getQ(),
                                                             params.getG());

                // The object identifier is paired with the P, Q, G triple as the algorithm
                // parameters. The byte-array constructor reads this structure back in the same
                // order.
                AlgorithmOctets publicKey = new AlgorithmOctets(new AlgorithmIdentifier("1.2.840.10040.4.1",
                        paramStuff),
                        publicValueBytes);

                ASN1ByteEncoder DERkeyStuff = new ASN1ByteEncoder();

                publicKey.encode(DERkeyStuff);

                return (DERkeyStuff.toByteArray());
            }
            catch (ASN1EncodingException aee) {

                throw new IllegalStateException("Could not encode public key");
            } catch (ASN1ParsingException ape) {

                throw new IllegalStateException("Could not encode public key");
            }
        }


       /**
         * @return             true if this object has been
         *                      zeroized, otherwise false.
         *
         */
        public boolean isZeroized() {
            return zeroized;
        }

        public boolean testZeroizationState() {
            return zeroized;
        }

        public boolean canReuse() {
            return false;
        }

        /**
         * params is null only when the private no-argument constructor was used, and the null
         * check guards that case. Once zeroized, the public value is zero.
         */
        public void zeroize()
            throws FIPSException {

            publicValue = BigInteger.ZERO;
            if (params != null) {
                params.zeroize();
            }
            zeroized = true;
        }


        protected void finalize() throws Throwable {

            super.finalize();
            if (!isZeroized()) {
                zeroize();
            }
        }

    }

    /**
     * A DSA private key made up of X and its own _DSAParams. It mirrors _DSAPublicKey, but uses
     * the PKCS#8 PrivateKeyInfo structure in place of AlgorithmOctets.
     */
    static class _DSAPrivateKey implements Zeroizeable, DSAPrivateKey {

        private BigInteger privateValue;
        private _DSAParams params;
        private boolean zeroized = false;


        /**
         *  Private default constructor.
         */
        private _DSAPrivateKey() {}


        /**
         *  Constructs a key from the DSA private key passed as a parameter. This method acts as a copy constructor.
         *  @param dsaKey The private key to copy.
         */
        protected _DSAPrivateKey(DSAPrivateKey dsaKey) {

            this.privateValue = dsaKey.getX();

            DSAParams  dsaParams = dsaKey.getParams();

            this.params = new _DSAParams(dsaParams.getP(),
                                         dsaParams.getQ(),
                                         dsaParams.getG());
        }


        /**
         *  Constructs a key from the DSA private key specification passed as a parameter.
         *  @param dsaKeySpec The private key specification from which the key will be build.
         */
        protected _DSAPrivateKey(DSAPrivateKeySpec dsaKeySpec) {

            this.privateValue = dsaKeySpec.getX();
            this.params = new _DSAParams(dsaKeySpec.getP(),
                                         dsaKeySpec.getQ(),
                                         dsaKeySpec.getG());
        }


        /**
         *  Constructs a private key from the DER encoding specified by the formal PKCS#8 specification.
         *  @param keyBytes The DER encoding of the key that will be used to create the key.
         */
        protected _DSAPrivateKey(byte [] keyBytes) throws InvalidKeySpecException {
            // Parses PrivateKeyInfo, takes P, Q and G from the triple in its algorithm parameters,
            // then decodes X as a DER INTEGER from the data octets. Any ASN1ParsingException
            // becomes an InvalidKeySpecException.
            try {
                PrivateKeyInfo keyStuff = new PrivateKeyInfo();
                keyStuff.decode(keyBytes);

                IntegerTriple keyParams = new IntegerTriple();
                keyParams.decode(keyStuff.getAlgorithm().getParameters().encode());

                this.params = new _DSAParams(keyParams.getFirst(),
                                             keyParams.getSecond(),
                                             keyParams.getThird());

                ASN1Integer privateValue = new ASN1Integer();
                privateValue.decode(keyStuff.getPrivateKey());
                // As with the public key, the bytes are read as an unsigned magnitude, so X never
                // comes out negative.
                this.privateValue = new BigInteger(1, privateValue.getBytes());
            }
            catch (ASN1ParsingException ape) {

                throw new InvalidKeySpecException("Could not decode private key", ape);
            }
        }

        /**
         *  Gets the private value.
         *  @return The private value as a BigInteger.
         */
        public BigInteger getX() {

            return this.privateValue;
        }


        /**
         * Creates a copy of the parameters and returns it.
         * @return A newly allocated copy of the parameters.
         */
        public DSAParams getParams() {

            // Hands out a separate wrapper around the same P, Q and G values, so the caller never
            // receives the key's internal parameter object.
            return new _DSAParams(this.params);
        }


        /**
         *  Returns PKCS#8, or RAW when the configured format is the raw one.
         *  @return The string PKCS#8 or RAW.
         */
        public String getFormat() {

           // 10 is the raw format
           if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
               return "RAW";
            }
            else {
                return "PKCS#8";
            }
        }

        /**
         * Return DSA as the standard that we comply with.
         *  @return The string DSA.
         */
        public String getAlgorithm() {

            return "DSA";
        }


        /**
         * Get the String representation of the key.
         * @return The string that represents the private key.
         */
        public String toString() { 

            // Prints the parameters only; X is secret and stays out of the text.
            return "[ Private key Parameters: " + this.params.toString() + " ]";
        }


        /**
         *  Gets the binary representation of the key that matches the PKCS8 specification.
         *  @return The binary representation of the key as a byte array.
         */
        public byte[] getEncoded() {

            // Encoding is refused in RAW mode, which matches getFormat reporting RAW for the same
            // configuration value.
            if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
                throw new IllegalStateException("Cannot encode in RAW mode.");
            }

            try {
                byte    [] privateValueBytes;
                ASN1Integer  privateValue;

                ASN1ByteEncoder  DERPrivateData = new ASN1ByteEncoder();
                privateValue = new ASN1Integer(this.privateValue);

                privateValue.encode(DERPrivateData);
                privateValueBytes = DERPrivateData.toByteArray();

                // X is wrapped as a DER INTEGER inside PrivateKeyInfo, alongside the same
                // algorithm identifier and P, Q, G triple that the public key encoding uses.
                PrivateKeyInfo privateKey = new PrivateKeyInfo(new AlgorithmIdentifier("1.2.840.10040.4.1",
                        new IntegerTriple(params.getP(),
                        params.getQ(),
                        params.getG())),
                        privateValueBytes);

                ASN1ByteEncoder DERkeyStuff = new ASN1ByteEncoder();

                privateKey.encode(DERkeyStuff);

                return (DERkeyStuff.toByteArray());
            }
            catch (ASN1EncodingException aee) {

                throw new IllegalStateException("Could not encode private key");
            } catch (ASN1ParsingException ape) {

                throw new IllegalStateException("Could not encode private key");
            }
        }


       /**
         * @return             true if this object has been
         *                      zeroized, otherwise false.
         *
         */
        public boolean isZeroized() {
            return zeroized;
        }


        public boolean testZeroizationState() {
            return zeroized;
        }

        public boolean canReuse() {
            return false;
        }

        /**
         * Sets X to zero and zeroizes only the internal parameters. Copies already returned by
         * getParams are left untouched.
         */
        public void zeroize()
            throws FIPSException {
            privateValue = BigInteger.ZERO;
            if (params != null) {
                params.zeroize();
            }
            zeroized = true;
        }// Zeroizes this key.

        protected void finalize() throws Throwable {
            super.finalize();
            if (!isZeroized()) {
                zeroize();
            }
        }
    }// Class _DSAPrivateKey.
}
