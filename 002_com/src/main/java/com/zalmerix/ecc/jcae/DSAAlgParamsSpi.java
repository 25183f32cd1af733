package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Type;
import com.zalmerix.ecc.asn1der.pkcs.pkcs1.DSSParams;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Holds DSA domain parameters P, Q, G; until one of the engineInit methods or the three-argument
 * constructor sets them, they are null and encoding or toString fails.
 */
public class DSAAlgParamsSpi
    extends AlgorithmParametersSpi
{    
    private BigInteger p;     // prime
    private BigInteger q;     // prime factor 
    private BigInteger g;     // base

    public DSAAlgParamsSpi()
    {
    }

    public DSAAlgParamsSpi(BigInteger p, BigInteger q, BigInteger g)
    {
        this.p = p;
        this.q = q;
        this.g = g;
    }
    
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
     * Lazily filled on first use by engineGetParameterSpec; unsynchronised, but a racing thread
     * only repeats the same lookup.
     */
    static Class dsaParameterSpecClass;
    
    protected byte[] engineGetEncoded()
        throws IOException
    {
        DSSParams keyParams = new DSSParams(p, q, g);

        return ((ASN1Type)keyParams).encode();
    }
   
    /**
     * The format name is ignored; the DER encoding is always returned.
     */
    protected byte[] engineGetEncoded(String format)
        throws IOException
    {
        return engineGetEncoded();
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
        throws InvalidParameterSpecException
    {
        // Any class that DSAParameterSpec can be assigned to, including AlgorithmParameterSpec
        // itself, is accepted; null is rejected.
        if (paramSpec == null
                || !(dsaParameterSpecClass != null ? dsaParameterSpecClass 
                : (dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec"))).isAssignableFrom(paramSpec))
        {
            throw new InvalidParameterSpecException("Invalid parameter spec");
        }
        
        return new DSAParameterSpec(p, q, g);
    }

    protected void engineInit(AlgorithmParameterSpec pSpec)
        throws InvalidParameterSpecException
    {
        if (pSpec instanceof DSAParameterSpec)
        {
            DSAParameterSpec dsaSpec = (DSAParameterSpec)pSpec;
            
            p = dsaSpec.getP();
            q = dsaSpec.getQ();
            g = dsaSpec.getG();
        }
        else
        {
            throw new InvalidParameterSpecException("Invalid parameter spec");
        }
    }
    
    protected void engineInit(byte[] data)
        throws IOException
    {
        try
        {
            DSSParams keyParams = new DSSParams();
            ((ASN1Type)keyParams).decode(data);
            p = keyParams.getP();
            q = keyParams.getQ();
            g = keyParams.getG();
        }
        catch (ASN1ParsingException e)
        {
            // The parse error detail is dropped; only the exception name is kept as the message.
            throw new IOException("ASN1ParsingException");
        }
    }
    
    /**
     * The format name is ignored; the bytes are always parsed as DER DSS parameters.
     */
    protected void engineInit(byte[] b, String name)
        throws IOException
    {
        engineInit(b);
    }
    
    protected String engineToString()
    {
        return "P: " + p.toString(16) + "\nQ: " + q.toString(16) + "\nG: " + g.toString(16);
    }
}
