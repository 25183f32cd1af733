package com.zalmerix.ecc.rsa;

import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.structures.Pkcs1PrivateKey;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.Conversion;

import java.math.BigInteger;

/**
 * Holds n/e/d, the CRT set p/q/dP/dQ/qInv, or both. hasExponents and hasCRT tell which fields are
 * non-null.
 */
public class RSAPrivateKey implements Zeroizeable, RSAKey {

    // n,d
    private BigInteger modulus;

    private BigInteger publicExponent;

    private BigInteger modInvP;

    private BigInteger modInvQ;

    private BigInteger privateExponent;

    // p,q,dP,dQ,qInv
    protected BigInteger primeP;

    protected BigInteger primeQ;

    protected BigInteger exponentP;

    protected BigInteger exponentQ;

    protected BigInteger crtCoefficient;

    // Zeroizeable
    private boolean      zeroized = false;

    /**
     * Construct a RSA private key with standard key components.
     * @param m (modulus)
     * @param e (public exponent)
     * @param d (private exponent)
     * @param p (first prime)
     * @param q (second prime)
     * @param dp (first prime's exponent)
     * @param dq (second prime's exponent)
     * @param qInv (crt coefficient)
     * @exception IllegalArgumentException if any input is negative.
     */
    public RSAPrivateKey(BigInteger m, BigInteger e, BigInteger d, BigInteger p, BigInteger q, BigInteger dp, BigInteger dq,
            BigInteger qInv) {
        // The CRT fields are set first by delegation, and n, e and d are assigned afterwards.
        this(p, q, dp, dq, qInv);
        if (m.signum() == -1 || e.signum() == -1 || d.signum() == -1)
            throw new IllegalArgumentException("nonnegative integers only.");
        modulus = m;
        publicExponent = e;
        // This overwrites the eP/eQ values that the CRT constructor derived, setting both to e.
        modInvP = publicExponent;
        modInvQ = publicExponent;
        privateExponent = d;
    }

    /**
     * Construct a RSA private key with standard key components.
     * @param n (modulus)
     * @param e (public exponent)
     * @param d (private exponent)
     * @param p (first prime)
     * @param q (second prime)
     * @param ep (first prime's exponent)
     * @param eq (second prime's exponent)
     * @param ci (crt coefficient)
     */
    public RSAPrivateKey(byte[] n, byte[] e, byte[] d, byte[] p, byte[] q, byte[] ep, byte[] eq, byte[] ci) {
        // The byte form does no sign check on n, e and d.
        this(p, q, ep, eq, ci);
        modulus = Conversion.OS2IP(n);
        publicExponent = Conversion.OS2IP(e);
        modInvP = publicExponent;
        modInvQ = publicExponent;
        privateExponent = Conversion.OS2IP(d);
    }

    /**
     * Construct a RSA private key with CRT key components.
     * @param p (first prime)
     * @param q (second prime)
     * @param ep (first prime's exponent)
     * @param eq (second prime's exponent)
     * @param ci (crt coefficient)
     * @exception IllegalArgumentException if any input is negative.
     */
    public RSAPrivateKey(BigInteger p, BigInteger q, BigInteger ep, BigInteger eq, BigInteger ci) {
        BigInteger one = new BigInteger("1");
        BigInteger f4 = new BigInteger("65537");
        if (p.signum() == -1 || q.signum() == -1 || ep.signum() == -1 || eq.signum() == -1 || ci.signum() == -1)
            throw new IllegalArgumentException("nonnegative integers only.");
        primeP = p;
        primeQ = q;
        exponentP = ep;
        exponentQ = eq;
        crtCoefficient = ci;

        // If 65537·dP ≡ 1 mod (p-1), and likewise for q, e is taken as 65537 and both eP and eQ
        // are set to it. Otherwise eP and eQ are the inverses of dP and dQ modulo p-1 and q-1.
        // BigInteger.modInverse throws ArithmeticException when no inverse exists.
        if (0 == f4.multiply(ep).mod(p.subtract(one)).compareTo(one)
                && 0 == f4.multiply(eq).mod(q.subtract(one)).compareTo(one)) {
            publicExponent = f4;
            modInvP = publicExponent;
            modInvQ = publicExponent;
        } else {
            modInvP = ep.modInverse(p.subtract(one));
            modInvQ = eq.modInverse(q.subtract(one));
        }
    }

