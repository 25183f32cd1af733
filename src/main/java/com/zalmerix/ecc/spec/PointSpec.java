package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.FFFactory;
import com.zalmerix.ecc.NoSuchECTypeException;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.system.SystemConfig;

/**
 * An EC point specification.
 * @see ECParams
 * @see FF
 */
public class PointSpec implements Zeroizeable, PointParams
{
	// declaration of instance variables
	private FF xCoordinate;		// x component
	private FF yCoordinate;		// y component
	private ECParams curve;		// ec parameter of what we're working in
	private boolean zeroized = false;

	/**
	 * Create a new point.
	 * <p>
	 * This constructor does not do a sanity check on the input point,
	 * i.e. the input is not checked to be on the curve.
	 * @param x	x coordinate of point
	 * @param y y coordinate of point
	 * @param c	ec parameters.
	 */
	public PointSpec(byte[] x, byte[] y, ECParams c)
	{
		curve = c;
		FFFactory factory = getFactory();
		xCoordinate = factory.fromBytes(x);
		yCoordinate = factory.fromBytes(y);
	}

	/**
	 * Create a point from its encoded form.
	 * <p>
	 * This constructor does sanity checking on the the input
	 * to make sure it conforms to expectations.  If it does not,
	 * then an <b>IllegalArgumentException</b> is thrown.
	 * <p>
	 * @param encoded	encoded point, compressed, uncompressed or hybrid form
	 * @param pos		position in input buffer to start processing
	 * @param len   	number of bytes to decode
	 * @param c			ec params for this point and context
	 */
	public PointSpec(byte encoded[], int pos, int len, ECParams c)
	{
		if( encoded == null )
			throw new IllegalArgumentException("encoded form cannot be null.");
		curve = c;
		decodePoint(encoded, pos, len);
	}

	/**
	 * Get the x coordinate of this point.
	 * @return byte array for x coord.
	 */
	public byte[] getX()
	{
		return xCoordinate.toBytes();
	}

	/**
	 * Get the y coordinate of this point.
	 * @return byte array for y coord.
	 */
	public byte[] getY()
	{
		return yCoordinate.toBytes();
	}

	/**
	 * Get the encoding of this point.
	 * @param type 	2 for compressed, 6 for hybrid, any other value for uncompressed
	 */
	public byte[] getEncoded(int type)
	{
		// n = ceil(bits/8); e.g. 163 bits gives 21 bytes, so 22 bytes compressed and 43 otherwise.
		int len = curve.getSize();
		len = ((len + 7) >>> 3);	// round up
		if( type != SystemConfig.COMPRESSED )
			len = (len << 1);
		len++;
		byte[] b = new byte[len];
		if( type == SystemConfig.COMPRESSED )
			b[0] = (byte) (isYOdd() ? 0x03: 0x02);
		else
		if( type == SystemConfig.HYBRID )
			b[0] = (byte) (isYOdd() ? 0x07: 0x06);
		else
			b[0] = 4;
byte[] temp = xCoordinate.toBytes();
System.arraycopy(temp, 0, b, 1, temp.length);
// A compressed encoding holds only x; the prefix carries y's parity.
if( type == SystemConfig.COMPRESSED )
	return b;
temp = yCoordinate.toBytes();
System.arraycopy(temp, 0, b, 1+temp.length, temp.length);
		return b;
	}

	/**
	 * Decode points in encoded form.
	 * <p>
	 * This method does sanity checking on the point, i.e. makes sure
	 * it is on the curve.  If the point does not conform to specified
	 * curve, an IllegalArgumentException is thrown.
	 * @param encoded	encoding of point to decode
	 * @param offset	position in buffer where to start processing
	 * @param len   	number of bytes to decode
	 * @return	a point on the specified curve, if it exists.
	 */
	public PointParams getDecoded(byte encoded[], int offset, int len)
	{
		if( encoded == null )
			throw new NullPointerException("input is null.");
		// The decoded point uses this point's curve, so it must share the same parameters.
		return new PointSpec(encoded, offset, len, curve);
	}

