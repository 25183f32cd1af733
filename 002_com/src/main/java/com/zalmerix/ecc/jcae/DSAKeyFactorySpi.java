package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.asn1der.asn1.DEROutputStream;
import com.zalmerix.ecc.asn1der.pkcs.pkcs1.DSSParams;
import com.zalmerix.ecc.asn1der.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.ecc.asn1der.pkix.AlgorithmIdentifier;
import com.zalmerix.ecc.asn1der.pkix.SubjectPublicKeyInfo;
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

/**
 * Accepts only DSA specs and keys; other key types are rejected rather than converted.
 */
public final class DSAKeyFactorySpi
    extends KeyFactorySpi
{
    /**
     * Resolved once at class load; a missing class stops initialisation with NoClassDefFoundError.
     */
    private static final Class dsaPrivateKeySpecClass = classForName("java.security.spec.DSAPrivateKeySpec");
    private static final Class dsaPublicKeySpecClass = classForName("java.security.spec.DSAPublicKeySpec");

    static Class classForName(String cls)
    {
        try
        {
            return Class.forName(cls);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof DSAPrivateKeySpec)
        {
            return new DSAPrivateKeyImpl((DSAPrivateKeySpec)keySpec);
        }
        else
        {
            throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
        }
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof DSAPublicKeySpec)
        {
            return new DSAPublicKeyImpl((DSAPublicKeySpec)keySpec);
        }
        else
        {
            throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
        }
    }

    protected KeySpec engineGetKeySpec(Key key, Class cls)
        throws InvalidKeySpecException
    {
        // Key type and requested spec must match; asking for a private spec from a public key
        // falls through to the exception.
        if (key instanceof DSAPublicKey && dsaPublicKeySpecClass.isAssignableFrom(cls))
        {
            DSAPublicKey dsaKey = (DSAPublicKey)key;
            DSAParams params = dsaKey.getParams();
            return new DSAPublicKeySpec(dsaKey.getY(), params.getP(), params.getQ(), params.getG());
        }
        else if (key instanceof DSAPrivateKey && dsaPrivateKeySpecClass.isAssignableFrom(cls))
        {
            DSAPrivateKey dsaKey = (DSAPrivateKey)key;
            DSAParams params = dsaKey.getParams();
            return new DSAPrivateKeySpec(dsaKey.getX(), params.getP(), params.getQ(), params.getG());
        }

        throw new InvalidKeySpecException("do not support "+key.getClass().getName());
    }

    /**
     * Keys of this provider return unchanged; any other DSA key is copied into a provider key by
     * reading X or Y and P, Q, G.
     */
    protected Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        if (key instanceof DSAPrivateKeyImpl)
        {
            return key;
        }
        else if (key instanceof DSAPublicKeyImpl)
        {
            return key;
        }
        else if (key instanceof DSAPrivateKey)
        {
            return new DSAPrivateKeyImpl((DSAPrivateKey)key);
        }
        else if (key instanceof DSAPublicKey)
        {
            return new DSAPublicKeyImpl((DSAPublicKey)key);
        }
        else
        {
            // A null key throws NullPointerException here instead of InvalidKeyException.
            throw new InvalidKeyException("invalid key"+key.getClass().getName());
        }
    }

    static class DSAPrivateKeyImpl
        implements DSAPrivateKey
    {
        private BigInteger privateValue;
        private DSAParamsImpl paramsImpl;

        private DSAPrivateKeyImpl()
        {
        }

        protected DSAPrivateKeyImpl(DSAPrivateKey key)
        {
            privateValue = key.getX();
            DSAParams params = key.getParams();
            paramsImpl = new DSAParamsImpl(params.getP(), params.getQ(), params.getG());
        }

        protected DSAPrivateKeyImpl(DSAPrivateKeySpec keySpec)
        {
            privateValue = keySpec.getX();
            paramsImpl = new DSAParamsImpl(keySpec.getP(), keySpec.getQ(), keySpec.getG());
        }

        public String getAlgorithm()
        {
            return "DSA";
        }

        /**
         * Output is a PKCS#8 PrivateKeyInfo with the DSA OID, P, Q, G as parameters and X as a DER
         * INTEGER; raw mode, format 10, yields no encoding.
         */
        public byte[] getEncoded()
        {
            if (SystemConfig.getConfig().getFormat() == 10)
                throw new IllegalStateException("Cannot encode in RAW mode.");

            try
            {
                DEROutputStream out = new DEROutputStream();
                new ASN1Integer(privateValue).encode(out);

                byte[] keyValue = out.toByteArray();

                ASN1Sequence p8 = new PrivateKeyInfo(new AlgorithmIdentifier(
                    "1.2.840.10040.4.1",
                    new DSSParams(paramsImpl.getP(), paramsImpl.getQ(), paramsImpl.getG())), keyValue);
                
                DEROutputStream p8out = new DEROutputStream();
                p8.encode(p8out);
                return p8out.toByteArray();
            }
            catch (ASN1EncodingException e)
            {
                throw new IllegalStateException("Could not encode private key");
            }
            catch (ASN1ParsingException e)
            {
                throw new IllegalStateException("Could not encode private key");
            }
        }

        public String getFormat()
        {
            if (SystemConfig.getConfig().getFormat() == 10)
                return "RAW";

            return "PKCS#8";
        }

        public DSAParams getParams()
        {
            return paramsImpl;
        }

        public BigInteger getX()
        {
            return privateValue;
        }

        /**
         * The text includes the private value in hex.
         */
        public String toString()
        {
            StringBuffer buf = new StringBuffer("[ Private key: ");
            buf.append(privateValue.toString(16)).append(" ");
            buf.append("Parameters: ").append(paramsImpl.toString());
            buf.append(" ]");

            return buf.toString();
        }
    }

    static class DSAPublicKeyImpl
        implements DSAPublicKey
    {
        private BigInteger publicValue;
        private DSAParamsImpl paramsImpl;

        private DSAPublicKeyImpl()
        {
        }

        protected DSAPublicKeyImpl(DSAPublicKey key)
        {
            publicValue = key.getY();
            DSAParams params = key.getParams();
            paramsImpl = new DSAParamsImpl(params.getP(), params.getQ(), params.getG());
        }

        protected DSAPublicKeyImpl(DSAPublicKeySpec keySpec)
        {
            publicValue = keySpec.getY();
            paramsImpl = new DSAParamsImpl(keySpec.getP(), keySpec.getQ(), keySpec.getG());
        }

        public String getAlgorithm()
        {
            return "DSA";
        }

        /**
         * Output is a SubjectPublicKeyInfo with the DSA OID and parameters, and Y as a DER INTEGER
         * in the key field.
         */
        public byte[] getEncoded()
        {
            if (SystemConfig.getConfig().getFormat() == 10)
                throw new IllegalStateException("Cannot encode in RAW mode.");

            try
            {
                DEROutputStream out = new DEROutputStream();
                new ASN1Integer(publicValue).encode(out);

                byte[] keyValue = out.toByteArray();
            
                ASN1Sequence p8 = new SubjectPublicKeyInfo(new AlgorithmIdentifier(
                    "1.2.840.10040.4.1",
                    new DSSParams(paramsImpl.getP(), paramsImpl.getQ(), paramsImpl.getG())), keyValue);

                DEROutputStream p8out = new DEROutputStream();
                p8.encode(p8out);
                return p8out.toByteArray();
            }
            catch (ASN1EncodingException e)
            {
                throw new IllegalStateException("Could not encode public key");
            }
            catch (ASN1ParsingException e)
            {
                throw new IllegalStateException("Could not encode public key");
            }
        }

        public String getFormat()
        {
            if (SystemConfig.getConfig().getFormat() == 10)
                return "RAW";

            return "X.509";
        }

        public DSAParams getParams()
        {
            return paramsImpl;
        }

        public BigInteger getY()
        {
            return publicValue;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer("[ Public key: ");
            buf.append(publicValue.toString(16)).append(" ");
            buf.append("Parameters: ").append(paramsImpl.toString());
            buf.append(" ]");

            return buf.toString();
        }
    }

    /**
     * Plain holder of P, Q, G; the values are kept as given, and null is not rejected.
     */
    static class DSAParamsImpl
        implements DSAParams
    {
        private BigInteger  p;
        private BigInteger  q;
        private BigInteger  g;

        private DSAParamsImpl()
        {
        }

        protected DSAParamsImpl(BigInteger p, BigInteger q, BigInteger g)
        {
            this.p = p;
            this.q = q;
            this.g = g;
        }

        public BigInteger getG()
        {
            return g;
        }

        public BigInteger getP()
        {
            return p;
        }

        public BigInteger getQ()
        {
            return q;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer("[ P: ");
            buf.append(p.toString(16)).append(" Q: ");
            buf.append(q.toString(16)).append(" G: ");
            buf.append(g.toString(16)).append(" ");
            buf.append("]");

            return buf.toString();
        }
    }
}
