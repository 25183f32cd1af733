/*
 * Holds the ECIES shared info strings and a backwards compatibility flag, and can overwrite the
 * shared info with zeros. The arrays are stored and returned as given, without copying, so zeroize
 * also clears the caller's arrays.
 */
package com.zalmerix.ecc.spec;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;

/**
 * The parameters of ECIES: the shared info strings and the backwards compatibility flag.
 */
public class ECIESParameterSpec implements AlgorithmParameterSpec, Zeroizeable
{
    private byte[][] sharedInfo;
    private boolean backwardsCompatibility;
    private boolean zeroized = false;

    public ECIESParameterSpec(byte[][] sharedInfo, boolean backwardsCompatibility)
    {
	this.sharedInfo = sharedInfo;
	this.backwardsCompatibility = backwardsCompatibility;
    }

    public byte[][] getSharedInfo()
    {
	return sharedInfo;
    }

    public boolean getBackwardsCompatibility()
    {
	return backwardsCompatibility;
    }

    /** Overwrites the shared info with zeros. */
    public void zeroize() throws FIPSException
    {
	// A null outer array and null entries are skipped, so zeroize never throws on missing shared
	// info.
	if (sharedInfo != null)
	    for (int i = 0; i < sharedInfo.length; i++)
		if (sharedInfo[i] != null)
		    Arrays.fill(sharedInfo[i], (byte)0);
	// The flag is set even when nothing was cleared.
	zeroized = true;
    }

    public boolean isZeroized() { return zeroized; }

    public boolean testZeroizationState() { return zeroized; }

    public boolean canReuse() { return false; }
}
