/*
 * Keeps a table of named curves as hex strings and turns a row into a fresh FpParameterSpec or
 * F2mParameterSpec on every lookup, so callers never share a parameter object. Lookups go by name
 * or OID, by the smallest field size of a field type, or by equal values, each scanning the table
 * in order. convertParams maps between these internal specs and the javax.security spec classes,
 * preferring a table curve whenever a javax spec carries a known OID.
 */
package com.zalmerix.ecc.jcae;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.F2mParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.spec.F2mParameterSpec;
import com.zalmerix.ecc.spec.FpParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;

/**
 * The named curves: the SEC 2 / FIPS 186 binary and prime curves, looked up by name, OID or
 * size, and the conversion between the internal and the javax.security parameter specs.
 */
public final class CurveList
{
    /** Field types for bySize. */
    public static final int FP = 1, F2M = 2;

    // name, OID, field (prime, or m:basis), a, b, gx, gy, order, cofactor; values in hex
    private static final String[][] CURVES = {
	{ "sect163k1", "1.3.132.0.1", "163:7,6,3",
	  "1",
	  "1",
	  "2fe13c0537bbc11acaa07d793de4e6d5e5c94eee8",
	  "289070fb05d38ff58321f2e800536d538ccdaa3d9",
	  "4000000000000000000020108a2e0cc0d99f8a5ef", "2" },
	{ "sect163r2", "1.3.132.0.15", "163:7,6,3",
	  "1",
	  "20a601907b8c953ca1481eb10512f78744a3205fd",
	  "3f0eba16286a2d57ea0991168d4994637e8343e36",
	  "d51fbc6c71a0094fa2cdd545b11c5c0c797324f1",
	  "40000000000000000000292fe77e70c12a4234c33", "2" },
	{ "sect233k1", "1.3.132.0.26", "233:74",
	  "0",
	  "1",
	  "17232ba853a7e731af129f22ff4149563a419c26bf50a4c9d6eefad6126",
	  "1db537dece819b7f70f555a67c427a8cd9bf18aeb9b56e0c11056fae6a3",
	  "8000000000000000000000000000069d5bb915bcd46efb1ad5f173abdf", "4" },
	{ "sect233r1", "1.3.132.0.27", "233:74",
	  "1",
	  "66647ede6c332c7f8c0923bb58213b333b20e9ce4281fe115f7d8f90ad",
	  "fac9dfcbac8313bb2139f1bb755fef65bc391f8b36f8f8eb7371fd558b",
	  "1006a08a41903350678e58528bebf8a0beff867a7ca36716f7e01f81052",
	  "1000000000000000000000000000013e974e72f8a6922031d2603cfe0d7", "2" },
	{ "sect283k1", "1.3.132.0.16", "283:12,7,5",
	  "0",
	  "1",
	  "503213f78ca44883f1a3b8162f188e553cd265f23c1567a16876913b0c2ac2458492836",
	  "1ccda380f1c9e318d90f95d07e5426fe87e45c0e8184698e45962364e34116177dd2259",
	  "1ffffffffffffffffffffffffffffffffffe9ae2ed07577265dff7f94451e061e163c61", "4" },
	{ "sect283r1", "1.3.132.0.17", "283:12,7,5",
	  "1",
	  "27b680ac8b8596da5a4af8a19a0303fca97fd7645309fa2a581485af6263e313b79a2f5",
	  "5f939258db7dd90e1934f8c70b0dfec2eed25b8557eac9c80e2e198f8cdbecd86b12053",
	  "3676854fe24141cb98fe6d4b20d02b4516ff702350eddb0826779c813f0df45be8112f4",
	  "3ffffffffffffffffffffffffffffffffffef90399660fc938a90165b042a7cefadb307", "2" },
	{ "sect409k1", "1.3.132.0.36", "409:87",
	  "0",
	  "1",
	  "60f05f658f49c1ad3ab1890f7184210efd0987e307c84c27accfb8f9f67cc2c460189eb5aaaa62ee222eb1b35540cfe9023746",
	  "1e369050b7c4e42acba1dacbf04299c3460782f918ea427e6325165e9ea10e3da5f6c42e9c55215aa9ca27a5863ec48d8e0286b",
	  "7ffffffffffffffffffffffffffffffffffffffffffffffffffe5f83b2d4ea20400ec4557d5ed3e3e7ca5b4b5c83b8e01e5fcf", "4" },
	{ "sect409r1", "1.3.132.0.37", "409:87",
	  "1",
	  "21a5c2c8ee9feb5c4b9a753b7b476b7fd6422ef1f3dd674761fa99d6ac27c8a9a197b272822f6cd57a55aa4f50ae317b13545f",
	  "15d4860d088ddb3496b0c6064756260441cde4af1771d4db01ffe5b34e59703dc255a868a1180515603aeab60794e54bb7996a7",
	  "61b1cfab6be5f32bbfa78324ed106a7636b9c5a7bd198d0158aa4f5488d08f38514f1fdf4b4f40d2181b3681c364ba0273c706",
	  "10000000000000000000000000000000000000000000000000001e2aad6a612f33307be5fa47c3c9e052f838164cd37d9a21173", "2" },
	{ "sect571k1", "1.3.132.0.38", "571:10,5,2",
	  "0",
	  "1",
	  "26eb7a859923fbc82189631f8103fe4ac9ca2970012d5d46024804801841ca44370958493b205e647da304db4ceb08cbbd1ba39494776fb988b47174dca88c7e2945283a01c8972",
	  "349dc807f4fbf374f4aeade3bca95314dd58cec9f307a54ffc61efc006d8a2c9d4979c0ac44aea74fbebbb9f772aedcb620b01a7ba7af1b320430c8591984f601cd4c143ef1c7a3",
	  "20000000000000000000000000000000000000000000000000000000000000000000000131850e1f19a63e4b391a8db917f4138b630d84be5d639381e91deb45cfe778f637c1001", "4" },
	{ "sect571r1", "1.3.132.0.39", "571:10,5,2",
	  "1",
	  "2f40e7e2221f295de297117b7f3d62f5c6a97ffcb8ceff1cd6ba8ce4a9a18ad84ffabbd8efa59332be7ad6756a66e294afd185a78ff12aa520e4de739baca0c7ffeff7f2955727a",
	  "303001d34b856296c16c0d40d3cd7750a93d1d2955fa80aa5f40fc8db7b2abdbde53950f4c0d293cdd711a35b67fb1499ae60038614f1394abfa3b4c850d927e1e7769c8eec2d19",
	  "37bf27342da639b6dccfffeb73d69d78c6c27a6009cbbca1980f8533921e8a684423e43bab08a576291af8f461bb2a8b3531d2f0485c19b16e2f1516e23dd3c1a4827af1b8ac15b",
	  "3ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffe661ce18ff55987308059b186823851ec7dd9ca1161de93d5174d66e8382e9bb2fe84e47", "2" },
	{ "secp192r1", "1.2.840.10045.3.1.1", "fffffffffffffffffffffffffffffffeffffffffffffffff",
	  "fffffffffffffffffffffffffffffffefffffffffffffffc",
	  "64210519e59c80e70fa7e9ab72243049feb8deecc146b9b1",
	  "188da80eb03090f67cbf20eb43a18800f4ff0afd82ff1012",
	  "7192b95ffc8da78631011ed6b24cdd573f977a11e794811",
	  "ffffffffffffffffffffffff99def836146bc9b1b4d22831", "1" },
	{ "secp224r1", "1.3.132.0.33", "ffffffffffffffffffffffffffffffff000000000000000000000001",
	  "fffffffffffffffffffffffffffffffefffffffffffffffffffffffe",
	  "b4050a850c04b3abf54132565044b0b7d7bfd8ba270b39432355ffb4",
	  "b70e0cbd6bb4bf7f321390b94a03c1d356c21122343280d6115c1d21",
	  "bd376388b5f723fb4c22dfe6cd4375a05a07476444d5819985007e34",
	  "ffffffffffffffffffffffffffff16a2e0b8f03e13dd29455c5c2a3d", "1" },
	{ "secp256r1", "1.2.840.10045.3.1.7", "ffffffff00000001000000000000000000000000ffffffffffffffffffffffff",
	  "ffffffff00000001000000000000000000000000fffffffffffffffffffffffc",
	  "5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b",
	  "6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296",
	  "4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5",
	  "ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551", "1" },
	{ "secp384r1", "1.3.132.0.34", "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000ffffffff",
	  "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000fffffffc",
	  "b3312fa7e23ee7e4988e056be3f82d19181d9c6efe8141120314088f5013875ac656398d8a2ed19d2a85c8edd3ec2aef",
	  "aa87ca22be8b05378eb1c71ef320ad746e1d3b628ba79b9859f741e082542a385502f25dbf55296c3a545e3872760ab7",
	  "3617de4a96262c6f5d9e98bf9292dc29f8f41dbd289a147ce9da3113b5f0b8c00a60b1ce1d7e819d7a431d7c90ea0e5f",
	  "ffffffffffffffffffffffffffffffffffffffffffffffffc7634d81f4372ddf581a0db248b0a77aecec196accc52973", "1" },
	{ "secp521r1", "1.3.132.0.35", "1ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff",
	  "1fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffc",
	  "51953eb9618e1c9a1f929a21a0b68540eea2da725b99b315f3b8b489918ef109e156193951ec7e937b1652c0bd3bb1bf073573df883d2c34f1ef451fd46b503f00",
	  "c6858e06b70404e9cd9e3ecb662395b4429c648139053fb521f828af606b4d3dbaa14b5e77efe75928fe1dc127a2ffa8de3348b3c1856a429bf97e7e31c2e5bd66",
	  "11839296a789a3bc0045c8a5fb42c7d1bd998f54449579b446817afbd17273e662c97ee72995ef42640c550b9013fad0761353c7086a272c24088be94769fd16650",
	  "1fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffa51868783bf2f966b7fcc0148f709a5d03bb5c9b8899c47aebb6fb71e91386409", "1" }
    };

