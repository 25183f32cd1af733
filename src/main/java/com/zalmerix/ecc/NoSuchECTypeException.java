package com.zalmerix.ecc;

/**
 * Thrown when a field or curve type is not known.
 */
public class NoSuchECTypeException extends Exception
{
    public NoSuchECTypeException(String msg)
    {
	super(msg);
    }
}
