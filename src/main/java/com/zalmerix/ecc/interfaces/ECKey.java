package com.zalmerix.ecc.interfaces;

import java.security.Key;

/**
 * An elliptic curve key.
 */
public interface ECKey extends Key
{
    ECParams getECParams();
}
