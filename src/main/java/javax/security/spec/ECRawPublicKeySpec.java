package javax.security.spec;

import java.security.spec.KeySpec;

/**
 * An elliptic curve public key as an encoded point (compressed, uncompressed or hybrid) with
 * the curve parameters.
 */
public class ECRawPublicKeySpec implements KeySpec
{
    private byte[] pt;
    private ECParameterSpec params;

    public ECRawPublicKeySpec(byte[] encodedPoint, ECParameterSpec params)
    {
	this.pt = encodedPoint.clone();
	this.params = params;
    }

    public byte[] getPt()
    {
	return pt.clone();
    }

    public ECParameterSpec getParams()
    {
	return params;
    }
}
