/*
 * Base for block padding schemes that stores the scheme name and block size. Its whole-array pad
 * sizes a buffer with padLength and expand, then calls the subclass's in-place pad.
 */
package com.zalmerix.ecc.jcae;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public abstract class Padding {

    private String scheme;

    /**
     * the cipher block size.
     */
    protected int blockSize;

    protected Padding( String scheme, int blockSize ) {
        this.scheme = scheme;
        this.blockSize = blockSize;
    }

    public static byte[] expand( byte[] data, int length ) {

        // Returns data itself if it already holds length bytes; otherwise returns a zero-filled
        // copy of length bytes, or an all-zero array if data is null.
        if ( data == null || data.length < length ) {

            byte[] newdata = new byte[ length ];
            if ( data != null )
                System.arraycopy( data, 0, newdata, 0, data.length );

            return newdata;
        }
        return data;
    }

    public byte[] pad( byte[] data ) throws IllegalBlockSizeException {

        if ( (data.length % blockSize) == 0 && padLength( data.length ) == 0 ) return data;

		// Block size 8 and 13 bytes give a 16-byte result; 16 bytes give 24.
		byte[] res = expand( data, data.length + padLength( data.length ));

		try {
			pad(res, 0, data.length);
		} catch (ShortBufferException e) {
			throw new Error(e.toString());
		}

		return res;
    }

	public abstract int pad( byte[] data, int offset, int length )
		throws ShortBufferException, IllegalBlockSizeException;

    public int padLength( int length ) {
        // Always 1 to blockSize, a full block when length is a multiple.
        return blockSize - (length % blockSize);
    }

    public String paddingScheme() {
            return scheme;
        }

	public abstract int unpad( byte[] res, int offset, int length ) throws BadPaddingException, ShortBufferException;
}