	/**
	 * Output point as string.
	 */
	public String toString()
	{
		StringBuffer a = new StringBuffer();
		a.append("[ X: ");
		a.append(xCoordinate.toString());
		a.append(" Y: ");
		a.append(yCoordinate.toString());
		a.append(" ] ");
		return a.toString();
	}

	/**
	 * Check equality of point.
	 * @param p		object to check equality with against this point
	 * @return true if input object is a PointSpec and if so, if the x, y
	 * 	components of the input point match this point object
	 */
	public boolean equals(Object p)
	{
		// Only the coordinates are compared; two points with equal bytes on different curves are
		// equal.
		if( !(p instanceof PointSpec) )
			return false;
		PointSpec q = (PointSpec) p;
		return (xCoordinate.equals(q.xCoordinate) &&
			yCoordinate.equals(q.yCoordinate) );
	}

	/**
	 * Hash of the coordinates, which are what equals compares.
	 */
	public int hashCode()
	{
		return xCoordinate.hashCode() ^ yCoordinate.hashCode();
	}

	private boolean isYOdd()
	{
		byte[] temp;
		// On Fp the parity is the low bit of y; on F2m it is taken from the product of the two
		// values below.
		if( curve instanceof FpParams )
			temp = yCoordinate.toBytes();
		else
		if( xCoordinate.equals(xCoordinate.zero()) )
			return false;
		else
		{
			FF q;
			q = xCoordinate.inverse();
			q = q.multiply(yCoordinate);
			temp = q.toBytes();
		}
		return ( (temp[temp.length-1] & 0x01) == 1);
	}

