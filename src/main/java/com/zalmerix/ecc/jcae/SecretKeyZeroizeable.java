/*
 * Holds secret key bytes in a private array that can be wiped, while still presenting the key as a
 * SecretKeySpec. The parent receives a one-byte array rather than the key, so the methods that
 * expose or compare key material are overridden to use keyBytes. zeroize overwrites that array and
 * sets the flag reported by isZeroized and testZeroizationState, and finalize does the same for
 * keys never wiped explicitly.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.util.ArrayCopy;

import java.io.Serializable;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

final class SecretKeyZeroizeable
	extends SecretKeySpec implements Zeroizeable, Serializable {

	// ===============================================
	private static final long serialVersionUID = 119971528428637062L;

	// ===============================================
	private byte[] keyBytes;
	private boolean zeroized=false;

	// ===============================================
	public SecretKeyZeroizeable(byte[] keyBytes, String algorithm) {
		// The parent constructor must run first, so the argument checks follow it.
		super(new byte[]{0}, algorithm);
		if(keyBytes==null || algorithm==null) {
			throw new IllegalArgumentException("bad arguments");
		}

		this.keyBytes = ArrayCopy.copyBytes(keyBytes);
	}//end constructor

	// ===============================================
	public SecretKeyZeroizeable(byte[] key, int offset, int len, String algorithm) {
		super(new byte[]{0}, algorithm);
		if(algorithm==null || 
				key==null ||
				offset<0 ||
				len<0 ||
				offset+len>key.length) {
			throw new IllegalArgumentException("bad arguments");
		}
			
		keyBytes = new byte[len];
		// Copies only the requested slice; for example, offset 4 and len 16 on a 20-byte array
		// pass, while len 17 fails the bounds check.
		System.arraycopy(key, offset, keyBytes, 0, len);
	}//end constructor

	// ===============================================
    public byte[] getEncoded() {
		return ArrayCopy.copyBytes(keyBytes);
    }//end getEncoded

	// ===============================================
	public boolean equals(Object other) {
		// Compares algorithm names ignoring case and the other key's encoded bytes with keyBytes,
		// so any Key implementation can compare equal.
		if(other instanceof Key) {
			Key otherKey = (Key)other;
			byte[] otherBytes = otherKey.getEncoded();
			return getAlgorithm().equalsIgnoreCase(otherKey.getAlgorithm()) &&
				Arrays.equals(otherBytes, keyBytes);
		} else {
			return false;
		}
	}//end equals

	// ===============================================
	public boolean isZeroized() {
		return zeroized;
	}//end isZeroized

	// ===============================================
	public boolean testZeroizationState() {
		return zeroized;
	}//end testZeroizationState

	// ===============================================
	public boolean canReuse() {
		return false;
	}//end canReuse


	// ===============================================
	public void zeroize() throws FIPSException {
		// Wipes the array in place; its length and the algorithm name remain.
		Arrays.fill(keyBytes, (byte)0);
		zeroized = true;
	}//end zeroize

	// ===============================================
	protected void finalize() throws Throwable {
		super.finalize();
		// Skips a second wipe for keys already zeroized.
		if(!isZeroized()) {
			zeroize();
		}
	}//end finalize

	// ===============================================
	public String toString() {
		// The key bytes are secret and stay out of the text.
		return "[ " + getAlgorithm() + " secret key ]";
	}//end toString

	// -------------------------------------------------------
}//end SecretKeyZeroizeable
