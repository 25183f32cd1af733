/*
 * Buffers bytes so that output is released only in whole blocks, while the last withhold blocks of
 * data are always held back. getChunk splits each input between the bytes already buffered and the
 * new bytes, returns what may go out in order, and appends the rest to the buffer. getResidue
 * drains whatever is left at the end. count, the number of buffered bytes, is shared state that
 * every method reads or updates.
 */
package com.zalmerix.ecc.jcae;

class ResidueManager
{
	protected class Split
	{
		public int fromBuffer;
		public int fromInput;
		public int toResidue;
	
		public Split(int fromBuffer, int fromInput, int toResidue)
		{
			this.fromBuffer = fromBuffer;
			this.fromInput = fromInput;
			this.toResidue = toResidue;
		}
	}

	public ResidueManager(int blocksize, int withhold)
	{
		this.blockSize = blocksize;
		this.withhold = withhold;
		// Holds withhold full blocks plus one partial block, which is the most that getChunk can
		// leave buffered.
		buffer = new byte[blocksize + withhold*blocksize];
		count = 0;
	}
	
	// Decides how many whole blocks can be output while keeping
	// withhold blocks buffered, and how much input goes to the buffer.
	protected Split split(int inputLen)
	{
		int toOutput;
		int fromInput;
		int toResidue;
		int fromBuffer;
	
		// Counts the bytes beyond the held-back amount; e.g. with blockSize 8, withhold 1, count 5
		// and inputLen 20 this gives 17, so extra is 1 and usable is 16: all 5 buffered bytes go
		// out, then 11 from input, and the remaining 9 input bytes are buffered.
		toOutput = count + inputLen - withhold*blockSize;
		if (toOutput<=0)
		{
			fromBuffer = 0;
			fromInput = 0;
			toResidue = inputLen;
		}
		else
		{
			int extra = toOutput % blockSize;
			int usableAmount = toOutput - extra;
			if (usableAmount<=0)
			{
				fromBuffer = fromInput = 0;
				toResidue = inputLen;
			}
			else
			{
				// Buffered bytes are older than the input, so they go out first to keep order;
				// only the rest of the usable amount is taken from input.
				if (usableAmount>count)
				{
					fromBuffer = count;
				}
				else
				{
					fromBuffer = usableAmount;
				}
				fromInput = usableAmount-fromBuffer;
				toResidue = inputLen - fromInput;
			}
		}
		
		return new Split(fromBuffer, fromInput, toResidue);
	}
	
	public byte[] getChunk(byte[] indata, int off, int len)
	{
		Split sp = this.split(len);

		byte[] ret = null;

		int retLen = sp.fromBuffer + sp.fromInput;
		int retOff = 0;
		// ret stays null when nothing is ready, so callers must handle a null chunk.
		if (retLen>0) ret = new byte[retLen];

		if (sp.fromBuffer>0)
		{
			System.arraycopy(buffer, 0, ret, retOff, sp.fromBuffer);
			retOff += sp.fromBuffer;
			// Shifts the bytes that are still buffered to the front, so the buffer always starts
			// at index 0.
			System.arraycopy(buffer, sp.fromBuffer, buffer, 0,
				count-sp.fromBuffer);
			count -= sp.fromBuffer;

		}
		if (sp.fromInput>0)
		{
			System.arraycopy(indata, off, ret, retOff, sp.fromInput);
			retOff += sp.fromInput;
		}
		if (sp.toResidue>0)
		{
			// Input left after the output part is appended behind the bytes that are still
			// buffered.
			System.arraycopy(indata, off + sp.fromInput, buffer, count,
				sp.toResidue);
			count += sp.toResidue;
		}
		return ret;
	}
	
	/**
	 * Returns null when the buffer is empty; otherwise it empties the buffer, including the bytes
	 * that were held back.
	 */
	public byte[] getResidue()
	{
		byte[] ret = null;
		if (count>0)
		{
			ret = new byte[count];
			System.arraycopy(buffer, 0, ret, 0, count);
			count = 0;
		}
		return ret;
	}
	
	public int residueLength()
	{
		return count;
	}
	
	public void setWithhold(int withhold)
		throws IllegalArgumentException
	{
		// The buffer was sized at construction for withhold blocks plus one partial block, so
		// withhold can only shrink or stay the same.
		if (buffer.length<(withhold+1)*blockSize)
		{
			throw new IllegalArgumentException
				("Cannot increase withhold value");
		}
		this.withhold = withhold;
		return;
	}
	
	private byte[] buffer;
	private int count;
	private int blockSize;
	private int withhold;
}
