/*
 * Holds Diffie-Hellman domain parameters for the JCA AlgorithmParameters engine. It converts them
 * between parameter specs and two DER encodings: a three-integer PKCS#3 form holding P, G and L,
 * and an X9.42 form built on DomainParameters that also carries Q, J, seed and counter. The
 * encodingName field is shared state. Each engineInit records the form it last read, and the
 * no-format engineInit(byte[]) and engineGetEncoded() reuse it, so an object initialized from
 * X9.42 input re-encodes as X9.42 by default. zeroize clears P, G and L, and the finalizer calls
 * it if nothing else did.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.pkix.DomainParameters;
import com.zalmerix.ecc.asn1der.pkix.TaggedInteger;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.structures.IntegerPairOptional;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.spec.X942ParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHAlgParamsSpi extends AlgorithmParametersSpi implements Zeroizeable {

    private BigInteger prime;
    private BigInteger generator;
    private int privateValueLength;
    private BigInteger subgroupOrder;
    private BigInteger subgroupFactor;
    private BigInteger seed;
    /**
     * Minus one means there is no counter. engineGetEncoded writes the seed/counter element only
     * when a seed is set and the counter is zero or more.
     */
    private int counter = -1;
    private boolean zeroized = false;
    /**
     * Holds either "PKCS#3" or "X9.42" and chooses the decoder and encoder when callers give no
     * format.
     */
    private String encodingName;

    public DHAlgParamsSpi() {
        this.encodingName = "PKCS#3";
    }

    public DHAlgParamsSpi(BigInteger p, BigInteger g, int privateValueLength) {
        this.prime = p;
        this.generator = g;
        this.privateValueLength = privateValueLength;
        this.encodingName = "PKCS#3";
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        if (!(paramSpec instanceof DHParameterSpec)) {
            throw new InvalidParameterSpecException(
                    "Invalid parameter spec");
        }
        DHParameterSpec dhSpec = (DHParameterSpec)paramSpec;
        prime = dhSpec.getP();
        generator = dhSpec.getG();
        privateValueLength = dhSpec.getL();
        // X942ParameterSpec is a DHParameterSpec, so it passes the check above and P, G and L are
        // already copied; only the extra X9.42 fields are read here. A plain DHParameterSpec
        // leaves any earlier Q, J, seed and counter as they were but switches the encoding back to
        // PKCS#3.
        if (paramSpec instanceof X942ParameterSpec) {
            X942ParameterSpec x942Spec = (X942ParameterSpec)paramSpec;
            subgroupOrder = x942Spec.getQ();
            subgroupFactor = x942Spec.getJ();
            seed = x942Spec.getSeed();
            counter = x942Spec.getCounter();
            encodingName = "X9.42";
        } else {
            encodingName = "PKCS#3";
        }
    }

    protected void engineInit(byte[] params)
            throws IOException {
        // Decodes with the encoding chosen by the last init, which is PKCS#3 for a fresh object.
        engineInit(params, encodingName);
    }

    protected void engineInit(byte[] params, String format)
            throws IOException {
        // A null format falls through to the X9.42 branch, not the PKCS#3 one. Any other name
        // besides the two known ones is rejected with an IOException.
        if (format == null || !format.equals("PKCS#3")) { // may be null
            if (format == null || format.equals("X9.42")) { // may be null
                encodingName = "X9.42";
                try {
                    DomainParameters dp = new DomainParameters();
                    dp.decode(params);
                    // Values are taken in the same positions engineGetEncoded passes them to the
                    // DomainParameters constructor: prime, generator, subgroup order, subgroup
                    // factor, then the tagged seed/counter pair. privateValueLength is not set on
                    // this path and keeps its previous value.
                    prime = dp.getPrime();
                    generator = dp.getGenerator();
                    subgroupOrder = dp.getSubgroupOrder();
                    subgroupFactor = dp.getSubgroupFactor();
                    TaggedInteger cofactor = dp.getValidationParms();
                    // When the optional tagged element is absent, seed and counter keep their
                    // earlier values, which for a new object means a counter of -1.
                    if (cofactor != null) {
                        seed = cofactor.getSeed();
                        counter = cofactor.getCounter();
                    }
                } catch (ASN1ParsingException ape) {
                    throw new IOException("ASN1ParsingException");
                }
            } else {
                throw new IOException("Security_InvalidEncoding");
            }
        } else {
            encodingName = "PKCS#3";
            try {
                IntegerPairOptional ipo = new IntegerPairOptional();
                ipo.decode(params);
                prime = ipo.getFirst();
                generator = ipo.getSecond();
                privateValueLength = ipo.getThird();
            } catch (ASN1ParsingException ape) {
                throw new IOException("ASN1ParsingException");
            }
        }
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException {

        // The X9.42 class is tested first because it is the narrower type. Requesting
        // X942ParameterSpec.class yields all seven values. Requesting DHParameterSpec.class fails
        // the first test and yields only P, G and L. Requesting null or
        // AlgorithmParameterSpec.class matches neither and throws.
        if (paramSpec != null &&
                X942ParameterSpec.class.isAssignableFrom(paramSpec)) {
            return new X942ParameterSpec(prime, generator, subgroupOrder,
                                         subgroupFactor, seed, counter,
                                         privateValueLength);
        } else if (paramSpec != null &&
                DHParameterSpec.class.isAssignableFrom(paramSpec)) {
            return new DHParameterSpec(prime, generator,
                                       privateValueLength);
        }
        throw new InvalidParameterSpecException(
                "Invalid parameter spec");

    }

    protected byte[] engineGetEncoded() throws IOException {
        return engineGetEncoded(encodingName);
    }

    protected byte[] engineGetEncoded(String encodingName)
        throws IOException {

        if (encodingName != null && encodingName.equals("X9.42")) {
            TaggedInteger cofactor = null;
            // The seed and counter go out together as one tagged integer and are left out entirely
            // unless both are present.
            if (seed != null && counter >= 0) {
                cofactor = new TaggedInteger(seed, counter);
            }
            return new DomainParameters(prime, generator, subgroupOrder, subgroupFactor, cofactor).encode();
        } else if (encodingName != null && encodingName.equals("PKCS#3")) {
            return new IntegerPairOptional(prime, generator, privateValueLength).encode();
        } else {
            throw new IOException("Security_InvalidEncoding");
        }
    }

    protected String engineToString() {
        StringBuffer sb = new StringBuffer();
        sb.append("P: ");
        sb.append(prime.toString(16));
        sb.append("\nG: ");
        sb.append(generator.toString(16));
        sb.append("\nL: ");
        sb.append(privateValueLength);
        return sb.toString();
    }

    public String toString() {
        return engineToString();
    }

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
     * Overwrites P, G and L with zero and sets the flag that the finalizer checks.
     */
    public void zeroize() throws FIPSException {
        prime = BigInteger.ZERO;
        generator = BigInteger.ZERO;
        privateValueLength = 0;
        zeroized = true;
    }

    protected void finalize() throws Throwable {

        super.finalize();
        // Ensure zeroization of the state.
        if (!isZeroized()) {
            zeroize();
        }
    }

}
