/*
 * Supplies a random generator provider that passes the name SHA1Random to RNGSpi.
 */
package com.zalmerix.ecc.jcae;

public final class SHA1RNGSpi extends RNGSpi {
	private static final long serialVersionUID=7712110228231269021L;

	// -------------------------------------------------------
	public SHA1RNGSpi() {
	    super("SHA1Random");
	}//end constructor

}//end SHA1RNGSpi
