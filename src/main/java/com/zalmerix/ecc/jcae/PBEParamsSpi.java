/*
 * Holds a PBE salt and iteration count and converts them among a PBEParameterSpec, a DER encoding
 * built and parsed by PBEParameter, and a readable string. Values come in through the copying
 * constructor or either engineInit form. They go out through engineGetParameterSpec,
 * engineGetEncoded or engineToString. The no-argument constructor leaves the salt null until an
 * init method runs.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.pkcs.pkcs5.PBEParameter;
import com.zalmerix.ecc.util.Conversion;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

public class PBEParamsSpi extends AlgorithmParametersSpi {

    private byte[] salt;
    private int iterationCount;

    public PBEParamsSpi( byte[] salt, int iterationCount ) {
        // The caller's salt array is cloned, so later changes to it do not alter these parameters.
        this.salt  = salt.clone();
        this.iterationCount = iterationCount;
    }
    public PBEParamsSpi(  ) {}

    // AlgorithmParametersSpi implementation
    protected byte[] engineGetEncoded(  ) throws IOException {
        return new PBEParameter( salt, iterationCount ).encode();
    }
    protected byte[] engineGetEncoded( String format )
        throws IOException
    {
        // The format name is ignored, so every format yields the same DER encoding.
        return engineGetEncoded();
    }
    protected AlgorithmParameterSpec engineGetParameterSpec( Class s )
        throws InvalidParameterSpecException
    {
        // A null class, PBEParameterSpec or any subclass of it gets a new PBEParameterSpec of the
        // stored values; any other class is rejected.
        if (s == null ||
	    PBEParameterSpec.class.isAssignableFrom(s))
            return new PBEParameterSpec( salt, iterationCount );
        
        throw new InvalidParameterSpecException( "Invalid parameter spec class" );
        
    }
    protected void engineInit( AlgorithmParameterSpec ps )
        throws InvalidParameterSpecException
    {
        if ( !(ps instanceof PBEParameterSpec) )
            throw new InvalidParameterSpecException(
                                     "Invalid parameter spec" );
        PBEParameterSpec pspec = (PBEParameterSpec)ps;
        this.salt = pspec.getSalt();
        this.iterationCount = pspec.getIterationCount();
    }
    protected void engineInit( byte[] encoding )
        throws IOException
    {
        try {
            PBEParameter pbep = new PBEParameter();
            // A parse failure becomes an IOException, the only checked exception this contract
            // allows, with just a fixed message.
            pbep.decode( encoding );
            this.salt = pbep.getSalt();
            this.iterationCount = pbep.getIterationCount();
        } catch( ASN1ParsingException asn1pe ) {
            throw new IOException( "ASN1ParsingException" );
        }
    }
    protected void engineInit( byte[] encoding, String format )
        throws IOException
    {
        // The format is ignored and the bytes are always parsed as DER.
        engineInit( encoding );
    }
    protected String engineToString(  ) {
        // Shows the salt in hex through Conversion, with the count on a second line.
        return "salt: " + Conversion.OS2Hex(this.salt,2)
            + "\niterationCount: " + this.iterationCount;
    }
}
