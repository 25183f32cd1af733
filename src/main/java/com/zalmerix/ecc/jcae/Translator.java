package com.zalmerix.ecc.jcae;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

/**
 * Translates EC keys, key specs and parameters between this provider's classes ("1.3") and the
 * JDK's java.security EC classes ("1.5").
 */
public interface Translator
{
    AlgorithmParameterSpec translateECParams_1_3_to_1_5(Class toType, AlgorithmParameterSpec params);

    AlgorithmParameterSpec translateECParams_1_5_to_1_3(Class toType, AlgorithmParameterSpec params);

    Key translateECKey_1_5_to_1_3(Key key);

    Key translateECKey_1_3_to_1_5(Key key);

    KeySpec translateECKeySpec_1_3_to_1_5(KeySpec spec);

    KeySpec translateECKeySpec_1_5_to_1_3(KeySpec spec);
}
