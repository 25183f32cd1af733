/*
 * Defines a JCA provider named Zalmerix, version 2.1, whose constructor fills the Provider
 * property table with service entries. Each "Type.Name" key maps to a class in this package that
 * the JCA instantiates when that service is requested. Each "Alg.Alias.Type.Alias" key maps
 * another name to a standard name registered under the same type. The entries are added inside a
 * privileged action when the java.version property compares at or above "1.2", and directly
 * otherwise.
 */
package com.zalmerix.ecc.jcae;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * JCA provider named Zalmerix, version 2.1. It maps service names to SPI class names in this
 * package.
 */
public final class Zalmerix extends Provider
{
  /**
   * Passed to Provider as the description returned by getInfo.
   */
  private static final String INFO = "Zalmerix Provider: For all crypto supported, see documentation";

  public Zalmerix()
  { 
    // The version is a double, so getVersion reports 2.1.
    super("Zalmerix", 2.1, INFO);
    
    // register properties inside a privileged block.
    if(System.getProperty("java.version").compareTo("1.2")>=0)
    {
      // The version check compares strings character by character: "1.8.0" vs "1.2" differs first
      // at '8' > '2', so this branch runs. doPrivileged lets the put calls pass a security
      // manager's provider-property check on the strength of this class's own permissions.
      AccessController.doPrivileged(new PrivilegedAction()
      {
       public Object run()
       {
         // All registration happens in register; run returns null because the action has no
         // result.
         register();
	 
	 return null;
       }
      });
    }
    else register();
  }
  
