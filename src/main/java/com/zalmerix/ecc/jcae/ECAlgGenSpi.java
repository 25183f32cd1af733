package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.system.SystemConfig;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.CurveOIDParameterSpec;

/**
 * Generates EC parameters by picking a named curve: the binary curve of at least the given
 * size, the curve of a given spec or OID, else the curve of the SystemConfig. The result is an
 * AlgorithmParameters "ECDSA" of this provider.
 */
public final class ECAlgGenSpi extends AlgorithmParameterGeneratorSpi
{
    private ECParams params = null;

    protected void engineInit(int size, SecureRandom random)
    {
	ECParams p = CurveList.bySize(size, CurveList.F2M);
	if (p == null)
	    throw new InvalidParameterException("no curve of " + size + " bits");
	params = p;
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
	throws InvalidAlgorithmParameterException
    {
	try {
	    if (genParamSpec instanceof javax.security.interfaces.ECParams)
		params = (ECParams)CurveList.convertParams(genParamSpec, false);
	    else if (genParamSpec instanceof CurveOIDParameterSpec)
		params = CurveList.byOID(((CurveOIDParameterSpec)genParamSpec).getOID());
	    else if (genParamSpec instanceof ECParams)
		params = (ECParams)genParamSpec;
	    else
		throw new InvalidAlgorithmParameterException("curve specification class unknown.");
	} catch (IllegalArgumentException e) {
	    throw new InvalidAlgorithmParameterException(e.getMessage());
	}
    }

    protected AlgorithmParameters engineGenerateParameters()
    {
	if (params == null)
	    params = CurveList.byName(SystemConfig.getConfig().getCurve());
	try {
	    AlgorithmParameters ap = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
	    ap.init(params);
	    return ap;
	} catch (Exception e) {
	    throw new ProviderException(e.getMessage());
	}
    }
}
