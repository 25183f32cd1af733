package com.zalmerix.ecc.scheme;

import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
* XCBC-MAC-96: a CBC MAC over a block cipher using three subkeys derived from the base key.
* The output is the first macLength bytes (12 by default) of the final chaining value.
* Any number of calls to <B>transform</B> can feed data; output is produced only on the final call.
*/ 
public class XCBC_MAC96 extends CryptoTransform
{
	private Cipher cipher;
	private Key key;
	private final byte[] ones = new byte[] { 1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1 };
	private final byte[] twos = new byte[] { 2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2 };
	private final byte[] threes = new byte[] { 3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3 };
	private SecretKey secretKey;
	private byte[] subKey1,subKey2,subKey3,chain = new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
	private int blockSize = blockLength();
	private int bufferLength;
	private byte[] buffer = new byte[blockSize], work = new byte[blockSize];
	private int macLength = 12;

	public XCBC_MAC96()
	{
		super("XCBC_MAC96");
	}

	public XCBC_MAC96(String name, int macLength)
	{
		super(name);
		this.macLength = macLength;
	}

	/**
	* Clears the chaining value and the input buffer.
	*/
	public void reset ()
	{
		bufferLength = 0;
		Arrays.fill(chain,(byte)0);
		Arrays.fill(buffer,(byte)0);
	}

	/**
	* Initializes this scheme and derives the subkeys.
	*
	*   @param mode must be 5.
	*   @param obj holds [block cipher, base key, algorithm name for the derived key].
	*/
	public void init (int mode, Object obj[], Random r) throws IllegalArgumentException
	{
		// Only mode 5 is accepted; any other value is rejected before any state changes.
		if (mode != 5) // XCBC mode identifier
			throw new IllegalArgumentException("wrong mode");
		// reset runs first so a re-initialized instance never carries chaining state from an
		// earlier message.
		try { reset();
			super.init(mode,obj,r);
			cipher = (Cipher )obj[0];
			key = (Key )obj[1];
			String algorithm = (String )obj[2];
			cipher.init(Cipher.ENCRYPT_MODE,key);
			// The encryption of sixteen 1 bytes under the base key becomes the key for every
			// chaining step in processBlock, so the base key itself never encrypts message data.
			subKey1 = cipher.doFinal(ones);
			secretKey = new SecretKeySpec(subKey1,algorithm);
			cipher.init(Cipher.ENCRYPT_MODE,key);
			// subKey2 is mixed into the final block only when that block is exactly full, with no
			// padding.
			subKey2 = cipher.doFinal(twos);
			cipher.init(Cipher.ENCRYPT_MODE,key);
			// subKey3 is mixed into the final block only when it was padded with 0x80 and zeros.
			subKey3 = cipher.doFinal(threes);
		} catch (Exception e) { throw new IllegalArgumentException(e.getMessage()); }
	}

	/**
	* The block length of the underlying cipher, 16 bytes.
	*/
	protected int blockLength ()
	{
		return 16;
	}

	/**
	* Called only at last block, this method writes the first macLength bytes of the chain into the output MAC.
	*/
	private void writeMac (byte[] out, int offset)
	{
		System.arraycopy(chain,0,out,offset,macLength);
	}

