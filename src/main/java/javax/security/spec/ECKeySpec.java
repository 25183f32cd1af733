package javax.security.spec;

import java.security.spec.KeySpec;

/**
 * The base of the elliptic curve key specs: the curve parameters.
 */
public abstract class ECKeySpec implements KeySpec
{
    private ECParameterSpec params;

    protected ECKeySpec(ECParameterSpec params)
    {
	this.params = params;
    }

    public ECParameterSpec getParams()
    {
	return params;
    }
}