    /**
     * Only static lookups; no instances.
     */
    private CurveList() {}

    /**
     * Builds one spec from a row. A field entry without a colon is a hex prime and gives an
     * FpParameterSpec with no seed. An entry like "163:7,6,3" splits at the colon into m = 163 and
     * basis {7, 6, 3}, and "233:74" into m = 233 and basis {74}, giving an F2mParameterSpec. The
     * row's name and OID go in as the last two arguments.
     */
    private static ECParams make(String[] c)
    {
	byte[] a = hex(c[3]), b = hex(c[4]), gx = hex(c[5]), gy = hex(c[6]), n = hex(c[7]);
	// Parsed in base 10 by Integer.parseInt; the table's cofactors are single digits, which read
	// the same in base 10 and 16.
	int h = Integer.parseInt(c[8]);
	int colon = c[2].indexOf(':');
	if (colon < 0)
	    return new FpParameterSpec(a, b, null, gx, gy, n, h, hex(c[2]), c[0], c[1]);
	String[] k = c[2].substring(colon + 1).split(",");
	int[] basis = new int[k.length];
	for (int i = 0; i < k.length; i++)
	    basis[i] = Integer.parseInt(k[i]);
	return new F2mParameterSpec(a, b, null, gx, gy, n, h,
				    Integer.parseInt(c[2].substring(0, colon)), basis, c[0], c[1]);
    }

