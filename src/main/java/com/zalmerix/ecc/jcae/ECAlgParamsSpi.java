package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.system.SystemConfig;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.security.spec.CurveOIDParameterSpec;
import javax.security.spec.ECParameterSpec;

/**
 * Algorithm parameters for elliptic curves.
 */
public final class ECAlgParamsSpi extends AlgorithmParametersSpi 
{
    /**
     * Stays null until engineInit runs, and the encoding and toString methods dereference it.
     */
    private ECParams params = null;
    /**
     * Caches the last encoding; it is valid only for the format named in encodedForm.
     */
    private byte[] encoded = null;
    private String encodedForm = null;
    private int ptCompression;
    private String curve;

    // encoding is unavailable when the configured format is raw
    private boolean isRawFormat =
        SystemConfig.getConfig().getFormat() == SystemConfig.RAW;


    /**
     * Spec classes that engineGetParameterSpec builds from the parameters.
     */
    static private Class ecParameterSpecClass =
        ECParameterSpec.class;
    static private Class curveOIDParameterSpecClass = 
        CurveOIDParameterSpec.class;

    /**
     * Point compression and the curve name are taken from the global configuration when the object
     * is built, so later configuration changes do not affect this instance.
     */
    public ECAlgParamsSpi()
    {
        SystemConfig cnfg = SystemConfig.getConfig();
        ptCompression = cnfg.getPtCompression();
        curve = cnfg.getCurve();
    }


//methods required methods for AlgorithmParametersSpi
    /** method returns a byte array of the parameters in their default 
        encoding that is namedCurve.
     *@return the encoded form
     *@exception IOException if an error occurs during the generation of the encoding
     **/
    protected byte[] engineGetEncoded()
        throws IOException
    {
        return engineGetEncoded(null);
    }

    /**
     *method returns the the encoded form of these parameters
     *@param format format to use for encoding , either namedCurve, ImplicitlyCA or 
        or ECParameters 
     *@return the encoded form
     *@exception IOException if an error occurs during the generation of the encoding
     **/
    protected byte[] engineGetEncoded(String format)
        throws IOException
    {
        // Encoding is refused outright when the configured format is raw.
        if(isRawFormat)
        {
            throw new IllegalStateException("method non-functional in raw format");
        }
        if (format == null)
            format = "namedCurve";
        
        // The codec is rebuilt only when nothing is cached or a different format is requested, so
        // repeated calls for the same format reuse the cached bytes.
        if (encoded == null || !format.equals(encodedForm))
        {
            try
            {
                CryptoCodec asnCodec =
                    CryptoCodec.getInstance("ECParams", SystemConfig.ASN1);
            
                if (format.equals("ImplicitlyCA"))
                    asnCodec.init(1, null);
                else if (format.equals("namedCurve"))
                {
                    String oid = params.getOID();
                    
                    // A curve without an OID cannot be written as a named curve, and this is
                    // reported as an IOException.
                    if (oid == null)
                        throw new IOException("curve does not have an OID to encode");

                    asnCodec.init(1,
                              new Object[]
                              { oid });
                }
                else if (format.equals("ECParameters"))
                {
                    Object[] oarrayArgs;

                    if (params instanceof FpParams)
                    {
                        // For prime fields the argument array has eight slots: slot 0 holds field
                        // type 1 and slot 7 holds the prime.
                        oarrayArgs = new Object[8];
                        oarrayArgs[0] = new Integer(1);
                        oarrayArgs[7] = ((FpParams)params).getPrime();
                    }
                    else
                    {
                        int[] basis;
                        int   basisType;
                        
                        basisType = ((F2mParams)params).basisType();
                        basis = ((F2mParams)params).getBasis();
                        
                        // For binary fields the array length depends on the basis type: 9 slots
                        // for type 0, 10 for type 1 with one basis value, and 12 for other types
                        // with three basis values.
                        if (basisType == 0)
                        {
                            oarrayArgs = new Object[9];
                            oarrayArgs[8] = new Integer(1);
                        }
                        else if (basisType == 1)
                        {
                            oarrayArgs = new Object[10];
                            oarrayArgs[8] = new Integer(2);
                            oarrayArgs[9] = new Integer(basis[0]);
                        }
                        else
                        {
                            oarrayArgs = new Object[12];
                            oarrayArgs[8] = new Integer(3);
                            oarrayArgs[9] = new Integer(basis[0]);
                            oarrayArgs[10] = new Integer(basis[1]);
                            oarrayArgs[11] = new Integer(basis[2]);
                        }
                        
                        // For binary fields slot 0 holds field type 2 and slot 7 holds the field
                        // size.
                        oarrayArgs[0] = new Integer(2);
                        oarrayArgs[7] = new Integer(params.getSize());
                    }

                    oarrayArgs[1] = params.getA();
                    oarrayArgs[2] = params.getB();
                    oarrayArgs[3] = params.getSeed();
                    // The base point is encoded using the point-compression setting that was
                    // captured in the constructor.
                    oarrayArgs[4] = params.getPoint().getEncoded(ptCompression);
                    oarrayArgs[5] = params.getPointOrder();
                    oarrayArgs[6] = new Integer(params.getCofactor());
                
                    asnCodec.init(1, oarrayArgs);
                }
                else
                    throw new IOException("format unrecognized");

                // The encoding and its format name are stored only after the codec succeeds, so a
                // failure leaves the previous cache untouched.
                encoded = ((byte[])asnCodec.codecToObject(null, true)[1]);
                encodedForm = format;
            }
             catch (RuntimeException exception)
            {
                // Codec argument and state errors are converted to IOException, as the method
                // contract requires; any other runtime exception is rethrown unchanged.
                if(exception instanceof IllegalArgumentException
                    || exception instanceof IllegalStateException)
                {
                    throw new IOException(exception.getMessage());
                }

                throw exception;
            }
            
        }

        // The caller gets a copy, so the cached encoding cannot be modified from outside.
        byte[] tbyarray = new byte[encoded.length];

        System.arraycopy(encoded, 0, tbyarray, 0, tbyarray.length);

        return tbyarray;
    }
    /** method that retrieves the parameters in the specified specification
     *@param specClass specification class for which parameters are required
     *@return parameters in the specified class
     *@exception InvalidParameterSpecException thrown if the parameters cannot be 
     *converted to the specified class
     **/
    protected AlgorithmParameterSpec engineGetParameterSpec(
        Class specClass)
        throws InvalidParameterSpecException
    {
        AlgorithmParameterSpec paramsSpec = null;
        
        // An ECParameterSpec is built from the internal params; a CurveOIDParameterSpec wraps the
        // OID; any other class gets the internal object itself.
        if(ecParameterSpecClass.isAssignableFrom(specClass))
        {
            paramsSpec = CurveList.convertParams(params, true);
        }
        else if(curveOIDParameterSpecClass.isAssignableFrom(specClass))
        {
            paramsSpec = new CurveOIDParameterSpec(params.getOID());
        }
        else
        {
            paramsSpec = params;
        }
        
        // Every result is checked against the requested class, so a mismatch throws instead of
        // returning an object of the wrong type.
        if(specClass.isInstance(paramsSpec))
        {
            return paramsSpec;
        }
        else
        {
            throw new InvalidParameterSpecException(
                "specification class: " 
                + specClass.getName() 
                + " incompatible with our parameter class"
            );
        }
    }