  /**
   * An alias resolves only to a name registered under the same service type, so every alias below
   * must point at a standard name of its own type.
   */
  private void register()
  {
    /* keypair generation. */
     
    put("KeyPairGenerator.ECDSA", "com.zalmerix.ecc.jcae.ECKPGenSpi");
    // ECNR, ECDH, ECMQV, ECES and ECAES key pairs all come from the same ECKPGenSpi class as
    // ECDSA.
    put("Alg.Alias.KeyPairGenerator.ECNR", "ECDSA");  
    put("Alg.Alias.KeyPairGenerator.ECDH", "ECDSA");  
    put("Alg.Alias.KeyPairGenerator.ECMQV", "ECDSA");  
    put("Alg.Alias.KeyPairGenerator.ECES", "ECDSA");
    put("Alg.Alias.KeyPairGenerator.ECAES", "ECDSA");
    
    // DSA key pairs are also reachable as DSAwithSHA1 and SHA/DSA.
    put("KeyPairGenerator.DSA", "com.zalmerix.ecc.jcae.DSAKPGenSpi");
    put("Alg.Alias.KeyPairGenerator.DSAwithSHA1", "DSA");
    put("Alg.Alias.KeyPairGenerator.SHA/DSA", "DSA");
 
    put("KeyPairGenerator.DH", "com.zalmerix.ecc.jcae.DHKPGenSpi");
    put("Alg.Alias.KeyPairGenerator.DiffieHellman","DH");

    put("KeyPairGenerator.RSA", "com.zalmerix.ecc.jcae.RSAKPGenSpi");
    put("Alg.Alias.KeyPairGenerator.RawRSA","RSA");

    /* key generation. */
    put("KeyGenerator.AES", "com.zalmerix.ecc.jcae.AESKeyGenSpi");
		// DESKeyGenSpi accepts only 56 as a key size.
		put("KeyGenerator.DES", "com.zalmerix.ecc.jcae.DESKeyGenSpi"); 
		put("KeyGenerator.DESede", "com.zalmerix.ecc.jcae.DESedeKeyGenSpi");
		put("KeyGenerator.DESX","com.zalmerix.ecc.jcae.DESXKeyGenSpi");
		// TDES and TripleDES both resolve to the DESede key generator.
		put("Alg.Alias.KeyGenerator.TDES","DESede");
    put("Alg.Alias.KeyGenerator.TripleDES","DESede");
    // These key generators pair with the Mac entries of the same names at the end.
    put("KeyGenerator.HmacMD5", "com.zalmerix.ecc.jcae.HmacMD5KeyGenSpi");
    put("KeyGenerator.HmacSHA1", "com.zalmerix.ecc.jcae.HmacSHA1KeyGenSpi");

    /* key factories. */ 
    put("KeyFactory.ECDSA", "com.zalmerix.ecc.jcae.ECKeyFactorySpi");
    // The same five EC aliases used for key pairs reach ECKeyFactorySpi.
    put("Alg.Alias.KeyFactory.ECNR", "ECDSA");  
    put("Alg.Alias.KeyFactory.ECDH", "ECDSA");  
    put("Alg.Alias.KeyFactory.ECMQV", "ECDSA");  
    put("Alg.Alias.KeyFactory.ECES", "ECDSA");
    put("Alg.Alias.KeyFactory.ECAES", "ECDSA");
    
    put("KeyFactory.DSA", "com.zalmerix.ecc.jcae.DSAKeyFactorySpi");
    put("Alg.Alias.KeyFactory.SHA/DSA", "DSA");
    put("Alg.Alias.KeyFactory.DSAwithSHA1", "DSA");

    put("KeyFactory.DH", "com.zalmerix.ecc.jcae.DHKeyFactorySpi");
    put("Alg.Alias.KeyFactory.DiffieHellman","DH");
    
    put("KeyFactory.RSA", "com.zalmerix.ecc.jcae.RSAKeyFactorySpi");
    put("Alg.Alias.KeyFactory.RawRSA","RSA");

    // SecretKeyFactory entries turn key specs into secret keys for the symmetric ciphers
    // registered further down.
    put("SecretKeyFactory.AES","com.zalmerix.ecc.jcae.AESSecretKeyFactorySpi");
    put("SecretKeyFactory.DES","com.zalmerix.ecc.jcae.DESSecretKeyFactorySpi");
    put("SecretKeyFactory.DESede","com.zalmerix.ecc.jcae.DESedeSecretKeyFactorySpi");
    put("SecretKeyFactory.DESX","com.zalmerix.ecc.jcae.DESXSecretKeyFactorySpi");
    // The "$" gives the binary name of the nested class PBEWithMD5AndDES inside
    // PBESecretKeyFactorySpi, which is the form class loading requires.
    put("SecretKeyFactory.PBEWithMD5AndDES", "com.zalmerix.ecc.jcae.PBESecretKeyFactorySpi$PBEWithMD5AndDES");

    /* algorithm parameters. */
    put("AlgorithmParameters.ECDSA", "com.zalmerix.ecc.jcae.ECAlgParamsSpi");
    put("Alg.Alias.AlgorithmParameters.ECNR", "ECDSA");  
    put("Alg.Alias.AlgorithmParameters.ECDH", "ECDSA");  
    put("Alg.Alias.AlgorithmParameters.ECMQV", "ECDSA");  
    put("Alg.Alias.AlgorithmParameters.ECES", "ECDSA");
    put("Alg.Alias.AlgorithmParameters.ECAES", "ECDSA");
    // Besides the scheme names, ECPublicKey and ECPrivateKey also reach ECAlgParamsSpi.
    put("Alg.Alias.AlgorithmParameters.ECPublicKey", "ECDSA");
    put("Alg.Alias.AlgorithmParameters.ECPrivateKey", "ECDSA");
    // ECIES parameters use their own class rather than the shared EC one.
    put("AlgorithmParameters.ECIES", "com.zalmerix.ecc.jcae.ECIESParamsSpi");

    // DES, DESX, DESede and AES parameters all map to one class, IVParamsSpi.
    put("AlgorithmParameters.DES", "com.zalmerix.ecc.jcae.IVParamsSpi");
		put("AlgorithmParameters.DESX", "com.zalmerix.ecc.jcae.IVParamsSpi");
		put("AlgorithmParameters.DESede", "com.zalmerix.ecc.jcae.IVParamsSpi");
    put("Alg.Alias.AlgorithmParameters.TDES", "DESede");
    put("Alg.Alias.AlgorithmParameters.TripleDES", "DESede");

    put("AlgorithmParameters.AES", "com.zalmerix.ecc.jcae.IVParamsSpi");
    put("AlgorithmParameters.RC2", "com.zalmerix.ecc.jcae.RC2ParamsSpi");
    // GCM and CCMSTAR are the two modes for which BlockCipherSpi.engineSetMode fetches a dedicated
    // transform instead of the cipher's base one.
    put("AlgorithmParameters.GCM", "com.zalmerix.ecc.jcae.GCMParamsSpi");
    put("AlgorithmParameters.CCMSTAR", "com.zalmerix.ecc.jcae.CCMSTARParamsSpi");
    // ARC2 resolves to RC2 parameters.
    put("Alg.Alias.AlgorithmParameters.ARC2", "RC2");
    
    put("AlgorithmParameters.DH", "com.zalmerix.ecc.jcae.DHAlgParamsSpi");
    put("Alg.Alias.AlgorithmParameters.DiffieHellman", "DH");

    put("AlgorithmParameters.DSA", "com.zalmerix.ecc.jcae.DSAAlgParamsSpi");
    
    put("AlgorithmParameters.PBE","com.zalmerix.ecc.jcae.PBEParamsSpi");
    put("Alg.Alias.AlgorithmParameters.PBEWithMD5andDES","PBE");

    /* algorithm parameter generation. */
    put("AlgorithmParameterGenerator.ECDSA", "com.zalmerix.ecc.jcae.ECAlgGenSpi");
    put("Alg.Alias.AlgorithmParameterGenerator.ECNR", "ECDSA");  
    put("Alg.Alias.AlgorithmParameterGenerator.ECDH", "ECDSA");  
    put("Alg.Alias.AlgorithmParameterGenerator.ECMQV", "ECDSA");  
    put("Alg.Alias.AlgorithmParameterGenerator.ECES", "ECDSA");
    put("Alg.Alias.AlgorithmParameterGenerator.ECAES", "ECDSA");
    put("Alg.Alias.AlgorithmParameterGenerator.ECPublicKey", "ECDSA");

    // The EC parameter generator takes the same aliases as EC parameters.
    put("Alg.Alias.AlgorithmParameterGenerator.ECPrivateKey", "ECDSA");
    
    /* signature scheme. */
    put("Signature.ECDSA", "com.zalmerix.ecc.jcae.ECDSASignatureSpi");
    // Each Raw signature name maps to its own class, not to an alias of the hashing variant.
    put("Signature.RawECDSA", "com.zalmerix.ecc.jcae.RawECDSASignatureSpi");

    put("Signature.ECNR", "com.zalmerix.ecc.jcae.ECNRSignatureSpi");
    put("Signature.RawECNR", "com.zalmerix.ecc.jcae.RawECNRSignatureSpi");

    put("Signature.DSA", "com.zalmerix.ecc.jcae.DSASignatureSpi");
    put("Signature.RawDSA", "com.zalmerix.ecc.jcae.RawDSASignatureSpi");
    // SHA1withDSA, DSAwithSHA1 and SHA/DSA all resolve to DSA.
    put("Alg.Alias.Signature.SHA1withDSA", "DSA");
    put("Alg.Alias.Signature.DSAwithSHA1", "DSA");
    put("Alg.Alias.Signature.SHA/DSA", "DSA");

    // A Signature requested as plain "RSA" uses RSASignSHA1Spi, the same class SHA1withRSA and its
    // four other spellings reach.
    put("Signature.RSA", "com.zalmerix.ecc.jcae.RSASignSHA1Spi");
    put("Alg.Alias.Signature.SHA1withRSA", "RSA");  
    put("Alg.Alias.Signature.RSAwithSHA1", "RSA");  
    put("Alg.Alias.Signature.SHA/RSA", "RSA");  
    put("Alg.Alias.Signature.SHA1/RSA", "RSA");
    put("Alg.Alias.Signature.SHA-1/RSA", "RSA");

    // MD5 and MD2 RSA signatures each have their own class and two aliases.
    put("Signature.MD5withRSA", "com.zalmerix.ecc.jcae.RSASignMD5Spi");
    put("Alg.Alias.Signature.MD5/RSA", "MD5withRSA");
    put("Alg.Alias.Signature.RSAwithMD5", "MD5withRSA");
   
    put("Signature.MD2withRSA", "com.zalmerix.ecc.jcae.RSASignMD2Spi");
    put("Alg.Alias.Signature.MD2/RSA", "MD2withRSA");
    put("Alg.Alias.Signature.RSAwithMD2", "MD2withRSA");

    // RawRSA likewise defaults to the SHA-1 class, with four alternate spellings.
    put("Signature.RawRSA", "com.zalmerix.ecc.jcae.RawRSASignSHA1Spi");
    put("Alg.Alias.Signature.RawRSAwithSHA1","RawRSA");
    put("Alg.Alias.Signature.SHA/RawRSA", "RawRSA");  
    put("Alg.Alias.Signature.SHA1/RawRSA", "RawRSA");
    put("Alg.Alias.Signature.SHA-1/RawRSA", "RawRSA");
    
    put("Signature.RawRSAwithMD5","com.zalmerix.ecc.jcae.RawRSASignMD5Spi");
    put("Alg.Alias.Signature.MD5/RawRSA", "RawRSAwithMD5");

    put("Signature.RawRSAwithMD2","com.zalmerix.ecc.jcae.RawRSASignMD2Spi");
    put("Alg.Alias.Signature.MD2/RawRSA", "RawRSAwithMD2");    
    
    /* key agreement protocol. */
    put("KeyAgreement.DH", "com.zalmerix.ecc.jcae.DHKeyAgreementSpi");
    put("Alg.Alias.KeyAgreement.DiffieHellman", "DH");
    // ECDH and ECMQV agreements have separate classes and no aliases.
    put("KeyAgreement.ECDH", "com.zalmerix.ecc.jcae.ECDHSpi");
    put("KeyAgreement.ECMQV", "com.zalmerix.ecc.jcae.ECMQVSpi");

    /* ECC encryption scheme. */
    put("Cipher.ECC","com.zalmerix.ecc.jcae.ECCipher");
    // ECIES is registered as a Cipher here and as AlgorithmParameters above.
    put("Cipher.ECIES", "com.zalmerix.ecc.jcae.ECIESCipherSpi");
    
    /* block ciphers. */
    put("Cipher.AES", "com.zalmerix.ecc.jcae.AESCipherSpi");
    // AESWrap resolves to AESKeyWrap.
    put("Cipher.AESKeyWrap", "com.zalmerix.ecc.jcae.AESKeyWrapCipherSpi");
    put("Alg.Alias.Cipher.AESWrap", "AESKeyWrap");
    
    /* stream ciphers. */
    put("Cipher.RC4", "com.zalmerix.ecc.jcae.ARC4Spi");
    // ARC4 resolves to RC4, served by ARC4Spi.
    put("Alg.Alias.Cipher.ARC4", "RC4");
    
    /* block ciphers. */
    put("Cipher.RC2", "com.zalmerix.ecc.jcae.ARC2CipherSpi");
    put("Alg.Alias.Cipher.ARC2", "RC2");

    put("Cipher.RC5", "com.zalmerix.ecc.jcae.RC5CipherSpi");
    put("Alg.Alias.Cipher.ARC5", "RC5");
    
    // DESCipherSpi accepts only 8-byte SecretKeys whose algorithm is "DES".
    put("Cipher.DES","com.zalmerix.ecc.jcae.DESCipherSpi");
		put("Cipher.DESX", "com.zalmerix.ecc.jcae.DESXCipherSpi");
		// DESede ciphers come from TDESCipherSpi; TDES and TripleDES resolve to DESede as for key
		// generators.
		put("Cipher.DESede", "com.zalmerix.ecc.jcae.TDESCipherSpi");
		put("Alg.Alias.Cipher.TDES", "DESede");
    put("Alg.Alias.Cipher.TripleDES", "DESede");

    put("Cipher.RSA", "com.zalmerix.ecc.jcae.RSACipherSpi");
    put("Cipher.PBEWithMD5AndDES", "com.zalmerix.ecc.jcae.PBECipherSpi");
       
    /* RNG. */
    put("SecureRandom.SHA1PRNG", "com.zalmerix.ecc.jcae.RNGSpi");
    // ECCPRESSO resolves to SHA1PRNG, a different class from SHA1Random.
    put("Alg.Alias.SecureRandom.ECCPRESSO", "SHA1PRNG");
    put("SecureRandom.SHA1Random", "com.zalmerix.ecc.jcae.SHA1RNGSpi");

    /* hash functions. */
    put("MessageDigest.SHA", "com.zalmerix.ecc.jcae.SHA1Spi");
    // The SHA-1 digest is registered as "SHA", with SHA-1 and SHA1 as aliases.
    put("Alg.Alias.MessageDigest.SHA-1", "SHA");
    put("Alg.Alias.MessageDigest.SHA1", "SHA");
    
    put("MessageDigest.SHA-256", "com.zalmerix.ecc.jcae.SHA256Spi");
    // Each SHA-2 digest also answers to its name without the hyphen.
    put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
 
    put("MessageDigest.SHA-384", "com.zalmerix.ecc.jcae.SHA384Spi");
    put("Alg.Alias.MessageDigest.SHA384", "SHA-384");

    put("MessageDigest.SHA-512", "com.zalmerix.ecc.jcae.SHA512Spi");
    put("Alg.Alias.MessageDigest.SHA512", "SHA-512");

    put("MessageDigest.MD2", "com.zalmerix.ecc.jcae.MD2Spi");
    put("MessageDigest.MD5", "com.zalmerix.ecc.jcae.MD5Spi");

    /* Hmacs. */
    put("Mac.HmacMD5","com.zalmerix.ecc.jcae.HmacMD5Spi");
    // Both Mac algorithms take keys from the matching KeyGenerator entries registered above.
    put("Mac.HmacSHA1", "com.zalmerix.ecc.jcae.HmacSha1Spi");
    
  }
}
