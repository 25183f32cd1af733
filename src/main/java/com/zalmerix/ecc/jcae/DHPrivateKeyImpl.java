/*
 * Implements the JCE DHPrivateKey interface for a private value x and its domain parameters. The
 * parameters are held as DHKeyParams or, for X9.42 keys, as X942KeyParams. Constructors accept DSA
 * keys and specs, DH keys and specs, X9.42 specs, or a DER PrivateKeyInfo. getEncoded writes the
 * same PrivateKeyInfo structure back, choosing the algorithm OID and parameter layout by the
 * runtime type of params. A configured format code of 10 disables encoding, and zeroize clears x
 * and the parameters, with the finalizer running it if nobody did.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Object;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.DomainParameters;
import com.zalmerix.ecc.asn1der.pkix.TaggedInteger;
import com.zalmerix.ecc.asn1der.structures.IntegerPairOptional;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.spec.X942PrivateKeySpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

public class DHPrivateKeyImpl implements Zeroizeable, DHPrivateKey {

    private BigInteger x;
    /**
     * Holds either DHKeyParams or X942KeyParams; getEncoded and the zeroize path both work from
     * whichever one it is.
     */
    protected DHKeyParams params;
    private boolean zeroized = false;

    public DHPrivateKeyImpl() {
    }

    public DHPrivateKeyImpl(DSAPrivateKey key) {
        x = key.getX();
        DSAParams dsaParams = key.getParams();
        // DSA parameters carry no private-value length, so the bit length of Q stands in for L.
        // For example, a 160-bit Q gives L = 160.
        params = new DHKeyParams(dsaParams.getP(), dsaParams.getG(),
                                 dsaParams.getQ().bitLength());
    }

    public DHPrivateKeyImpl(DSAPrivateKeySpec keySpec) {
        x = keySpec.getX();
        params = new DHKeyParams(keySpec.getP(), keySpec.getG(),
                                 keySpec.getQ().bitLength());
    }

    public DHPrivateKeyImpl(DHPrivateKey key) {
        x = key.getX();
        DHParameterSpec dhParams = key.getParams();
        params = new DHKeyParams(dhParams.getP(), dhParams.getG(),
                                 dhParams.getL());
    }

    public DHPrivateKeyImpl(DHPrivateKeySpec keySpec) {
        x = keySpec.getX();
        // DHPrivateKeySpec has no L, so the bit length of x is used instead. For example, x = 31
        // gives L = 5.
        params = new DHKeyParams(keySpec.getP(), keySpec.getG(),
                                 x.bitLength());
    }

    public DHPrivateKeyImpl(X942PrivateKeySpec keySpec) {
        x = keySpec.getX();
        params = new X942KeyParams(
            keySpec.getP(), keySpec.getG(),
            keySpec.getQ(), keySpec.getJ(),
            keySpec.getSeed(), keySpec.getCounter());
    }

    /**
     * Construct a <code>DHPrivateKeyImpl</code> object from encodedKey.
     */
    public DHPrivateKeyImpl(byte[] encodedKey) throws IOException,
        ASN1ParsingException {

        PrivateKeyInfo privKeyInfo = new PrivateKeyInfo();
        privKeyInfo.decode(encodedKey);
        AlgorithmIdentifier algId = privKeyInfo.getAlgorithm();
        ASN1ObjectIdentifier algOid = algId.getOid();
        // The OID chooses the parameter structure: this one with the three-integer P, G, L form,
        // the next one with X9.42 DomainParameters. Any other OID throws IOException, and a
        // parameters object of a different type fails its cast with ClassCastException.
        if (algOid.toString().equals("1.2.840.113549.1.3.1")) {
            ASN1Object paramsObj = algId.getParameters();
            params = new DHKeyParams(
                    ((IntegerPairOptional)paramsObj).getFirst(), 
                    ((IntegerPairOptional)paramsObj).getSecond(), 
                    ((IntegerPairOptional)paramsObj).getThird());
        } else if (algOid.toString().equals("1.2.840.10046.2.1")) {
            ASN1Object paramsObj = algId.getParameters();
            // The arguments follow the order getEncoded uses to build DomainParameters. The tagged
            // seed/counter element is optional; without it the seed is null and the counter -1,
            // as getEncoded leaves them out.
            TaggedInteger cofactor = ((DomainParameters)paramsObj).getValidationParms();
            params = new X942KeyParams(
                    ((DomainParameters)paramsObj).getPrime(), 
                    ((DomainParameters)paramsObj).getGenerator(), 
                    ((DomainParameters)paramsObj).getSubgroupOrder(), 
                    ((DomainParameters)paramsObj).getSubgroupFactor(), 
                    cofactor == null ? null : cofactor.getSeed(), 
                    cofactor == null ? -1 : cofactor.getCounter());
        } else {
            throw new IOException("Security_InvalidAlgorithmIdentifier"); 
        }
        ASN1Integer intObj = new ASN1Integer();
        intObj.decode(privKeyInfo.getPrivateKey());
        // The key octets hold a DER INTEGER. Its bytes are read as an unsigned magnitude, so a
        // leading zero sign byte leaves x unchanged.
        x = new BigInteger(1, intObj.getBytes());
    }

    /**
     * Get the private key.
     */
    public BigInteger getX() {
        return x;
    }

    /**
     * Get the parameters for the private key.
     */
    public DHParameterSpec getParams() {
        // Always returns a plain DHParameterSpec, even for X9.42 parameters, so Q, J, seed and
        // counter are not exposed here.
        return new DHParameterSpec(params.getP(), params.getG(),
                                   params.getL());
    }

    /**
     * Return the encoding format of this key.
     */
    public String getFormat() {
        // Under configured format code 10 the key reports RAW, and getEncoded throws.
        if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
            return "RAW";
        }
        return "PKCS#8";
    }

    /**
     * Get algorithm name.
     */
    public String getAlgorithm() {
        return "DH";
    }

    /**
     * Convert this key to a string.
     */
    public String toString() {
        // x is secret and stays out of the text.
        return "[ Private key Parameters: " + params.toString() + " ]";
    }


    /**
     * Return the encoded key together with its algorithm identifier.
     */
    public byte[] getEncoded() {
        if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
            throw new IllegalStateException(
                "Cannot encode in RAW mode.");
        }
        try {
            // x is first DER-encoded on its own, and those bytes become the private-key octets
            // inside PrivateKeyInfo.
            ASN1ByteEncoder privKeyOStream = new ASN1ByteEncoder();
            ASN1Integer privKeyObj = new ASN1Integer(x);
            privKeyObj.encode(privKeyOStream);
            byte[] encodedDHPrivKey = privKeyOStream.toByteArray();

            PrivateKeyInfo privKeyInfo;
            if (params instanceof X942KeyParams) {
                // For X9.42 parameters, the seed and counter, when present, are packed into the
                // tagged element of DomainParameters under the X9.42 OID. Otherwise, P, G and L go
                // out as three integers under the other OID.
                TaggedInteger cofactor = (((X942KeyParams)params).getSeed() == null || ((X942KeyParams)params).getCounter() < 0) ? null
                    : new TaggedInteger(((X942KeyParams)params).getSeed(), ((X942KeyParams)params).getCounter());
                DomainParameters domainParams = new DomainParameters(
                    ((X942KeyParams)params).getP(), ((X942KeyParams)params).getG(),
                    ((X942KeyParams)params).getQ(), ((X942KeyParams)params).getJ(),
                    cofactor);
                AlgorithmIdentifier algId = new AlgorithmIdentifier("1.2.840.10046.2.1",
                    domainParams);
                privKeyInfo = new PrivateKeyInfo(algId, encodedDHPrivKey);
            } else {
                IntegerPairOptional domainParams = new IntegerPairOptional(
                    params.getP(), params.getG(), params.getL());
                AlgorithmIdentifier algId = new AlgorithmIdentifier("1.2.840.113549.1.3.1",
                    domainParams);
                privKeyInfo = new PrivateKeyInfo(algId, encodedDHPrivKey);
            }
            ASN1ByteEncoder encodedInfoOStream = new ASN1ByteEncoder();
            privKeyInfo.encode(encodedInfoOStream);
            return encodedInfoOStream.toByteArray();
        } catch (ASN1EncodingException aee) {
            throw new IllegalStateException("Could not encode private key");
        } catch (ASN1ParsingException ape) {
            throw new IllegalStateException("Could not encode private key");
        }

    }

    public boolean isZeroized() {
        return this.zeroized;
    }

    public boolean testZeroizationState() {
        return this.zeroized;
    }

    public boolean canReuse() {
        return false;
    }

    /**
     * A key built with the no-argument constructor has null params, so only x is cleared in that
     * case.
     */
    public void zeroize() throws FIPSException {
        x = BigInteger.ZERO;
        if (params != null) {
            params.zeroize();
        }
        zeroized = true;
    }

    public void finalize() throws Throwable {
        super.finalize();
        // Ensure zeroization of the state.
        if (!isZeroized()) {
            zeroize();
        }
    }

}
