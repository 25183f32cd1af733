/*
 * Implements Translator by returning each argument unchanged, so callers can run keys, specs and
 * parameters through a translator whether or not any conversion is needed.
 */
package com.zalmerix.ecc.jcae;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

/**
 * The translator used without the JDK 1.5 EC classes: every value is returned unchanged.
 */
public class IdentityTranslator implements Translator
{
    public AlgorithmParameterSpec translateECParams_1_3_to_1_5(Class toType, AlgorithmParameterSpec params)
    {
	// The target class toType is ignored.
	return params;
    }

    public AlgorithmParameterSpec translateECParams_1_5_to_1_3(Class toType, AlgorithmParameterSpec params)
    {
	return params;
    }

    public Key translateECKey_1_5_to_1_3(Key key) { return key; }

    public Key translateECKey_1_3_to_1_5(Key key) { return key; }

    public KeySpec translateECKeySpec_1_3_to_1_5(KeySpec spec) { return spec; }

    public KeySpec translateECKeySpec_1_5_to_1_3(KeySpec spec) { return spec; }
}
