package javax.security.spec;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This class is the base class of all parameter spec classes for a particular 
 * named curve.
 *
 */
public class CurveOIDParameterSpec implements Zeroizeable, AlgorithmParameterSpec
{
    private String oid;
    protected boolean zeroized = false;

    /**
     * Constructor.
     * 
     * @param oidString the OID for the represented named curve.
     */
    public CurveOIDParameterSpec(String oidString)
    {
        this.oid = oidString;
    }

    /**
     * Returns the OID string for the named curve.
     * 
     * @return String The OID for the spec.
     */
    public String getOID()
    {
        return this.oid;
    }

    /**
     * Returns the OID string for the named curve as the String representation of the object.
     * 
     * @return String the OID for the spec.
     */
    public String toString()
    {
        return this.oid;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isZeroized()
    {
        return this.zeroized;
    }

    /**
     * Specs may not be reused.
     * 
     * @return boolean Always false.
     */
    public boolean canReuse()
    {
        // Returning false signals that a zeroized spec must be rebuilt rather than reused.
        return false;
    }

    /**
     * Overwrites the OID string with "0.0.0.0" and flags the spec as zeroized.
     *  
     * @throws FIPSException Wraps any zeroization exceptions during the zeroize.
     */
    public void zeroize() throws FIPSException
    {   
        // The OID is replaced rather than cleared to null, so getOID and toString still return a
        // non-null string after zeroization.
        this.oid = "0.0.0.0";
        this.zeroized = true;
    }

    /**
     * Call through zeroize(), if necessary, and super.finalize.
     * 
     * @throws Throwable Propagates exceptions up the chain.
     */
    protected void finalize() throws Throwable 
    {
        super.finalize();
        
        // Zeroization on collection only runs when it has not already happened, avoiding a second
        // wipe of fields that are already cleared.
        if (!isZeroized())
        {
                zeroize();
        }
    }

    public boolean testZeroizationState()
    {
        return zeroized;
    }
}
