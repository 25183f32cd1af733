package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.util.JDKVersion;

/** Base class of the EC key specs. The algorithm name is "EC" on JDK 1.6 and later
* unless the JDK_1_3_Compatibility property is "yes", otherwise "ECC".
* The format is taken from the key's codec.
*/
public abstract class ECKeySpec implements ECKey
{
	private static String algorithmName;

	static {
		// The name is chosen once, at class load, and shared by every key spec. Changing the
		// property later has no effect.
		algorithmName = chooseAlgorithm();
	}

	private static String chooseAlgorithm ()
	{
		String tmp = new String("ECC");
		// The version string must parse as a decimal number such as "1.6"; otherwise class loading
		// fails.
		double version = Double.parseDouble(JDKVersion.getVersion());
		String JDK_1_3_Compatibility = System.getProperty("JDK_1_3_Compatibility");
		// On 1.6 or later, "ECC" is kept only when the compatibility property equals "yes",
		// ignoring case.
		if (version >= 1.6)
			if (JDK_1_3_Compatibility != null && JDK_1_3_Compatibility.equalsIgnoreCase("yes"))
				;
			else
				tmp = new String("EC");
		return tmp;
	}

	/**Returns the algorithm name.*/
	public String getAlgorithm ()
	{
		return algorithmName;
	}
	/** Returns the encoding format of the key's codec. */
	public String getFormat (){
		return codec().getFormat();
	}

	protected abstract CryptoCodec codec();
}
