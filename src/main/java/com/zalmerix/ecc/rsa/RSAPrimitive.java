package com.zalmerix.ecc.rsa;

import java.math.BigInteger;

/**
 * A raw RSA operation on an integer message representative, keyed by setKey.
 */
public abstract class RSAPrimitive {

	public abstract BigInteger calc(BigInteger rep) throws RSAException;

	public abstract void reset();

	public abstract void setKey(RSAKey key);

	/** bail out if num < 0 or if num >= max, fulfills the desired conditions that 0 <= msgrep(num) < n.
	 * @param num BigInteger
	 * @param max BigInteger
	 * @throws RSAException
	 */
	protected void checkRange(BigInteger num, BigInteger max) throws RSAException {
		// Accepts 0 <= num < max. A value equal to max is rejected.
		if (-1 == num.signum() || -1 != num.compareTo(max))
			throw new RSAException("msg rep. out of range");

	}
}
