/*
 * Holds RC2 CBC parameters, an IV and an effective key-bit count, behind the JCA
 * AlgorithmParameters engine. The values are set from an RC2ParameterSpec, from an IvParameterSpec
 * with a default of 128 bits, or from encoded bytes decoded by RC2CBCParameter. They are returned
 * as either spec type or re-encoded through the same class. setIv substitutes a new eight-byte
 * array when given a null IV. zeroize wipes the IV and the bit count, and finalize runs it if the
 * owner never did.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * This class provides the algorithm parameters implementation for
 * javax.crypto.spec.RC2ParameterSpec.
 * <p>
 */
public class RC2ParamsSpi
    extends AlgorithmParametersSpi
    implements Zeroizeable
{
    private byte[] iv;
    private int effectiveKeyBits;
    
    private boolean zeroized = false;
    
    public RC2ParamsSpi()
    {
        
    }
    
    /**
     * A null iv is replaced through setIv by a new eight-byte array.
     */
    public RC2ParamsSpi(int effectiveKeyBits, byte[] iv)
    {
        this.effectiveKeyBits = effectiveKeyBits;
        setIv(iv);
    }
    
    /**
     * Eight bytes matches RC2's 64-bit block size, the IV length that CBC mode uses.
     */
    private final void setIv(byte[] iv)
    {
        if (iv != null)
        {
            this.iv = ArrayCopy.copyBytes(iv);
        }
        else
        {
            this.iv = new byte[8];
        }
    }
    
    // spec javadoc inherited
    protected void engineInit(AlgorithmParameterSpec paramSpec)
        throws InvalidParameterSpecException
    {
        if (paramSpec instanceof RC2ParameterSpec)
        {
            RC2ParameterSpec aparam = (RC2ParameterSpec) paramSpec;
            // RC2ParameterSpec.getIV returns null when the spec was built without an IV, and in
            // that case setIv's eight-byte default applies.
            setIv(aparam.getIV());
            effectiveKeyBits = aparam.getEffectiveKeyBits();
            
        }
        else if (paramSpec instanceof IvParameterSpec)
        {
            setIv(((IvParameterSpec) paramSpec).getIV());
            // An IvParameterSpec carries no bit count, so 128 is assumed.
            effectiveKeyBits = 128;
        }
        else
        {
            throw new InvalidParameterSpecException(
                "Invalid parameter spec");
        }
    }
    
    // javadoc inherited
    protected void engineInit(byte[] params)
        throws java.io.IOException
    {
        try
        {
            // RC2CBCParameter decodes the structure and exposes the IV and a bit size; a parse
            // failure is rethrown as IOException, the only checked type this engine method
            // declares.
            RC2CBCParameter param = new RC2CBCParameter();
            param.decode(params);
            setIv(param.getIV());
            effectiveKeyBits = param.getSize();
        }
        catch (ASN1ParsingException e)
        {
            throw new IOException("ASN1ParsingException");
        }
    }
    
    // javadoc inherited
    protected void engineInit(byte[] params, String format)
        throws java.io.IOException
    {
        // The format argument is ignored; every format is decoded the same way.
        engineInit(params);
    }
    
    // javadoc inherited
    protected AlgorithmParameterSpec engineGetParameterSpec(
        Class paramSpec)
        throws InvalidParameterSpecException
    {
        // A null class, or RC2ParameterSpec or a subtype, yields the full RC2 spec.
        if (paramSpec == null ||
            RC2ParameterSpec.class.isAssignableFrom(paramSpec))
        {
            return new
                RC2ParameterSpec(effectiveKeyBits, iv);
        }
        else if (paramSpec == null ||
                 IvParameterSpec.class.isAssignableFrom(paramSpec))
        {
            // An IvParameterSpec request gets only the IV, without the effective bit count.
            return new IvParameterSpec(iv);
        }
        else
        {
            throw new InvalidParameterSpecException(
                "Invalid parameter spec class");
        }
    }
    
    // javadoc inherited
    protected byte[] engineGetEncoded()
        throws java.io.IOException
    {
        // Encodes the current bit count and IV through the same RC2CBCParameter class that
        // engineInit(byte[]) decodes with.
        return new RC2CBCParameter(effectiveKeyBits, iv).encode();
    }
    
    // javadoc inherited
    protected byte[] engineGetEncoded(String format)
        throws java.io.IOException
    {
        // The format argument is ignored, as in engineInit.
        return engineGetEncoded();
    }
    
    /**
     * Returns a formatted string describing the iv and the effective key bits.
     * <p>
     *
     * @return A formatted string describing the parameters.
     */
    protected String engineToString()
    {
        // print out as hex string
        StringBuffer buffer =
            new StringBuffer("iv: ");
        // The IV is written as hex, followed by the bit count on its own line.
        buffer.append(Conversion.OS2Hex(iv, 2));
        buffer.append("\neffectiveKeyBits: ");
        buffer.append(effectiveKeyBits);
        
        return buffer.toString();
    }
    
    /**
     * Test if this object has been zeroized.
     * <p>
     *
     * @return <code>true</code> if the object has been successfully zeroized,
     *         <code>false</code> if not.
     */
    public boolean isZeroized()
    {
        return zeroized;
    }
    
    /**
     * Test if the fields managed by this object have been
     * successfully zeroized.
     * <p>
     *
     * @return <code>true</code> if the object has been successfully zeroized,
     *         <code>false</code> if not.
     */
    public boolean testZeroizationState()
    {
        // Reports the same flag as isZeroized instead of inspecting iv and effectiveKeyBits.
        return zeroized;
    }
    
    /**
     * Test if this object can be reused after a successful zeroize()
     * operation.
     * <p>
     *
     * @return <code>true</code> if this object can be reused,
     *         <code>false</code> if not.
     */
    public boolean canReuse()
    {
        // Always false, so callers must treat a zeroized instance as spent.
        return false;
    }
    
    /**
     * Zeroize all of the fields managed in this object by setting all
     * values to 0.
     * <p>
     *
     * @exception FIPSException Thrown when a problem occurs while
     *                          zeroizing the object.
     */
    public void zeroize()
        throws FIPSException
    {
        // The IV array is overwritten in place but kept, so engineToString still works after
        // zeroizing and shows zero bytes; an instance never initialized has no IV to wipe.
        if (iv != null)
            Arrays.fill(iv, (byte) 0);
        effectiveKeyBits = 0;
        zeroized = true;
    }
    
    /**
     * Finalize the object to make sure it is zeroized during object
     * destruction.
     * <P>
     *
     * @exception Throwable Thrown during finalization.
     */
    protected void finalize()
        throws Throwable
    {
        super.finalize();
        // zeroize itself has no early return, so this check keeps finalize from wiping twice.
        if (!isZeroized())
        {
            zeroize();
        }
    }
    
    /**
     * Returns a formatted string describing the parameters.
     * <p>
     *
     * @return A formatted string describing the parameters.
     */
    public String toString()
    {
        return engineToString();
    }
}
