package com.zalmerix.ecc.system;

import java.util.Hashtable;

/**
 * <p/>
 * Hands out transforms, random bit generators and codecs by name. Every call returns a new
 * instance, so no two callers share state.
 */
public final class CryptoManager {
  private static final String TRANSFORM = "com.zalmerix.ecc.scheme.CryptoTransform";
  private static final String DRBG = "com.zalmerix.ecc.util.DRBG";
  private static final String CODEC = "com.zalmerix.ecc.codec.CryptoCodec";

  /**
   * Maps "type name/requested name" to the name of the class that serves it.
   */
  private static final Hashtable table = new Hashtable();

  static {
    // random bit generators
    put(DRBG, "SHA1Random", "com.zalmerix.ecc.util.HashRandom$SHA1Random");

    // hashes and HMAC
    put(TRANSFORM, "SHA-1", "com.zalmerix.ecc.scheme.Hash$SHA1");
    put(TRANSFORM, "SHA1", "com.zalmerix.ecc.scheme.Hash$SHA1");
    put(TRANSFORM, "SHA-224", "com.zalmerix.ecc.scheme.Hash$SHA224");
    put(TRANSFORM, "SHA224", "com.zalmerix.ecc.scheme.Hash$SHA224");
    put(TRANSFORM, "SHA-256", "com.zalmerix.ecc.scheme.Hash$SHA256");
    put(TRANSFORM, "SHA256", "com.zalmerix.ecc.scheme.Hash$SHA256");
    put(TRANSFORM, "SHA-384", "com.zalmerix.ecc.scheme.Hash$SHA384");
    put(TRANSFORM, "SHA384", "com.zalmerix.ecc.scheme.Hash$SHA384");
    put(TRANSFORM, "SHA-512", "com.zalmerix.ecc.scheme.Hash$SHA512");
    put(TRANSFORM, "SHA512", "com.zalmerix.ecc.scheme.Hash$SHA512");
    put(TRANSFORM, "MD2", "com.zalmerix.ecc.scheme.Hash$MD2");
    put(TRANSFORM, "MD5", "com.zalmerix.ecc.scheme.Hash$MD5");
    put(TRANSFORM, "HMAC", "com.zalmerix.ecc.scheme.HMAC");

    // symmetric ciphers
    put(TRANSFORM, "AES", "com.zalmerix.ecc.scheme.BlockTransform$AES");
    put(TRANSFORM, "DES", "com.zalmerix.ecc.scheme.BlockTransform$DES");
    put(TRANSFORM, "TDES", "com.zalmerix.ecc.scheme.BlockTransform$TDES");
    put(TRANSFORM, "DESX", "com.zalmerix.ecc.scheme.BlockTransform$DESX");
    put(TRANSFORM, "ARC2", "com.zalmerix.ecc.scheme.BlockTransform$ARC2");
    put(TRANSFORM, "RC5", "com.zalmerix.ecc.scheme.BlockTransform$RC5");
    put(TRANSFORM, "DESKEYGEN", "com.zalmerix.ecc.scheme.DESKeyGen");
    put(TRANSFORM, "GCM", "com.zalmerix.ecc.scheme.GCM");
    put(TRANSFORM, "ARC4", "com.zalmerix.ecc.scheme.ARC4");
    put(TRANSFORM, "AESKeyWrap", "com.zalmerix.ecc.scheme.AESKeyWrap");
    put(TRANSFORM, "CCMSTAR", "com.zalmerix.ecc.scheme.CCMSTAR");
    put(TRANSFORM, "XCBC_MAC96", "com.zalmerix.ecc.scheme.XCBC_MAC96");

    // RSA
    put(TRANSFORM, "RSA", "com.zalmerix.ecc.rsa.RSA");
    put(TRANSFORM, "RSAKEYGEN", "com.zalmerix.ecc.rsa.RSAKeyGen");
    put(TRANSFORM, "RSAKEYFAC", "com.zalmerix.ecc.rsa.RSAKeyFactory");
    put(TRANSFORM, "RSAPSS", "com.zalmerix.ecc.rsa.RSAPSS");
    put(TRANSFORM, "RawRSA", "com.zalmerix.ecc.rsa.RawRSA");
    put(TRANSFORM, "EMSA-PKCS1-v1_5-Encode", "com.zalmerix.ecc.rsa.EMSA");
    put(TRANSFORM, "EMSA-PKCS1-V1_5-Encode-NoHash", "com.zalmerix.ecc.rsa.EMSANoHash");
    put(TRANSFORM, "EME-PKCS1-v1_5-Encode", "com.zalmerix.ecc.rsa.PKCS1_5Enc");
    put(TRANSFORM, "EME-PKCS1-v1_5-Decode", "com.zalmerix.ecc.rsa.PKCS1_5Dec");
    put(TRANSFORM, "EME-OAEP-Encode", "com.zalmerix.ecc.rsa.OAEPEnc");
    put(TRANSFORM, "EME-OAEP-Decode", "com.zalmerix.ecc.rsa.OAEPDec");
    put(TRANSFORM, "NOHASH", "com.zalmerix.ecc.rsa.NoHash");
    put(TRANSFORM, "MGF1", "com.zalmerix.ecc.rsa.MGF1");
    put(TRANSFORM, "MGF1-SHA1", "com.zalmerix.ecc.rsa.MGF1");
    put(TRANSFORM, "MGF1-SHA224", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA224");
    put(TRANSFORM, "MGF1-SHA256", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA256");
    put(TRANSFORM, "MGF1-SHA384", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA384");
    put(TRANSFORM, "MGF1-SHA512", "com.zalmerix.ecc.rsa.MGF1$MGF1SHA512");

    // elliptic curves
    put(TRANSFORM, "KEYGEN", "com.zalmerix.ecc.scheme.ECKeyGen");
    put(TRANSFORM, "KEYFAC", "com.zalmerix.ecc.scheme.ECKeyFactory");
    put(TRANSFORM, "ECDSA", "com.zalmerix.ecc.scheme.ECDSA");
    put(TRANSFORM, "ECNR", "com.zalmerix.ecc.scheme.ECNR");

    // EC key agreement and encryption
    put(TRANSFORM, "ECDH", "com.zalmerix.ecc.scheme.ECDH");
    put(TRANSFORM, "ECMQV", "com.zalmerix.ecc.scheme.ECMQV");
    put(TRANSFORM, "ECES", "com.zalmerix.ecc.scheme.ECES");
    put(TRANSFORM, "ECAES", "com.zalmerix.ecc.scheme.ECAES");
    put(TRANSFORM, "ECIES", "com.zalmerix.ecc.scheme.ECIES");
    put(TRANSFORM, "KDF", "com.zalmerix.ecc.scheme.KDF");

    // DSA
    put(TRANSFORM, "DSA", "com.zalmerix.ecc.scheme.DSA");

    // Diffie-Hellman
    put(TRANSFORM, "DHPublicKeyValid", "com.zalmerix.ecc.scheme.DHPublicKeyValid");

    // codecs
    put(CODEC, "ECPrivateKey/Asn1", "com.zalmerix.ecc.asn1.PKCSPrivKeyCodec");
    put(CODEC, "ECPublicKey/Asn1", "com.zalmerix.ecc.asn1.ECPubKeyCodec");
    put(CODEC, "ECParams/Asn1", "com.zalmerix.ecc.asn1.ECParamCodec");
    put(CODEC, "ECPrivateKey/Raw", "com.zalmerix.ecc.codec.RawECKeyCodec$PrivateKey");
    put(CODEC, "ECPublicKey/Raw", "com.zalmerix.ecc.codec.RawECKeyCodec$PublicKey");
    put(CODEC, "ECDSA/Asn1", "com.zalmerix.ecc.asn1.ECSigCodec");
    put(CODEC, "DSA/Asn1", "com.zalmerix.ecc.asn1.DSASigCodec");
  }

  private CryptoManager() {
  }

  private static void put(String type, String name, String className) {
    table.put(type + "/" + name, className);
  }

  /**
   * Returns a new instance of the class registered for the given type and name.
   *
   * @param type the class or interface the result must be an instance of
   * @param name the name of the transform, generator or codec
   * @return a new instance
   * @throws IllegalArgumentException if nothing of that type is registered under that name
   */
  public static Object getInstance(Class type, String name) throws IllegalArgumentException {
    String className = (String) table.get(type.getName() + "/" + name);
    if (className == null) {
      throw new IllegalArgumentException("No " + type.getName() + " named " + name);
    }
    Object result;
    try {
      result = Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot create " + name + ": " + e);
    }
    if (!type.isInstance(result)) {
      throw new IllegalArgumentException(name + " is not a " + type.getName());
    }
    return result;
  }
}
