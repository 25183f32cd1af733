/*
 * Holds an RSA public key as a modulus and a public exponent, built from BigIntegers or from octet
 * strings converted by OS2IP. n() and e() expose the two values, which the signature verifier uses
 * for the public-key operation and the modulus length. getEncoded nests the DER key structure
 * inside an outer structure tagged with the rsaEncryption identifier. zeroize clears both values,
 * either on demand or at finalization.
 */
package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.structures.RSAPublicKeyStructure;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmOctets;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;

/**
 * Holds the modulus n and public exponent e. It can be zeroized like the private key.
 */
public class RSAPublicKey implements Zeroizeable, RSAKey {

    // n and e
    private BigInteger modulus;         // modulus
    private BigInteger publicExponent;  // public exponent

    // Zeroizeable
    private boolean    zeroized = false;

    public RSAPublicKey(BigInteger m, BigInteger e) {
        // Only negative values are rejected, so zero passes; a null argument fails with
        // NullPointerException at signum.
        if (m.signum() == -1 || e.signum() == -1)
            throw new IllegalArgumentException("nonnegative integers only.");
        modulus = m;
        publicExponent = e;
    }

    /**
     * The byte form does no sign check.
     */
    public RSAPublicKey(byte[] m, byte[] e) {
        modulus = Conversion.OS2IP(m);
        publicExponent = Conversion.OS2IP(e);
    }

    public BigInteger n() {
        return modulus;
    }

    public BigInteger e() {
        return publicExponent;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        // Both values print in hexadecimal, so after zeroize the text shows n = 0 and e = 0.
        sb.append("n = ").append(modulus.toString(16)).append(" e = ").append(publicExponent.toString(16));
        return sb.append(" ]").toString();
    }

    public boolean isZeroized() {
        return zeroized;
    }

    public boolean testZeroizationState() {
        return zeroized;
    }

    /**
     * Reuse is refused whether or not the key has been zeroized.
     */
    public boolean canReuse() {
        return false;
    }

    /**
     * After this, n() and e() return zero.
     */
    public void zeroize() throws FIPSException {
        modulus = BigInteger.ZERO;
        publicExponent = BigInteger.ZERO;
        zeroized = true;
    }

    /**
     * Wraps the RSAPublicKeyStructure encoding in an X.509 SubjectPublicKeyInfo tagged with
     * rsaEncryption.
     */
    public byte[] getEncoded() {
        try {
            // The inner encoding holds only n and e; those bytes then become the payload paired
            // with the algorithm identifier.
            RSAPublicKeyStructure rsaPubKey = new RSAPublicKeyStructure(
                    modulus, publicExponent);
            ASN1ByteEncoder bE = new ASN1ByteEncoder();
            rsaPubKey.encode(bE);
            byte[] rsaKeyData = bE.toByteArray();
            ASN1ByteEncoder cE = new ASN1ByteEncoder();
            new AlgorithmOctets(
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier(
                            "1.2.840.113549.1.1.1")), rsaKeyData).encode(cE);
            return cE.toByteArray();
        } catch (ASN1EncodingException rE) {
            // Encoding failures surface unchecked and keep only the message.
            throw new IllegalStateException(rE.getMessage());
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // The check avoids clearing a key a second time once zeroize has already run.
        if (!isZeroized())
            zeroize();
    }
}
