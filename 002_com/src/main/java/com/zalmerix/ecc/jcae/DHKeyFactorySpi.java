package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;
import com.zalmerix.ecc.asn1der.asn1.DEROutputStream;
import com.zalmerix.ecc.asn1der.pkcs.pkcs1.DHParams;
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

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public final class DHKeyFactorySpi
    extends KeyFactorySpi
{
    /**
     * The spec classes are resolved by name once at class load; if either is absent the class
     * fails to initialise with NoClassDefFoundError rather than failing later per call.
     */
    private static final Class dhPrivateKeySpecClass = classForName("javax.crypto.spec.DHPrivateKeySpec");
    private static final Class dhPublicKeySpecClass = classForName("javax.crypto.spec.DHPublicKeySpec");

    /**
     * Turns a missing class into an Error so it can be thrown from a static initialiser, where
     * checked exceptions are not allowed.
     */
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

    /**
     * DSA specs are accepted as well as DH specs, so DSA domain parameters can be reused for a DH
     * key; the DSA Q is dropped and only its bit length is kept as L.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof DSAPrivateKeySpec)
        {
            return new DHPrivateKeyImpl((DSAPrivateKeySpec)keySpec);
        }
        else if (keySpec instanceof DHPrivateKeySpec)
        {
            return new DHPrivateKeyImpl((DHPrivateKeySpec)keySpec);
        }
        else
        {
            // A null keySpec reaches this branch and throws NullPointerException from getClass,
            // not InvalidKeySpecException.
            throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
        }
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        if (keySpec instanceof DSAPublicKeySpec)
        {
            return new DHPublicKeyImpl((DSAPublicKeySpec)keySpec);
        }
        else if (keySpec instanceof DHPublicKeySpec)
        {
            return new DHPublicKeyImpl((DHPublicKeySpec)keySpec);
        }
        else
        {
            throw new InvalidKeySpecException("does not support "+keySpec.getClass().getName());
        }
    }

    /**
     * Only DH spec classes are served, but DSA keys are accepted as the source; a DSA key yields a
     * DH spec carrying P and G with Q discarded, so the round trip cannot restore the DSA Q.
     */
    protected KeySpec engineGetKeySpec(Key key, Class cls)
        throws InvalidKeySpecException
    {
        // The public spec is checked first, so a class assignable to both spec types is always
        // answered as a public spec.
        if (dhPublicKeySpecClass.isAssignableFrom(cls))
        {
            if (key instanceof DSAPublicKey)
            {
                DSAPublicKey dsaKey = (DSAPublicKey)key;
                DSAParams params = dsaKey.getParams();
                return new DHPublicKeySpec(dsaKey.getY(), params.getP(), params.getG());
            }
            else if (key instanceof DHPublicKey)
            {
                DHPublicKey dhKey = (DHPublicKey)key;
                DHParameterSpec params = dhKey.getParams();
                return new DHPublicKeySpec(dhKey.getY(), params.getP(), params.getG());
            }
        }
        else if (dhPrivateKeySpecClass.isAssignableFrom(cls))
        {
            if (key instanceof DSAPrivateKey)
            {
                DSAPrivateKey dsaKey = (DSAPrivateKey)key;
                DSAParams params = dsaKey.getParams();
                return new DHPrivateKeySpec(dsaKey.getX(), params.getP(), params.getG());
            }
            else if (key instanceof DHPrivateKey)
            {
                DHPrivateKey dhKey = (DHPrivateKey)key;
                DHParameterSpec params = dhKey.getParams();
                return new DHPrivateKeySpec(dhKey.getX(), params.getP(), params.getG());
            }
        }

        // Reached both for an unsupported spec class and for a key of the wrong kind, such as a
        // private key with a public spec class.
        throw new InvalidKeySpecException("do not support "+key.getClass().getName());
    }

    /**
     * Order matters: this provider's own types return unchanged before the DSA and generic DH
     * checks, and DSA comes before DH so a key implementing both is translated using its DSA Q
     * length.
     */
    protected Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        if (key instanceof DHPrivateKeyImpl)
        {
            return key;
        }
        else if (key instanceof DHPublicKeyImpl)
        {
            return key;
        }
        else if (key instanceof DSAPrivateKey)
        {
            return new DHPrivateKeyImpl((DSAPrivateKey)key);
        }
        else if (key instanceof DSAPublicKey)
        {
            return new DHPublicKeyImpl((DSAPublicKey)key);
        }
        else if (key instanceof DHPrivateKey)
        {
            return new DHPrivateKeyImpl((DHPrivateKey)key);
        }
        else if (key instanceof DHPublicKey)
        {
            return new DHPublicKeyImpl((DHPublicKey)key);
        }
        else
        {
            throw new InvalidKeyException("invalid key"+key.getClass().getName());
        }
    }

    /**
     * DH private key built from either DSA or DH input; L in paramSpec comes from a different
     * source per constructor, and encodings carry whatever L was chosen.
     */
    static class DHPrivateKeyImpl
        implements DHPrivateKey
    {
        private BigInteger privateValue;
        private DHParameterSpec paramSpec;

        private DHPrivateKeyImpl()
        {
        }

        protected DHPrivateKeyImpl(DSAPrivateKey key)
        {
            privateValue = key.getX();
            DSAParams dsaParams = key.getParams();
            // L is the bit length of Q, e.g. a 160-bit Q gives L = 160, matching the size of a DSA
            // private exponent.
            paramSpec = new DHParameterSpec(dsaParams.getP(), dsaParams.getG(), dsaParams.getQ().bitLength());
        }

        protected DHPrivateKeyImpl(DSAPrivateKeySpec keySpec)
        {
            privateValue = keySpec.getX();
            paramSpec = new DHParameterSpec(keySpec.getP(), keySpec.getG(), keySpec.getQ().bitLength());
        }

        protected DHPrivateKeyImpl(DHPrivateKey key)
        {
            privateValue = key.getX();
            DHParameterSpec dhParams = key.getParams();
            paramSpec = new DHParameterSpec(dhParams.getP(), dhParams.getG(), dhParams.getL());
        }

        protected DHPrivateKeyImpl(DHPrivateKeySpec keySpec)
        {
            privateValue = keySpec.getX();
            // Unlike the other constructors, L here is the bit length of X itself, e.g. X = 0x1F
            // gives L = 5; a null X throws NullPointerException.
            paramSpec = new DHParameterSpec(keySpec.getP(), keySpec.getG(), privateValue.bitLength());
        }

        public String getAlgorithm()
        {
            return "DH";
        }

        /**
         * Output is a PKCS#8 PrivateKeyInfo whose key octets hold X as a DER INTEGER, with the DH
         * OID and P, G, L as algorithm parameters.
         */
        public byte[] getEncoded()
        {
            // Format 10 from SystemConfig selects raw mode, in which no encoding is produced;
            // getFormat reports "RAW" under the same test.
            if (SystemConfig.getConfig().getFormat() == 10)
                throw new IllegalStateException("Cannot encode in RAW mode.");

            try
            {
                DEROutputStream out = new DEROutputStream();
                new ASN1Integer(privateValue).encode(out);

                byte[] keyValue = out.toByteArray();

                ASN1Sequence p8 = new PrivateKeyInfo(new AlgorithmIdentifier(
                    "1.2.840.113549.1.3.1", 
                    new DHParams(paramSpec.getP(), 
                        paramSpec.getG(), paramSpec.getL())), keyValue);
                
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

            // The non-raw name given is "X.509" although getEncoded builds a PKCS#8 structure.
            return "X.509";
        }

        public DHParameterSpec getParams()
        {
            return paramSpec;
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
            buf.append("Parameters: ");
            buf.append(" [ P: ").append(paramSpec.getP().toString(16)).append(" ] , ");
            buf.append("[ G: ").append(paramSpec.getG().toString(16)).append(" ] ");
            buf.append("]");

            return buf.toString();
        }
    }

    /**
     * DH public key built from either DSA or DH input, encoded as SubjectPublicKeyInfo with Y as a
     * DER INTEGER.
     */
    static class DHPublicKeyImpl
        implements DHPublicKey
    {
        private BigInteger publicValue;
        private DHParameterSpec paramSpec;

        private DHPublicKeyImpl()
        {
        }

        protected DHPublicKeyImpl(DSAPublicKey key)
        {
            publicValue = key.getY();
            DSAParams dsaParams = key.getParams();
            // L is the bit length of Q, as in the private key counterpart.
            paramSpec = new DHParameterSpec(dsaParams.getP(), dsaParams.getG(), dsaParams.getQ().bitLength());
        }

        protected DHPublicKeyImpl(DSAPublicKeySpec keySpec)
        {
            publicValue = keySpec.getY();
            paramSpec = new DHParameterSpec(keySpec.getP(), keySpec.getG(), keySpec.getQ().bitLength());
        }

        protected DHPublicKeyImpl(DHPublicKey key)
        {
            publicValue = key.getY();
            DHParameterSpec dhParams = key.getParams();
            paramSpec = new DHParameterSpec(dhParams.getP(), dhParams.getG(), dhParams.getL());
        }

        protected DHPublicKeyImpl(DHPublicKeySpec keySpec)
        {
            publicValue = keySpec.getY();
            // No L is given here, so the spec holds L = 0 and that zero is what getEncoded writes
            // into DHParams.
            paramSpec = new DHParameterSpec(keySpec.getP(), keySpec.getG());
        }

        public String getAlgorithm()
        {
            return "DH";
        }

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
                    "1.2.840.113549.1.3.1",
                    new DHParams(paramSpec.getP(),
                        paramSpec.getG(), paramSpec.getL())), keyValue);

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

        public DHParameterSpec getParams()
        {
            return paramSpec;
        }

        public BigInteger getY()
        {
            return publicValue;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer("[ Public key: ");
            buf.append(publicValue.toString(16)).append(" ");
            buf.append("Parameters: ");
            buf.append(" [ P: ").append(paramSpec.getP().toString(16)).append(" ] , ");
            buf.append("[ G: ").append(paramSpec.getG().toString(16)).append(" ] ");
            buf.append("]");

            return buf.toString();
        }
    }
}
