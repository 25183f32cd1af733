/*
 * Holds DSA domain parameters P, Q and G for the JCA AlgorithmParameters engine. It converts them
 * between DSAParameterSpec and a single DER encoding of three integers in P, Q, G order. Format
 * names are ignored on both init and encode. zeroize sets all three values to zero, and the
 * finalizer calls it if nothing else did.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.structures.IntegerTriple;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAAlgParamsSpi extends AlgorithmParametersSpi implements Zeroizeable {

    private BigInteger prime;
    private BigInteger subgroupOrder;
    private BigInteger generator;
    private boolean zeroized = false;

    public DSAAlgParamsSpi() {
    }

    public DSAAlgParamsSpi(BigInteger p, BigInteger q, BigInteger g) {
        this.prime = p;
        this.subgroupOrder = q;
        this.generator = g;
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        if (!(paramSpec instanceof DSAParameterSpec)) {
            throw new InvalidParameterSpecException(
                    "Invalid parameter spec");
        }
        // Only DSAParameterSpec gets this far; any other spec type was rejected before a field
        // changed.
        DSAParameterSpec dhSpec = (DSAParameterSpec)paramSpec;
        prime = dhSpec.getP();
        subgroupOrder = dhSpec.getQ();
        generator = dhSpec.getG();
    }

    protected void engineInit(byte[] params)
            throws IOException {
        try {
            IntegerTriple it = new IntegerTriple();
            it.decode(params);
            // The triple is read in the same P, Q, G order that engineGetEncoded writes.
            prime = it.getFirst();
            subgroupOrder = it.getSecond();
            generator = it.getThird();
        } catch (ASN1ParsingException ape) {
            throw new IOException("ASN1ParsingException");
        }
    }

    protected void engineInit(byte[] params, String format)
            throws IOException {
        // The format name is not checked, so every format is decoded as the three-integer form.
        engineInit(params);
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException {

        // A requested class matches when it is DSAParameterSpec or a subclass, but even for a
        // subclass the result is a plain DSAParameterSpec. Requesting null or a wider type such as
        // AlgorithmParameterSpec throws.
        if (paramSpec != null &&
                DSAParameterSpec.class.isAssignableFrom(paramSpec)) {
            return new DSAParameterSpec(prime, subgroupOrder,
                                        generator);
        }
        throw new InvalidParameterSpecException(
                "Invalid parameter spec");

    }

    protected byte[] engineGetEncoded() throws IOException {
        return new IntegerTriple(prime, subgroupOrder, generator).encode();
    }

    protected byte[] engineGetEncoded(String encodingName)
        throws IOException {

        // Any encoding name, including null, yields the same three-integer form.
        return engineGetEncoded();
    }

    protected String engineToString() {
        StringBuffer sb = new StringBuffer();
        sb.append("P: ");
        sb.append(prime.toString(16));
        sb.append("\nQ: ");
        sb.append(subgroupOrder.toString(16));
        sb.append("\nG: ");
        sb.append(generator.toString(16));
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
     * Also sets the flag that the finalizer checks, so the finalizer zeroizes only objects that
     * nobody cleared.
     */
    public void zeroize() throws FIPSException {
        prime = BigInteger.ZERO;
        subgroupOrder = BigInteger.ZERO;
        generator = BigInteger.ZERO;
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
