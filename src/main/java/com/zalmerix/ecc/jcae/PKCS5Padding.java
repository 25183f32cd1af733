package com.zalmerix.ecc.jcae;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PKCS5Padding extends Padding {

    public static final String ALGORITHM_NAME = "PKCS5Padding";

    public PKCS5Padding( int blockSize ) throws NoSuchPaddingException{
        super( ALGORITHM_NAME, blockSize );
        if ( blockSize < 1 || blockSize > 0xFF )
            throw new NoSuchPaddingException( "Invalid block size" );
    }

    /**
     * Adds PKCS#5 padding to <code>data</code>. <code>offset</code>
     * is the start of the current block of data to be padded, and <code>length</code>
     * is the size of the data in this block.
     * @param   data       the data to be padded.
     * @param   offset     an offset in <code>data</code> where the data to be padded begins.
     * @param   length     length of <code>data</code> to be padded.
     * @return  number of bytes added to the <code>data</code>.
     * @exception ShortBufferException if <code>data</code> has no space for adding padding.
     */
    public int pad( byte[] data, int offset, int length ) throws ShortBufferException
    {
        int added = blockSize - (length % blockSize);
        int end = offset + length;
        // if the length is a multiple of the block size,
        // a whole block of padding is added
        if ( ((data.length - end ) >= added) ){
            byte pad = (byte)added;
            for (int i = 0; i < added; i++) {
                data[end+i] = pad;
            }
            return added;
        }
        else throw new ShortBufferException("Output buffer too small");
    }


	/**
	 * Verifies the padding added by <code>pad()</code> at the end of the data
	 * given by <code>offset</code> and <code>length</code>.
	 *
	 * @param   data    contains the padded data.
	 * @param   offset  start of the padded data in <code>data</code>.
	 * @param   length  length of the padded data from <code>offset</code>.
	 * @return  number of padding bytes at the end of <code>data</code>[offset..length+offset].
	 * @exception BadPaddingException if the padding is invalid.
	 * @exception ShortBufferException if the data is shorter than the pad size.
	 */
	public int unpad( byte[] data, int offset, int length ) throws BadPaddingException, ShortBufferException
    {
        if ( length == 0 ) return 0;
        return unpad( data, offset, length, data[ offset+length-1 ] & 0xff );
    }

    private int unpad( byte[] data, int offset, int length, int padding ) throws BadPaddingException, ShortBufferException
    {
        if ( padding < 1 || padding > blockSize )
            throw new BadPaddingException( "Invalid pad size" );
        if ( length < padding ) throw new ShortBufferException( "Output buffer too small" );

        byte pad = (byte)padding;
        for (int i = offset+length-padding; i < offset+length; i++) {
            if ( data[i] != pad )
                throw new BadPaddingException( "Invalid pad data" );
        }

        return padding;
    }

}