	/**
	 * Processes an encoded point with correctness checking.
	 */
	private void decodePoint(byte encoded[], int offset, int len)
	{
		if( encoded == null )
			throw new IllegalArgumentException("null input.");
		// first remove compression indicator
		int comptype = -1;
		// encoded[offset] is read before len is checked, so a bad offset throws
		// ArrayIndexOutOfBoundsException, not IllegalArgumentException.
		switch(encoded[offset]) {
		case 2:
		case 3:
			comptype = 0;	// compressed
			break;
		case 6:
		case 7:
			comptype = 2;	// hybrid
			break;
		case 4:
			comptype = 1;	// uncompressed
			break;
		default:
			throw new IllegalArgumentException("wrong pt compression format");
		}
		// The low bit of the prefix (3 or 7) picks which of the two candidate y values a
		// compressed point means.
		int hybridbit = (encoded[offset] & 0x01);
		int compp = curve.getSize();
		compp = (compp + 7) >>> 3;
		if( comptype != 0 )
			compp = (compp << 1);
		// Length rule: 1 prefix byte plus n field bytes if compressed, or 2n if uncompressed or
		// hybrid, where n = ceil(bits/8). For 256 bits that is 33 or 65 bytes; any other len is
		// rejected.
		if( ++compp != len )
			throw new IllegalArgumentException("invalid input length.");
		compp = curve.getSize();
		compp = (compp + 7) >>> 3;
		byte x[] = new byte[compp];
		// The pre-increment skips the prefix byte, so x starts at offset+1 and y at offset+1+n.
		System.arraycopy(encoded, ++offset, x, 0, compp);
		FFFactory factory = getFactory();
		if( !factory.isInField(x) )
	      throw new IllegalArgumentException("invalid field element");
		xCoordinate = factory.fromBytes(x);
		// if fully encoded
		if( comptype != 0 )
		{
			byte y[] = new byte[compp];
			System.arraycopy(encoded, offset+compp,
				y, 0, compp);
			if( !factory.isInField(y) )
	      		throw new IllegalArgumentException("invalid field element");
			yCoordinate = xCoordinate.fromBytes(y);
		}
		FF leftSide;
		FF rightSide;
		if( curve instanceof FpParams )
		{
			// z = x^3+ax+b mod p
			leftSide = xCoordinate.square();
			rightSide = leftSide.add(leftSide.fromBytes(curve.getA()));
			leftSide = rightSide.multiply(xCoordinate);
			rightSide = leftSide.add(leftSide.fromBytes(curve.getB()));
			if( comptype == 0 )
			{
				// sqroot z mod p. If no sqroot
				// then reject invalid
				FF root = sqrtModP(rightSide);
				if( root == null )
					throw new IllegalArgumentException("bad Fp point.");
				// apply compression policy to y
				//	a. get least sig bit of the root
				byte[] y = root.toBytes();
				// Zero here means the root's low bit already matches the prefix bit, so the root
				// is kept as y.
				hybridbit = hybridbit ^(y[y.length-1] & 0x01);
				//  b. if compr policy and lsb are both
				//	   even or if both are odd, set y = root
				//  c. else y = p-root
				if( hybridbit == 0 )
					yCoordinate = root;
				else
					yCoordinate = root.zero().subtract(root);
			}
			leftSide = yCoordinate.square();
		}
		else	// curve is F2m
		{
			int trz = trace(xCoordinate);
			int cof = curve.getCofactor();
			// cofactor 2: reject x with trace 0
			if( cof == 2 && trz == 0 )
				throw new IllegalArgumentException("invalid field element.");
			if( cof == 4 )
			// cofactor 4: reject x with trace 1, x == 0, and x
			// whose derived half trace has trace 1
			{
				if( trz == 1 || xCoordinate.equals(
					xCoordinate.zero()) )
					throw new IllegalArgumentException(
						"invalid field element");
				rightSide = xCoordinate.square();
				try {
				rightSide = rightSide.inverse();
				} catch( RuntimeException e ) {
					throw new IllegalArgumentException("bad F2m point.");
				}
				if( trace(halfTrace(rightSide).multiply(xCoordinate)) == 1 )
					throw new IllegalArgumentException("bad F2m point.");
			}
			rightSide = xCoordinate.square();
			try {
			rightSide = rightSide.inverse();
			} catch( RuntimeException e ) {
				throw new IllegalArgumentException("bad F2m point.");
			}
			rightSide = rightSide.multiply(rightSide.fromBytes(curve.getB()));
			rightSide = rightSide.add(rightSide.fromBytes(curve.getA()));
			rightSide = rightSide.add(xCoordinate);
			if( comptype == 0 )
			{
				yCoordinate = halfTrace(rightSide);
				if( yCoordinate == null )
					throw new IllegalArgumentException("bad F2m point.");
				byte[] y = yCoordinate.toBytes();
				hybridbit = hybridbit ^(y[y.length-1] & 0x01);
				if( hybridbit != 0 )
				{
					yCoordinate = yCoordinate.add(
						yCoordinate.one());
				}
				 yCoordinate = yCoordinate.multiply(xCoordinate);
			}
			rightSide = rightSide.multiply(xCoordinate.square());
			leftSide = xCoordinate.add(yCoordinate);
			leftSide = leftSide.multiply(yCoordinate);
		}
		// verify the point satisfies the curve equation
		if( !leftSide.equals(rightSide) )
			throw new IllegalArgumentException("invalid point.");
	}

	/**
	 * Half trace of a value.
	 * Returns an element beta such that beta^2 + beta = alpha,
	 * or null if there is none.
	 */
	private FF halfTrace(FF alpha)
	{
		FF beta = alpha;
		FF gamma = alpha;
		// Runs (m-1)/2 times for odd m; for m = 163 that is 81 passes (i = 2, 4, ..., 162).
		for( int i = 2; i < curve.getSize(); i+=2 )
		{
			gamma = gamma.square();
			gamma = gamma.square();
			beta = beta.add(gamma);
		}
		// one more sanity check.
		gamma = beta.square();
		gamma = gamma.add(beta);
		// The result is checked against its defining equation, so a caller only ever gets a valid
		// beta or null.
		if( gamma.equals(alpha) )
			return beta;
		return null;
	}

	/**
	 * Trace of a value. F2M only.
	 * Returns 1 if the trace equals the unit element, 0 otherwise.
	 */
	private int trace(FF alpha)
	{
		FF beta = alpha;
		FF gamma = alpha;
		for( int i = 1; i < curve.getSize(); i++ )
		{
			beta = beta.square();
			gamma = gamma.add(beta);
		}
		if( gamma.equals(alpha.one()) )
			return 1;
		return 0;
	}