    /**
     * BigInteger.toByteArray gives the minimal two's-complement form, so a value whose top hex
     * digit is 8 or more gains a leading zero byte: "ff" gives {0x00, 0xff}, while "1" gives
     * {0x01}.
     */
    private static byte[] hex(String s)
    {
	return new BigInteger(s, 16).toByteArray();
    }

    /**
     * The curve with the given name or dotted OID; "ImplicitlyCA" is the curve named in the
     * SystemConfig.
     * @exception IllegalArgumentException for an unknown curve.
     */
    public static ECParams byName(String name)
    {
	// The alias is replaced before the scan, so the configured name must itself be a table name or
	// OID.
	if ("ImplicitlyCA".equals(name))
	    name = SystemConfig.getConfig().getCurve();
	// Names match ignoring case and OIDs match exactly; the first matching row wins, and a null
	// name matches nothing and falls through to the exception.
	for (int i = 0; i < CURVES.length; i++)
	    if (CURVES[i][0].equalsIgnoreCase(name) || CURVES[i][1].equals(name))
		return make(CURVES[i]);
	// The message carries the name after any alias replacement.
	throw new IllegalArgumentException("unknown curve " + name);
    }

    /**
     * The curve with the given dotted OID.
     * @exception IllegalArgumentException for an unknown OID.
     */
    public static ECParams byOID(String oid)
    {
	// Exact string match on the dotted OID; names and the alias are not accepted here.
	for (int i = 0; i < CURVES.length; i++)
	    if (CURVES[i][1].equals(oid))
		return make(CURVES[i]);
	throw new IllegalArgumentException("unknown curve OID " + oid);
    }

