/*
 * Picks the Translator for the running Java platform, either an identity translator built at class
 * load or a JDK 1.5 translator loaded by reflection on first use and then cached. Each
 * getTranslator call decides afresh from java.specification.version and the JDK_1_3_Compatibility
 * property.
 */
package com.zalmerix.ecc.util;

import com.zalmerix.ecc.jcae.IdentityTranslator;
import com.zalmerix.ecc.jcae.Translator;

import java.lang.reflect.Method;

public class JDKVersion {

	private static String javaSpecVersion = 
		System.getProperties().getProperty("java.specification.version");

	private static String jdk13Compatibility = "YES";

	private static Translator jdk13Translator;
	static {
		jdk13Translator = new IdentityTranslator();
	}
	private static transient Translator jdk15Translator = null;


	public static String getVersion() {
		return javaSpecVersion;
	}

	public static Translator getTranslator() throws IllegalArgumentException {
		// Read the property on every call so that changes to it take effect
		jdk13Compatibility = 
			System.getProperties().getProperty("JDK_1_3_Compatibility");

		Translator trans = null;
		// A version of "1.8" parses to 1.8 and "11" to 11.0, and a property value of "yes" in any
		// case keeps the identity translator.
		if ((Double.parseDouble(javaSpecVersion) >= 1.5)  &&
			(jdk13Compatibility == null || 
			 !jdk13Compatibility.equalsIgnoreCase("yes")) ) {
			if (jdk15Translator == null) {
				// First time we arrive here: load the JDK 1.5 translator reflectively.
				try {
					Class c = Class.forName(
					"com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator");
					Method m = c.getMethod("getInstance");
					jdk15Translator = (Translator)m.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
					throw new IllegalArgumentException(e.getMessage());
				}
			}
			trans = jdk15Translator;
		} else {
			trans = jdk13Translator;
		}
		return trans;
	}
}
