/*
 * Implements the JCE DHPublicKey interface for a public value y and its domain parameters,
 * mirroring the private-key class. It builds from DSA or DH keys and specs, from X9.42 specs, or
 * from a DER algorithm identifier plus key octets, and getEncoded writes that structure back. The
 * runtime type of params, DHKeyParams or X942KeyParams, decides the OID, the parameter layout, and
 * whether getParams returns an X942ParameterSpec. validate passes y, the prime and a
 * caller-supplied value to a transform looked up by name and returns its Boolean result. zeroize
 * clears y and the parameters.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmOctets;
import com.zalmerix.ecc.asn1der.pkix.DomainParameters;
import com.zalmerix.ecc.asn1der.pkix.TaggedInteger;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Object;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.structures.IntegerPairOptional;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.spec.X942ParameterSpec;
import com.zalmerix.ecc.spec.X942PublicKeySpec;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHPublicKeyImpl implements Zeroizeable, DHPublicKey {
    private BigInteger y;
    protected DHKeyParams params;
    private boolean zeroized = false;

    public DHPublicKeyImpl() {
    }

    public DHPublicKeyImpl(DSAPublicKey key) {
        y = key.getY();
        DSAParams dsaParams = key.getParams();
        // DSA parameters carry no L, so the bit length of Q is used; a 160-bit Q gives L = 160.
        params = new DHKeyParams(dsaParams.getP(), dsaParams.getG(),
                                 dsaParams.getQ().bitLength());
    }

    public DHPublicKeyImpl(DSAPublicKeySpec keySpec) {
        y = keySpec.getY();
        params = new DHKeyParams(keySpec.getP(), keySpec.getG(),
                                 keySpec.getQ().bitLength());
    }

    public DHPublicKeyImpl(DHPublicKey key) {
        y = key.getY();
        DHParameterSpec dhParams = key.getParams();
        params = new DHKeyParams(dhParams.getP(), dhParams.getG(),
                                 dhParams.getL());
    }

    public DHPublicKeyImpl(DHPublicKeySpec keySpec) {
        y = keySpec.getY();
        // DHPublicKeySpec has no L, and nothing is derived from y, so the two-argument DHKeyParams
        // constructor is used.
        params = new DHKeyParams(keySpec.getP(), keySpec.getG());
    }

    public DHPublicKeyImpl(X942PublicKeySpec keySpec) {
        y = keySpec.getY();
        params = new X942KeyParams(
            keySpec.getP(), keySpec.getG(),
            keySpec.getQ(), keySpec.getJ(),
            keySpec.getSeed(), keySpec.getCounter());
    }

    /**
     * Construct a <code>DHPublicKeyImpl</code> object from an encoded key.
     */
    public DHPublicKeyImpl(byte[] encodedKey) throws IOException,
        ASN1ParsingException {

        AlgorithmOctets dhPubKeyInfo = new AlgorithmOctets();
        dhPubKeyInfo.decode(encodedKey);
        AlgorithmIdentifier algId = dhPubKeyInfo.getAlgorithm();
        ASN1ObjectIdentifier algOid = algId.getOid();
        // The OID chooses the parameter structure, the same as in the private-key class. An
        // unknown OID throws IOException, and a parameters object of another type fails its cast.
        if (algOid.toString().equals("1.2.840.113549.1.3.1")) {
            ASN1Object paramsObj = algId.getParameters();
            params = new DHKeyParams(
                    ((IntegerPairOptional)paramsObj).getFirst(), 
                    ((IntegerPairOptional)paramsObj).getSecond(), 
                    ((IntegerPairOptional)paramsObj).getThird());
        } else if (algOid.toString().equals("1.2.840.10046.2.1")) {
            ASN1Object paramsObj = algId.getParameters();
            // The tagged seed/counter element is optional; without it the seed is null and the
            // counter -1.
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
        intObj.decode(dhPubKeyInfo.getData());
        // The key octets hold a DER INTEGER, whose bytes are taken as an unsigned magnitude.
        y = new BigInteger(1, intObj.getBytes());
    }

    /**
     * Get the public key.
     */
    public BigInteger getY() {
        return y;
    }

    /**
     * Get the parameters for the public key.
     */
    public DHParameterSpec getParams() {
        // Unlike the private key, X9.42 parameters are returned in full. Because X942ParameterSpec
        // is a DHParameterSpec, callers that know only the plain type still get P, G and L.
        if (params instanceof X942KeyParams) {
            X942KeyParams x942Params = (X942KeyParams)params;
            return new X942ParameterSpec(
                x942Params.getP(), x942Params.getG(),
                x942Params.getQ(), x942Params.getJ(),
                x942Params.getSeed(), x942Params.getCounter(),
                x942Params.getL());
        } else {
            return new DHParameterSpec(params.getP(), params.getG(),
                                       params.getL());
        }
    }

    /**
     * Return the encoding format of this key.
     */
    public String getFormat() {
        if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
            return "RAW";
        }
        return "X.509";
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
        return "[ Public key: " + y.toString(16) + " Parameters: " + params.toString() +
               " ]";
    }


    /**
     * Return the encoded key together with its algorithm identifier.
     */
    public byte[] getEncoded() {
        // Under configured format code 10 the key reports RAW and refuses to encode.
        if (SystemConfig.getConfig().getFormat() == SystemConfig.RAW) {
            throw new IllegalStateException(
                "Cannot encode in RAW mode.");
        }
        try {
            ASN1ByteEncoder pubKeyOStream = new ASN1ByteEncoder();
            ASN1Integer keyObj = new ASN1Integer(y);
            keyObj.encode(pubKeyOStream);
            // y is encoded alone as a DER INTEGER, and these bytes become the key octets beside
            // the algorithm identifier.
            byte[] encodedDHPubKey = pubKeyOStream.toByteArray();

            AlgorithmOctets pubKeyInfo;
            if (params instanceof X942KeyParams) {
                // For X9.42 parameters, the seed and counter, when present, go in as the tagged
                // element under the X9.42 OID. Otherwise, P, G and L go out as three integers under
                // the other OID.
                TaggedInteger cofactor = (((X942KeyParams)params).getSeed() == null || ((X942KeyParams)params).getCounter() < 0) ? null
                    : new TaggedInteger(((X942KeyParams)params).getSeed(), ((X942KeyParams)params).getCounter());
                DomainParameters domainParams = new DomainParameters(
                    ((X942KeyParams)params).getP(), ((X942KeyParams)params).getG(),
                    ((X942KeyParams)params).getQ(), ((X942KeyParams)params).getJ(),
                    cofactor);
                AlgorithmIdentifier algId = new AlgorithmIdentifier("1.2.840.10046.2.1",
                    domainParams);
                pubKeyInfo = new AlgorithmOctets(algId, encodedDHPubKey);
            } else {
                IntegerPairOptional domainParams = new IntegerPairOptional(
                    params.getP(), params.getG(), params.getL());
                AlgorithmIdentifier algId = new AlgorithmIdentifier("1.2.840.113549.1.3.1",
                    domainParams);
                pubKeyInfo = new AlgorithmOctets(algId, encodedDHPubKey);
            }
            ASN1ByteEncoder encodedInfoOStream = new ASN1ByteEncoder();
            pubKeyInfo.encode(encodedInfoOStream);
            return encodedInfoOStream.toByteArray();
        } catch (ASN1EncodingException aee) {
            throw new IllegalStateException("Could not encode public key");
        } catch (ASN1ParsingException ape) {
            throw new IllegalStateException("Could not encode public key");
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

    public void zeroize() throws FIPSException {
        y = BigInteger.ZERO;
        // params is null for a key made with the no-argument constructor, so it is skipped in that
        // case.
        if (params != null) {
            params.zeroize();
        }
        zeroized = true;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Ensure zeroization of the state.
        if (!isZeroized()) {
            zeroize();
        }
    }

    /**
     * Validate y with the prime and the given value.
     * @param der unsigned big-endian bytes of the value.
     */
    public boolean validate(byte[] der) {
        // The bytes are read as unsigned big-endian, so a single byte 0x80 gives 128, not -128.
        return validate(new BigInteger(1, der));
    }

    /**
     * Validate y with the prime and the given value.
     * @param yv value handed to the validator along with the prime.
     */
    public boolean validate(BigInteger yv) {
        // The transform is looked up by name on every call. It is initialized with mode 5 and the
        // pair (P, yv), then run over the bytes of this key's own y. The returned object must be a
        // Boolean, otherwise the cast fails.
        CryptoTransform t = (CryptoTransform)(CryptoManager.getInstance(CryptoTransform.TYPE, "DHPublicKeyValid"));
        t.init(5, new Object[] {params.getP(), yv}, null);
        // toByteArray gives two's-complement bytes, adding a zero byte when the top bit is set;
        // for example, y = 255 gives 00 FF.
        byte[] ybytes = y.toByteArray();
        Boolean valid = (Boolean)t.transformToObject(ybytes, 0, ybytes.length, true);
        return valid.booleanValue();
    }
 
}