	// this method converts a number int[] (least significant
	// word first) to a big-endian byte array.
	private void intsToBytes(int[] inp, byte[] outp)
	{
		int p = 0;
		int j = outp.length-1;

		// Full words fill outp from the end, the least significant word at the last 4 bytes; the
		// switch then writes the 1 to 4 leading bytes from the next word. For a 6-byte outp,
		// inp[0] gives bytes 2..5 and inp[1] gives bytes 0..1.
		while (j >= 4)
		{
			int z = inp[p++];
			outp[j--] = (byte)z;
			outp[j--] = (byte)(z >>> 8);
			outp[j--] = (byte)(z >>> 16);
			outp[j--] = (byte)(z >>> 24);
		}
		int i = inp[p];
		switch (j)
		{
			case 3:
				outp[j--] = (byte)i;
				i >>>= 8;
			case 2:
				outp[j--] = (byte)i;
				i >>>= 8;
			case 1:
				outp[j--] = (byte)i;
				i >>>= 8;
			case 0:
				outp[j] = (byte)i;
		}
	}

	// this method converts a big-endian byte array
	// into an int array (least significant word first),
	// where it is assumed the caller
	// will pass in an exact length array elem.
	private void bytesToInts(byte[] x, int[] x1)
	{
		int bptr = 0; int blen = 0;
		// Clearing first matters: a shorter x must leave the upper words at zero, not at old
		// values.
		while( blen < x1.length )
			x1[blen++] = 0;
		int temp = x.length - 1;
		while( temp >= 4 )
		{
			x1[bptr] = x[temp--] & 0xff;
			x1[bptr] =  x1[bptr] ^ ((x[temp--] & 0xff) << 8);
			x1[bptr] =  x1[bptr] ^ ((x[temp--] & 0xff) << 16);
			x1[bptr] =  x1[bptr] ^ ((x[temp--] & 0xff) << 24);
			bptr++;
		}
		// The remaining 1 to 4 leading bytes go into the highest word, the most significant first.
		// x1 needs at least ceil(x.length/4) words.
		switch(temp) {
		case 3:
			x1[bptr] = x[(temp-3)] & 0xff;
		case 2:
			x1[bptr] =  x1[bptr] << 8;
			x1[bptr] =  x1[bptr] ^ (x[(temp-2)] & 0xff);
		case 1:
			x1[bptr] =  x1[bptr] << 8;
			x1[bptr] =  x1[bptr] ^ (x[(temp-1)] & 0xff);
		case 0:
			x1[bptr] =  x1[bptr] << 8;
			x1[bptr] =  x1[bptr] ^ (x[temp] & 0xff);
		}
	}

