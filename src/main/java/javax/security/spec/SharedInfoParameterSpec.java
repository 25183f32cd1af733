package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The shared info strings of an EC encryption scheme.
 */
public class SharedInfoParameterSpec implements AlgorithmParameterSpec
{
    private byte[][] sharedInfo;

    public SharedInfoParameterSpec(byte[][] sharedInfo)
    {
	this.sharedInfo = sharedInfo;
    }

    public byte[][] getSharedInfo()
    {
	return sharedInfo;
    }
}