	/**
	* Feeds data into the MAC; on the final call the MAC is written to <b>out</b>.
	*   @param in data to add; may be null on the final call.
	*   @throws IllegalArgumentException if processing fails.
	*   @return macLength on the final call, otherwise 0.
	*/
	public int transform (byte[] in, int offset, int inLen, byte[] out, int outOffset, boolean finalBlock)
		throws IllegalArgumentException, IllegalStateException
	{
		if (in != null && !finalBlock)
		{
			try
			{ int maxCapacity = blockSize-bufferLength;
				if (maxCapacity >= inLen)
				{ System.arraycopy(in,offset,buffer,bufferLength,inLen);
					bufferLength += inLen;
				}
				else
				{ if (maxCapacity < blockSize)
					{ System.arraycopy(in,offset,buffer,bufferLength,maxCapacity);
						processBlock(buffer,0,finalBlock,null);
						inLen -= maxCapacity;
						offset += maxCapacity;
					}
					// The test is strictly greater, so a block that exactly ends the input stays
					// in the buffer. A later final call can then still treat it as the last block
					// and mix in subKey2.
					while (inLen > blockSize)
					{ processBlock(in,offset,finalBlock,null);
						inLen -= blockSize;
						offset += blockSize;
					}
					// What is left here is 1 to 16 bytes, so the buffer is never empty after a
					// non-final call that consumed input.
					System.arraycopy(in,offset,buffer,0,inLen);
					bufferLength = inLen;
				}
			}
			catch (Exception e) { throw new IllegalArgumentException(e.getMessage()); }
		}
		if (finalBlock)
		{ 
			try { int maxCapacity;
				if (in != null)
				{
					if ((maxCapacity = blockSize-bufferLength) > inLen)
					{ System.arraycopy(in,offset,buffer,bufferLength,inLen);
						buffer[bufferLength+inLen] = (byte )0x80; // padding start
						try {
							Arrays.fill(buffer,bufferLength+inLen+1,blockSize,(byte)0);
						} catch (IllegalArgumentException e) { }
						processBlock(buffer,0,finalBlock,subKey3); // last block
					}
					else
					{
						// For example, with 6 bytes buffered and 10 new bytes, the block is
						// complete and takes subKey2 instead of padding.
						if (maxCapacity == inLen) // exactly fills the block, no padding
						{ System.arraycopy(in,offset,buffer,bufferLength,inLen);
							processBlock(buffer,0,finalBlock,subKey2); // last block
						}
						else // input exceeds the space left in the buffer
						{ System.arraycopy(in,offset,buffer,bufferLength,maxCapacity);
							// This block is followed by more final input, so it is chained without
							// a subkey.
							processBlock(buffer,0,false,null); // not last block
							inLen -= maxCapacity;
							offset += maxCapacity;
							while (inLen > blockSize)
							{ processBlock(in,offset,false,null);
								inLen -= blockSize;
								offset += blockSize;
							}
							// For example, with 0 bytes buffered and 20 final bytes, 16 are
							// chained plain and 4 remain. Those become 4 bytes plus 0x80 plus
							// zeros under subKey3. With 32 final bytes, the second block is
							// exactly full and takes subKey2.
							if (inLen == blockSize)
								processBlock(in,offset,true,subKey2); // last block
							else
							{ System.arraycopy(in,offset,buffer,0,inLen);
								buffer[inLen] = (byte )0x80;
								try {
									Arrays.fill(buffer,inLen+1,blockSize,(byte)0);
								} catch (IllegalArgumentException e) { }
								processBlock(buffer,0,true,subKey3); // last pad
							}
						}
					}
				}
				else // no further input: finish with the buffered bytes
				{ if (bufferLength<blockSize)
					{ buffer[bufferLength] = (byte )0x80; // padding start
						try {
							Arrays.fill(buffer,bufferLength+1,blockSize,(byte)0);
						} catch (IllegalArgumentException e) { }
						processBlock(buffer,0,true,subKey3); // last pad
					}
					else // full buffer
						processBlock(buffer,0,true,subKey2); // last buffer
				}
				// macLength must not exceed the 16-byte chain, or the copy throws.
				writeMac(out,outOffset);
				return macLength;
			} catch (Exception e) { throw new IllegalArgumentException(e.getMessage()); }
		}
		else
			return 0;
	}

	/**
	* Always uses ENCRYPT mode.
	*/
	private void processBlock (byte[] in, int offset, boolean last, byte[] subKey)
		throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		if (!last)
		{ try {
				// The loop has no bound; it ends when the index runs past the 16-byte work array
				// or past the input.
				for (int i = 0; ;i++)
					work[i] = (byte )(in[offset+i]^chain[i]);
			} catch (ArrayIndexOutOfBoundsException e) { } // loop ends at the end of the block
		}
		else
		{ try {
				for (int i = 0; ;i++)
					work[i] = (byte )(in[offset+i]^chain[i]^subKey[i]);
			} catch (ArrayIndexOutOfBoundsException e) { } // loop ends at the end of the block
		}
		cipher.init(Cipher.ENCRYPT_MODE,secretKey);
		// The chain is replaced by each cipher output, so the MAC depends on the order of every
		// block fed since reset.
		chain = cipher.doFinal(work);
	}

	/**
	*Always constant macLength.
	*/
	public int outputSize (int inLen, boolean finalBlock)
	{
		return macLength;
	}
}