	// compute the sqrt of a mod p, or null if there is none
	private FF sqrtModP(FF a)
	{
		boolean modded = false;
		FF two = a.one().add(a.one());
		FF two2 = two.add(two);
		byte[] prime = ((FpParams)curve).getPrime();
		// One int per 4 prime bytes, rounded up; e.g. a 66-byte prime needs 17 ints.
		int bpows[] = new int[(prime.length+(4-1))/4];
		int bpl = bpows.length;
		int bptr;
		bytesToInts(prime, bpows);
		// if p mod 4 == 3
		if( (bpows[0] & 0x03) == 3 )
		{
			// exponent (p+1)/4
			for( bptr = 0; bptr < bpl-1; bptr++ )
				bpows[bptr] = (bpows[bptr] >>> 2) ^ (bpows[bptr+1] << (32-2));
			bpows[bptr] >>>= 2;
			intsToBytes(bpows, prime);
			bytesToInts((a.one().add(a.fromBytes(prime))).toBytes(), bpows);
			FF beta = a.one();
			// binary method
			for( int acnt = curve.getSize()-2; acnt >= 0; acnt-- )
			{
				beta = beta.square();
				if( (bpows[acnt/32] & (1 << (acnt%32))) != 0 )
					beta = beta.multiply(a);
			}
			if( beta.square().equals(a) )
				return beta;
			else
				return null;
		}
		// if p mod 8 == 5
		else if( (bpows[0] & 0x07) == 5 )
		{
			// exponent (p+3)/8
			for( bptr = 0; bptr < bpl-1; bptr++ )
			{
				bpows[bptr] >>>= 3;
				bpows[bptr] |= bpows[bptr+1] << (32-3);
			}
			bpows[bptr] >>>= 3;
			intsToBytes(bpows, prime);
			byte[] exponent = (a.one().add(a.fromBytes(prime))).toBytes();
			bytesToInts(exponent, bpows);
			FF beta  = a.one();
			// binary method
			for( int acnt = curve.getSize()-4; acnt >= 0; acnt-- )
			{
				beta = beta.square();
				if( (bpows[acnt/32] & (1 << (acnt%32))) != 0 )
					beta = beta.multiply(a);
			}
			if( beta.square().equals(a) )
				return beta;
			// otherwise multiply by 2^((p-1)/4) = 2 * 4^((p-5)/8)
			FF gamma = a.one();
			intsToBytes(bpows, exponent);
			bytesToInts(a.fromBytes(exponent).subtract(gamma).toBytes(), bpows);
			for( int acnt = curve.getSize()-4; acnt >= 0; acnt-- )
			{
				gamma = gamma.square();
				if( (bpows[acnt/32] & (1 << (acnt%32))) != 0 )
					gamma = gamma.multiply(two2);
			}
			FF root = beta.multiply(gamma.multiply(two));
			if( root.square().equals(a) )
				return root;
			return null;
		}
		// otherwise use a Lucas sequence with exponent (p+1)/2
		for( bptr = 0; bptr < bpl-1; bptr++ )
		{
			bpows[bptr] >>>= 1;
			bpows[bptr] |= bpows[bptr+1] << (32-1);
		}
		bpows[bptr] >>>= 1;
		intsToBytes(bpows, prime);
		byte[] exponent = (a.one().add(a.fromBytes(prime))).toBytes();
		bytesToInts(exponent, bpows);
		// Each pass tries a new gamma taken from nextElement; the loop only ends through a return.
		FF gamma = a;
		FF check;
		do
		{
			gamma = nextElement(gamma);
			FF beta = a.zero();
			FF delta = a.one();
			for( int acnt = curve.getSize()-1; acnt >= 0; acnt-- )
			{
				FF temp = delta.multiply(two).add(
						beta.multiply(gamma)).multiply(beta);
				FF square = beta.square();
				beta = temp;
				square = square.multiply(a);
				delta = delta.square().subtract(square);
				if( (bpows[acnt/32] & (1 << (acnt%32))) != 0 )
				{
					temp = beta.multiply(gamma).add(delta);
					delta = beta.multiply(a);
					delta = a.zero().subtract(delta);
					beta = temp;
				}
			}
			// one more sanity check.
			check = delta.square();
			if( check.equals(a) )
				return delta;
			// once, check whether a is a quadratic residue at all
			if( !modded )
			{
				modded = true;
				FF one = a.one();
				intsToBytes(bpows, exponent);
				byte[] lower = a.fromBytes(exponent).subtract(one).toBytes();
				bytesToInts(lower, bpows);
				FF alpha = a;
				// Starting alpha at a stands for the top bit of (p-1)/2, which is always set
				// because p has exactly m bits.
				for( int acnt = curve.getSize()-3; acnt >= 0; acnt-- )
				{
					alpha = alpha.square();
					if( (bpows[acnt/32] & (1 << (acnt%32))) != 0 )
						alpha = alpha.multiply(a);
				}
				// restore exponent (p+1)/2
				intsToBytes(bpows, lower);
				exponent = a.fromBytes(lower).add(one).toBytes();
				bytesToInts(exponent, bpows);
				// A non-residue has no root, so null is returned instead of trying more gammas.
				if( !alpha.equals(a.one()) )
					return null;
			}
		} while( !check.equals(a) );
		return null;
	}