    /**
     * The smallest curve of the field type (FP or F2M) whose field has at least the given number
     * of bits, or null if there is none.
     */
    public static ECParams bySize(int bits, int fieldType)
    {
	ECParams best = null;
	for (int i = 0; i < CURVES.length; i++) {
	    // Prime rows are those with no colon in the field entry; any fieldType other than FP
	    // selects the binary rows, just as F2M does.
	    if ((CURVES[i][2].indexOf(':') < 0) != (fieldType == FP))
		continue;
	    // Every row of the type is built just to read its size, so each call constructs several
	    // specs.
	    ECParams p = make(CURVES[i]);
	    // Strict less-than keeps the first row of a given size. E.g. for 200 bits among sizes 192,
	    // 224 and 256, 192 fails the test, 224 is taken, and 256 is not smaller, so 224 is
	    // returned.
	    if (p.getSize() >= bits && (best == null || p.getSize() < best.getSize()))
		best = p;
	}
	// Null when no row of that field type reaches the requested bits, e.g. a request larger than
	// every field of that type.
	return best;
    }

    /**
     * The named curve with the same values as p (names and OIDs aside), or null if there is none.
     */
    public static ECParams byValue(ECParams p)
    {
	// The match depends on the equals of the spec classes built by make; the object returned is
	// the table curve, not p.
	for (int i = 0; i < CURVES.length; i++) {
	    ECParams c = make(CURVES[i]);
	    if (c.equals(p))
		return c;
	}
	// Null means no table curve equals p.
	return null;
    }

    /**
     * Convert curve parameters between the two spec families. toJavax true: internal ECParams to
     * a javax.security.spec.ECParameterSpec; false: javax ECParams to internal ECParams, the
     * named curve when the OID is known. Parameters already of the target family are returned as
     * they are.
     */
    public static AlgorithmParameterSpec convertParams(AlgorithmParameterSpec p, boolean toJavax)
    {
	if (toJavax) {
	    // Anything that is not an internal ECParams, or that is already also a javax ECParams,
	    // passes through unchanged.
	    if (!(p instanceof ECParams) || p instanceof javax.security.interfaces.ECParams)
		return p;
	    ECParams e = (ECParams)p;
	    // The base point coordinates come from the PointParams, because the javax constructors
	    // take gx and gy separately.
	    byte[] gx = e.getPoint().getX(), gy = e.getPoint().getY();
	    // Seed, order, cofactor and OID carry across, and the prime comes from getPrime.
	    if (e instanceof FpParams)
		return new javax.security.spec.FpParameterSpec(e.getA(), e.getB(), e.getSeed(), gx, gy,
		    e.getPointOrder(), e.getCofactor(), ((FpParams)e).getPrime(), e.getOID());
	    // Any internal params that are not FpParams are cast to F2mParams, and the field size from
	    // getSize becomes m.
	    return new javax.security.spec.F2mParameterSpec(e.getA(), e.getB(), e.getSeed(), gx, gy,
		e.getPointOrder(), e.getCofactor(), e.getSize(), ((F2mParams)e).getBasis(), e.getOID());
	}
	// The reverse direction mirrors the first test: only a javax ECParams that is not also an
	// internal one is converted.
	if (!(p instanceof javax.security.interfaces.ECParams) || p instanceof ECParams)
	    return p;
	javax.security.interfaces.ECParams j = (javax.security.interfaces.ECParams)p;
	// A known OID discards the given values and returns the table curve, which also carries the
	// table's name; without a match the values are copied with a null name.
	if (j.getOID() != null)
	    for (int i = 0; i < CURVES.length; i++)
		if (CURVES[i][1].equals(j.getOID()))
		    return make(CURVES[i]);
	if (j instanceof javax.security.interfaces.FpParams)
	    return new FpParameterSpec(j.getA(), j.getB(), j.getSeed(), j.getGx(), j.getGy(),
		j.getPointOrder(), j.getCofactor(), ((javax.security.interfaces.FpParams)j).getPrime(),
		null, j.getOID());
	// Anything other than javax FpParams is treated as javax F2mParams, whose getBasis supplies
	// the reduction exponents.
	return new F2mParameterSpec(j.getA(), j.getB(), j.getSeed(), j.getGx(), j.getGy(),
	    j.getPointOrder(), j.getCofactor(), j.getSize(),
	    ((javax.security.interfaces.F2mParams)j).getBasis(), null, j.getOID());
    }
}