    /**
     *method initializes parameters to the specified parameter specification
     *@param paramSpec specification to initialize to
     *@exception InvalidParameterSpecException thrown if paramSpec in not suitable for
     *initialization
     **/
    protected void engineInit(
        AlgorithmParameterSpec paramSpec)
        throws InvalidParameterSpecException
    {
        //check if by any chance its javax.security.spec.ECParameterSpec or CurveOIDParameterSpec

        if(paramSpec instanceof javax.security.interfaces.ECParams)
        {
            // Converts an external ECParams spec into the internal curve representation.
            params = (ECParams)CurveList.convertParams(
                    (javax.security.interfaces.ECParams)paramSpec, false
            );
        }
        else if(paramSpec instanceof CurveOIDParameterSpec)
        {
            params = CurveList.byOID(((CurveOIDParameterSpec)paramSpec).getOID());
        }
        else if(paramSpec instanceof ECParams)
        {
            params = (ECParams)paramSpec;
        }
        else
        {
            //failed indicate a problem;
            throw new InvalidParameterSpecException("curve specification class unknown.");
        }
    }

    /**
     *method initializes parameters to the specified encoded form
     *@param params encoded form to decode
     *@exception IOException thrown when decoding is unsuccessful
     **/
    protected void engineInit(
        byte[] params)
        throws IOException
    {
        engineInit(params, null);
    }

    /**
     *method initializes parameters to the specified encoded form
     *@param params encoded form to decode
     *@param format format to use for decoding, not used
     *@exception IOException thrown when decoding is unsuccessful
     **/
    protected void engineInit(
        byte[] params,
        String format)
        throws IOException
    {
        if(isRawFormat)
        {
            throw new IllegalStateException("method non-functional in raw format");
        }
        if (params == null) 
            throw new IOException("params is null!");
        
        try
        {
            CryptoCodec asnCodec =
                CryptoCodec.getInstance("ECParams", SystemConfig.ASN1);

            asnCodec.init(2, null);

            String paramType =
              asnCodec.codecToObject(params, 0, params.length, true)[1].toString();
          
            // A decoded implicitlyCA value is looked up by name; any other value apart from
            // ECParameters is treated as an OID.
            if (paramType.equals("ImplicitlyCA"))
              this.params = CurveList.byName(paramType);
            else if (paramType.equals("ECParameters"))
                throw new IOException("No support for encoding of full params");
            else
                this.params = CurveList.byOID(paramType);
        }
        catch (RuntimeException exception)
        {
            if(exception instanceof IllegalArgumentException
                || exception instanceof IllegalStateException)
            {
                throw new IOException(exception.getMessage());
            }

            throw exception;
        }
    }

    /**
     *method used to obtain String representation of parameters
     *@return String representing parameters
     **/
    protected String engineToString() 
    {
        return params.toString();
    }

}