	// derive the next candidate element from the given one
	// by stepping a shift register seeded from its last four bytes
	private FF nextElement(FF element)
	{
		byte[] inbits = element.toBytes();
		int k2 = inbits.length-4;
		int y = (((inbits[k2++] & 0xff) << 8 ^ inbits[k2++] & 0xff) << 8
			^ inbits[k2++] & 0xff) << 8 ^ inbits[k2] & 0xff;
		// a zero seed is replaced by a fixed pattern
		if( y == 0 )
		y = 0x55555555;
		int k1;
		// The array is refilled from its end in 4-byte blocks; the remaining 1 to 3 leading bytes
		// are set by the switch below.
		for( k1 = inbits.length; k1 >= 4; k1 -= 4 )
		{
			if( (y & 0x80000000) != 0 )
				y = (y << 1) ^ 0xd75834bb;
			else
				y <<= 1;
			inbits[k1-1] = (byte) y;
			inbits[k1-2] = (byte) (y >>> 8);
			inbits[k1-3] = (byte) (y >>> 16);
			inbits[k1-4] = (byte) (y >>> 24);
		}
		int z;
		if ((y & 0x80000000) != 0)
			z = (y << 1) ^ 0xd75834bb;
		else
			z = (y << 1);
		switch (k1)
		{
			case 3:
				inbits[k1--] = (byte)z;
				z >>>= 8;
			case 2:
				inbits[k1--] = (byte)z;
				z >>>= 8;
			case 1:
				inbits[k1--] = (byte)z;
				z >>>= 8;
			case 0:
				inbits[k1] = (byte)z;
		}
		return element.fromBytes(inbits);
	}

   	/**
     	* This is a hook for classes that want to know about fields.
     	* @return FFFactory that specifies the field of this object.
     	* @see FF
     	* @see FFFactory
     	*/
   	public FFFactory getFactory()
	{
		FFFactory factory = null;
		byte[] m1  = null;
		byte[][] m2  = null;
		try
		{
			if (curve instanceof FpParams)
			{
				factory = FFFactory.getInstance("FP");
				m1 = ((FpParams)curve).getPrime();
			}
			else if (curve instanceof F2mParams)
			{
		  		factory = FFFactory.getInstance("F2M");
				int m = curve.getSize();
		  		// The F2m field size and each basis value go to the factory as 4 big-endian bytes;
		  		// m2 stays null when there is no basis.
		  		m1 = new byte[] {
					(byte)(m >>> 24),
					(byte)(m >>> 16),
					(byte)(m >>> 8),
					(byte)(m) };
				int[] m3 = ((F2mParams)curve).getBasis();
				if( m3 != null )
				{
					m2 = new byte[m3.length][];
					for (int i=0; i<m3.length; i++)
					{
						int x = m3[i];
						m2[i] = new byte[] {
							(byte)(x >>> 24),
							(byte)(x >>> 16),
							(byte)(x >>> 8),
							(byte)(x) };
					}
				}
			}
			else
				throw new NoSuchECTypeException("unknown ec type.");
			factory.setField(m1, m2);
			return factory;
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException("no math classes.");
		}
	}

	/**
	 * Returns true if this object is zeroized.
	 * @return true if this object is in zeroized state,
	 * false otherwise.
	 */
	public boolean isZeroized()
	{
		return zeroized;
	}

	/**
	 * Returns the zeroization state of this object.
	 */
	public boolean testZeroizationState()
	{
		return zeroized;
	}

	/**
	 * This object cannot be reused.
	 */
	public boolean canReuse()
	{
		return false;
	}

	/**
	 * Set this object to zeroized state.
	 * After calling this interface, the object cannot be reused.
	 * @exception FIPSException If this object cannot be zeroized.
	 */
	public void zeroize()
		throws FIPSException
	{
		xCoordinate = xCoordinate.zero();		// zeroized
		yCoordinate = yCoordinate.zero();		// zeroized
		// After this call, getEncoded, getDecoded and getFactory throw NullPointerException,
		// because curve is null.
		curve = null;
		zeroized = true;
	}

	/**
	 * Implicitly zeroize this object.
	 */
	protected void finalize()
		throws Throwable
	{
		super.finalize();
		// The check skips a second zeroize on an object that was already cleared explicitly.
		if (!isZeroized())
		{
			zeroize();
		}
	}
}