    /**
     * Construct a RSA private key with CRT key components.
     * @param p (first prime)
     * @param q (second prime)
     * @param ep (first prime's exponent)
     * @param eq (second prime's exponent)
     * @param ci (crt coefficient)
     * @exception IllegalArgumentException if any input is negative.
     */
    public RSAPrivateKey(byte[] p, byte[] q, byte[] ep, byte[] eq, byte[] ci) {
        this(Conversion.OS2IP(p), Conversion.OS2IP(q), Conversion.OS2IP(ep), Conversion.OS2IP(eq), Conversion.OS2IP(ci));
    }

    /**
     * Construct a RSA private key with directly computed key components.
     * @param m (modulus)
     * @param e (public exponent)
     * @param d (private exponent)
     * @exception IllegalArgumentException if any input is negative.
     */
    public RSAPrivateKey(BigInteger m, BigInteger e, BigInteger d) {
        if (m.signum() == -1 || e.signum() == -1 || d.signum() == -1)
            throw new IllegalArgumentException("nonnegative integers only.");
        modulus = m;
        publicExponent = e;
        // Without CRT data, eP and eQ are simply e.
        modInvP = publicExponent;
        modInvQ = publicExponent;
        privateExponent = d;
    }

    /**
     * Construct a RSA private key with directly computed key components.
     * @param n (modulus)
     * @param e (public exponent)
     * @param d (private exponent)
     */
    public RSAPrivateKey(byte[] n, byte[] e, byte[] d) {
        // The byte form does no sign check.
        modulus = Conversion.OS2IP(n);
        publicExponent = Conversion.OS2IP(e);
        modInvP = publicExponent;
        modInvQ = publicExponent;
        privateExponent = Conversion.OS2IP(d);
    }

    public boolean hasCRT() {
        return primeP != null;
    }

    public boolean hasExponents() {
        return modulus != null;
    }

    public BigInteger n() {
        return modulus;
    }

    public BigInteger e() {
        return publicExponent;
    }

    public BigInteger eP() {
        return modInvP;
    }

    public BigInteger eQ() {
        return modInvQ;
    }

    public BigInteger d() {
        return privateExponent;
    }

    public BigInteger p() {
        return primeP;
    }

    public BigInteger q() {
        return primeQ;
    }

    public BigInteger dP() {
        return exponentP;
    }

    public BigInteger dQ() {
        return exponentQ;
    }

    public BigInteger qInv() {
        return crtCoefficient;
    }

    /**
     * The output holds the public components in hexadecimal; the private ones stay out of it.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[ ");
        if (hasExponents()) {
            sb.append(" n = ").append(modulus.toString(16));
            sb.append(" e = ").append(publicExponent.toString(16));
        }
        return sb.append(" ]").toString();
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
     * Replaces every component with zero and marks the key. canReuse returns false afterwards too.
     */
    public void zeroize() throws FIPSException {
        modulus = BigInteger.ZERO;
        publicExponent = BigInteger.ZERO;
        modInvP = BigInteger.ZERO;
        modInvQ = BigInteger.ZERO;
        privateExponent = BigInteger.ZERO;

        primeP = BigInteger.ZERO;
        primeQ = BigInteger.ZERO;
        exponentP = BigInteger.ZERO;
        exponentQ = BigInteger.ZERO;
        crtCoefficient = BigInteger.ZERO;
        zeroized = true;
    }

    /**
     * Wraps the Pkcs1PrivateKey encoding in a PKCS#8 PrivateKeyInfo tagged with the
     * rsaEncryption identifier.
     */
    public byte[] getEncoded() {
        try {
            Pkcs1PrivateKey rsaPrivKey = new Pkcs1PrivateKey(
                    modulus, publicExponent, privateExponent, primeP, primeQ, exponentP, exponentQ, crtCoefficient);
            ASN1ByteEncoder bE = new ASN1ByteEncoder();
            rsaPrivKey.encode(bE);
            byte[] rsaKeyData = bE.toByteArray();

            // "1.2.840.113549.1.1.1" is the rsaEncryption object identifier
            PrivateKeyInfo pkcs8 = new PrivateKeyInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier(
                    "1.2.840.113549.1.1.1")), rsaKeyData);
            ASN1ByteEncoder cE = new ASN1ByteEncoder();
            pkcs8.encode(cE);
            return cE.toByteArray();
        } catch (ASN1EncodingException rE) {
            throw new IllegalStateException(rE.getMessage());
        }
    }

    /**
     * The key is zeroized at finalization if it was not zeroized earlier.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (!isZeroized())
            zeroize();
    }

}
