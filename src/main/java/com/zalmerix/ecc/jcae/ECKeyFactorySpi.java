/*
 * Converts between this provider's EC key objects and JCA key specs: plain EC specs, X.509 and
 * PKCS#8 encodings, and an encoded public point. The constructor reads settings once: the encoding
 * format, point compression, a default curve spec and a shared decoding transform. These settings
 * go into every key the factory builds. Encoded keys pass through the shared transform, which is
 * re-initialised for the expected key interface right before each decode. Curve parameters cross
 * between the javax spec form and the provider's ECParams form through CurveList.convertParams,
 * whose boolean picks the direction.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECKey;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;
import com.zalmerix.ecc.system.SystemConfig;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.security.spec.ECParameterSpec;
import javax.security.spec.ECPrivateKeySpec;
import javax.security.spec.ECPublicKeySpec;
import javax.security.spec.ECRawPublicKeySpec;

public final class ECKeyFactorySpi extends KeyFactorySpi
{
  /**
   * Encoding format code from SystemConfig, handed to every ECPrivateKey and ECPublicKey built
   * here.
   */
  private int format;
  /**
   * Point compression setting, passed to built public keys and used when encoding the point for
   * ECRawPublicKeySpec.
   */
  private int ptCompression;
  /**
   * Default curve spec named ImplicitlyCA, supplied to the transform whenever X.509 or PKCS#8
   * bytes are decoded.
   */
  private AlgorithmParameterSpec curveSpec;
  /**
   * One transform instance serves both decode paths, so each path calls init itself and no earlier
   * setup carries over.
   */
  private CryptoTransform keyTransform;
  /**
   * The two key interface tokens tell the transform which key type to build from the encoded
   * bytes.
   */
  private static final Class ecPrivateKeyClass =
    com.zalmerix.ecc.interfaces.ECPrivateKey.class;
  private static final Class ecPublicKeyClass =
    com.zalmerix.ecc.interfaces.ECPublicKey.class;
  /**
   * These spec tokens are tested with isAssignableFrom, so a requested subclass of the spec also
   * matches its branch.
   */
  private static final Class x509SpecClass =
    X509EncodedKeySpec.class;
  private static final Class pkcs8SpecClass =
    PKCS8EncodedKeySpec.class;
  private static final Class rawPublicSpecClass =
    ECRawPublicKeySpec.class;

  public ECKeyFactorySpi()
  {
    SystemConfig config = SystemConfig.getConfig();
    curveSpec = CurveList.byName("ImplicitlyCA");
    format = config.getFormat();
    ptCompression = config.getPtCompression();
    // Looked up once per factory under the name KEYFAC; every encoded-key decode reuses it.
    keyTransform =
      (CryptoTransform)
      CryptoManager.getInstance(CryptoTransform.TYPE, "KEYFAC");
  }

  /**
   * Accepts ECPrivateKeySpec, a scalar with a javax curve spec, or PKCS8EncodedKeySpec; any other
   * spec class reaches the final throw.
   */
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if(keySpec instanceof ECPrivateKeySpec)
    {
      ECPrivateKeySpec spec = (ECPrivateKeySpec) keySpec;
      // Passing false yields the provider's ECParams, as the cast shows.
      ECParams params =
        (ECParams) CurveList.convertParams(spec.getParams(), false);

      return new
        ECPrivateKey(format, spec.getExp(), params);
    }
    else if(keySpec instanceof PKCS8EncodedKeySpec)
    {
      byte[] discreteKey =
        ((PKCS8EncodedKeySpec) keySpec).getEncoded();
      // Targets the private-key interface with the default curve spec, using the same mode value
      // as the public path.
      keyTransform.init(
        5, new Object[]
        {
          ecPrivateKeyClass, curveSpec
        }, null);

      // The whole encoded array is decoded in one call; bytes it cannot decode are reported as
      // InvalidKeySpecException.
      com.zalmerix.ecc.interfaces.ECPrivateKey spec;
      try
      {
        spec = (com.zalmerix.ecc.interfaces.ECPrivateKey)
          keyTransform.transformToObject(
            discreteKey,
            0,
            discreteKey.length,
            true);
      }
      catch(IllegalArgumentException iae)
      {
        // Re-thrown as the checked exception KeyFactory callers expect, keeping the original as
        // cause.
        throw new InvalidKeySpecException(iae.getMessage(), iae);
      }

      return new ECPrivateKey(format,spec);
    }

    throw new InvalidKeySpecException(
      "does not support " + keySpec.getClass().getName());
  }

  /**
   * Handles three kinds of spec: affine X and Y with a curve spec, X.509 bytes decoded by the
   * shared transform, and an encoded point decoded on the curve's point object.
   */
  protected PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    if(keySpec instanceof ECPublicKeySpec)
    {
      ECPublicKeySpec spec = (ECPublicKeySpec) keySpec;
      ECParameterSpec paramsSpec = spec.getParams();

      return new ECPublicKey(format, ptCompression, spec.getX(),
        spec.getY(), (ECParams) CurveList.convertParams(paramsSpec, false));
    }
    else if(keySpec instanceof X509EncodedKeySpec)
    {
      byte[] discreteKey =
        ((X509EncodedKeySpec) keySpec).getEncoded();
      // Must run here because the previous init may have targeted private keys.
      keyTransform.init(
        5, new Object[]
        {
          ecPublicKeyClass, curveSpec
        }, null);

      com.zalmerix.ecc.interfaces.ECPublicKey spec;
      try
      {
        spec = (com.zalmerix.ecc.interfaces.ECPublicKey)
          keyTransform.transformToObject(
            discreteKey,
            0,
            discreteKey.length,
            true);
      }
      catch(IllegalArgumentException iae)
      {
        throw new InvalidKeySpecException(iae.getMessage(), iae);
      }

      return new ECPublicKey(format,ptCompression,spec);
    }
    else if (keySpec instanceof ECRawPublicKeySpec)
    {
      ECRawPublicKeySpec spec = (ECRawPublicKeySpec) keySpec;
      ECParameterSpec paramsSpec = spec.getParams();
      byte[] discreteKey = spec.getPt();
      ECParams params = (ECParams) CurveList.convertParams(paramsSpec, false);
      // Decodes the whole byte array from offset 0; the resulting X and Y become the key, built on
      // the converted parameters.
      PointParams point =
        params.getPoint().getDecoded(
          discreteKey,0,discreteKey.length);
      return new ECPublicKey(format, ptCompression, point.getX(),
        point.getY(), params);
    }

    throw new InvalidKeySpecException(
      "does not support " + keySpec.getClass().getName());
  }

  /**
   * Dispatch is on the requested class. X.509 and PKCS#8 specs are built only for a matching key
   * kind and format string. The raw point spec is built only for public keys, and any other class
   * falls back to the plain EC spec for the key's kind. A spec still null at the end means no
   * combination fit.
   */
  protected KeySpec engineGetKeySpec(
    Key key,
    Class keySpec)
    throws InvalidKeySpecException
  {
    if(key instanceof ECKey)
    {
      KeySpec spec = null;

      if(x509SpecClass.isAssignableFrom(keySpec))
      {
        ECKey ecKey = (ECKey) key;

        // A public key reporting a format other than X.509 leaves spec null, which leads to the
        // throw below.
        if(key instanceof com.zalmerix.ecc.interfaces.ECPublicKey &&
          key.getFormat().equals("X.509"))
        {
          spec = new X509EncodedKeySpec(ecKey.getEncoded());
        }
      }
      else if(pkcs8SpecClass.isAssignableFrom(keySpec))
      {
        ECKey ecKey = (ECKey) key;

        if(key instanceof com.zalmerix.ecc.interfaces.ECPrivateKey &&
          key.getFormat().equals("PKCS#8"))
        {
          spec = new PKCS8EncodedKeySpec(ecKey.getEncoded());
        }
      }
      else if(rawPublicSpecClass.isAssignableFrom(keySpec))
      {
        if (key instanceof com.zalmerix.ecc.interfaces.ECPublicKey)
        {
          com.zalmerix.ecc.interfaces.ECPublicKey pubKey =
            (com.zalmerix.ecc.interfaces.ECPublicKey) key;
          // Uses this factory's compression setting, not anything held by the key.
          byte[] pt =
            pubKey.getPoint().getEncoded(ptCompression);
          ECParameterSpec params = (ECParameterSpec)
             CurveList.convertParams(pubKey.getECParams(), true);
          spec = new ECRawPublicKeySpec(pt, params);
        }
      }
      else
      {
        // The curve parameters go to javax form first (true selects that direction); the spec type
        // then follows the key kind.
        ECParameterSpec spec2 = (ECParameterSpec)
          CurveList.convertParams(((ECKey)key).getECParams(), true);

        if(key instanceof com.zalmerix.ecc.interfaces.ECPrivateKey)
        {
          com.zalmerix.ecc.interfaces.ECPrivateKey key2 =
            (com.zalmerix.ecc.interfaces.ECPrivateKey) key;
          spec = new ECPrivateKeySpec(key2.getExp(), spec2);
        }
        else
        {
          com.zalmerix.ecc.interfaces.ECPublicKey key2 =
            (com.zalmerix.ecc.interfaces.ECPublicKey) key;
          spec = new ECPublicKeySpec(key2.getX(), key2.getY(), spec2);
        }

        // Example: asking for ECPublicKeySpec with a private key builds an ECPrivateKeySpec;
        // isInstance is false, so spec becomes null and the call throws.
        if(!keySpec.isInstance(spec))
          spec = null;
      }

      if(spec != null)
        return spec;

      throw new InvalidKeySpecException(
        "does not support " + keySpec.getName());
    }

    // Keys that do not implement this provider's ECKey are refused outright.
    throw new InvalidKeySpecException(
      "do not support " + key.getClass().getName());
  }

  /**
   * Keys already of this provider's ECKey type come back unchanged. javax EC keys are rebuilt from
   * their scalar or X and Y plus converted curve parameters, and anything else throws.
   */
  protected Key engineTranslateKey(Key key)
    throws InvalidKeyException
  {
    if(key instanceof ECKey)
      return key;
    else if(key instanceof javax.security.interfaces.ECKey)
    {
      ECParams params = (ECParams)
        CurveList.convertParams(((javax.security.interfaces.ECKey) key).getParams(), false);

      // A javax ECKey that is not a private key is taken as public and cast accordingly.
      if(key instanceof javax.security.interfaces.ECPrivateKey)
      {
        byte[] exp =
          ((javax.security.interfaces.ECPrivateKey) key).getExp();

        return new ECPrivateKey(format, exp, params);
      }
      else
      {
        javax.security.interfaces.ECPublicKey key2 =
          (javax.security.interfaces.ECPublicKey) key;

        return new ECPublicKey(format, ptCompression,
          key2.getX(), key2.getY(), params);
      }
    }

    throw new InvalidKeyException(
      "invalid key" + key.getClass().getName());
  }
}
