package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.asn1der.asn1.ASN1ObjectIdentifier;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1.ECParametersChoice;
import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.jcae.CurveList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

/** EC private key holding the private value as octets together with its curve parameters and codec.
*/
public class ECPrivateKeySpec extends ECKeySpec
   implements Zeroizeable, ECPrivateKey, Serializable
{
   /** binary form of private key, in octets */
   private byte[] keyBytes;

   /** curve parameters */
   private ECParams params;

   /** identifier of the codec used for encoding and decoding */
   private int codecId;

   /** lazily created codec */
   private transient CryptoCodec cachedCodec = null;

   private boolean zeroized = false;

   public ECPrivateKeySpec()
   {
   }

   /** standard constructor, BigInt exp.
   @param codecId The codec used for getEncoded/init.
   @param exp the private key
   @param params the curve parameters of the key.
   */
   public ECPrivateKeySpec (int codecId, BigInteger exp, ECParams params) 
   {
      this.codecId = codecId;
      this.params = params;
      // BigInteger is two's-complement signed, so it may carry leading zero bytes; skip them.
      byte[] rawExp = exp.toByteArray();
      int rawExpOffset = 0;
      while (rawExpOffset < rawExp.length)
      {  if (rawExp[rawExpOffset] == 0)
         {  rawExpOffset++;
         }
         else  break;
      }
      // The key always has the byte length of the curve order. Shorter values are right-aligned
      // with leading zeros.
      keyBytes = new byte[params.getPointOrder().length];
      // For example, with a 32-byte order and a value whose sign byte plus 31 significant bytes
      // make 32 raw bytes, the zero sign byte is skipped. Copying then starts at offset 1. A value
      // longer than the order gives a negative offset and the copy throws.
      int keyBytesOffset = keyBytes.length - (rawExp.length - rawExpOffset);
      System.arraycopy(rawExp, rawExpOffset, keyBytes, keyBytesOffset,
         rawExp.length - rawExpOffset);

   }

   public ECPrivateKeySpec(int codecId, ECParams params, byte[] encoding,
      int offset, int length) {
      init(codecId,params,encoding,offset,length);
   }

   /**Decodes the key from its codec encoding and resolves the curve parameters from the encoded curve identifier.
   @param encoding The encoded key.
   */
   public void init (int codecId, ECParams params, byte[] encoding, int offset,
      int length){
      this.codecId = codecId;
      this.params = params;
      String curveObjectId = null;
      if (this.params != null)
         curveObjectId = this.params.getOID();
      // Mode 2 is used here for decoding; getEncoded uses mode 1. The given curve identifier, when
      // present, is passed to the codec.
      codec().init(2,
         curveObjectId == null ? null : new Object[] { curveObjectId });
      Object[] privateKey = codec().codecToObject(encoding, offset, 
         length, true);
      // The private value may come back either wrapped as an octet string or as raw bytes.
      if (privateKey[2] instanceof ASN1OctetString)
         keyBytes = ((ASN1OctetString)privateKey[2]).getOctets();
      else
         keyBytes = (byte[])privateKey[2];
      String curveOID = null;
      if (privateKey[1] instanceof ECParametersChoice) {
         ASN1ObjectIdentifier oid;
         if ((oid = ((ECParametersChoice) privateKey[1]).getNamedCurve()) != null)
            curveOID = oid.toString();
         else
            curveOID = "noCurveInAsnOID";
      }
      else
         curveOID = privateKey[1].toString();

      // Explicitly encoded curve parameters cannot be resolved to a known curve, so they are
      // rejected.
      if (curveOID.equals("ECParameters")) {
         throw new IllegalArgumentException(
            "cannot decode full params");
      }

      // look up the curve by the decoded identifier unless it matches the given parameters
      if (curveOID.equals("ImplicitlyCA")||
            curveObjectId == null || !curveOID.equals(curveObjectId)) {
         this.params = CurveList.byName(curveOID);
      }
   }

   /**Serialize this key to OutputStream.
   @throws IOException
   */
   private void writeObject(ObjectOutputStream out)
      throws IOException {

      out.writeObject(new Integer(codecId));

      // getECParams falls back to the ImplicitlyCA curve when no parameters are set, so
      // serialization never writes null parameters.
      ECParams params = getECParams();
      // The fields below must be written in exactly the order readObject reads them back.
      out.writeObject (new Integer(params.getCofactor()));
      out.writeObject (params.getA());
      out.writeObject (params.getB());
      out.writeObject (params.getPoint().getX());
      out.writeObject (params.getPoint().getY());
      out.writeObject (params.getPointOrder());
      out.writeObject (params.getOID());

      if (params.getSeed() != null) {
         out.writeObject (new Boolean(true));
         out.writeObject (params.getSeed());
      }
      else {
         out.writeObject (new Boolean(false));
      }


      // Parameters that are not F2m are cast to Fp, so any other parameter type fails here with a
      // ClassCastException.
      if (params instanceof F2mParameterSpec) {
         out.writeObject ("F2m");
         out.writeObject (new Integer (params.getSize()));
         out.writeObject (((F2mParameterSpec)params).getName());
         out.writeObject (((F2mParameterSpec)params).getBasis());
      }
      else {
         out.writeObject ("Fp");
         out.writeObject (((FpParameterSpec)params).getPrime());
         out.writeObject (((FpParameterSpec)params).getName());
      }

      out.writeObject(getEncoded());
   }

   /**Deserialize from an input stream.
   @throws IOException
   @throws ClassNotFoundException
   */
   private void readObject(ObjectInputStream in)
      throws ClassNotFoundException, IOException {

      int codecId = ((Integer) in.readObject()).intValue();
      FFParameterSpec params = null;

      int cofactor = ((Integer) in.readObject()).intValue();
      byte[] a = (byte[]) in.readObject();
      byte[] b = (byte[]) in.readObject();

      byte[] gx = (byte[]) in.readObject();
      byte[] gy = (byte[]) in.readObject();

      byte[] order = (byte[]) in.readObject();

      String oid = (String) in.readObject();

      boolean hasSeed = ((Boolean)in.readObject()).booleanValue();
      byte[] seed = null;
      if (hasSeed) {
         seed = (byte[]) in.readObject();
      }

      String fieldType = (String) in.readObject();

      // An unknown field type leaves params null. init then relies on the curve identifier inside
      // the encoding.
      if (fieldType.equals("F2m")) {
         int degree = ((Integer) in.readObject()).intValue();
         String name = (String) in.readObject();
         int[] basis = (int[]) in.readObject();
         params = new F2mParameterSpec(a, b, seed, gx, gy, order,
            cofactor, degree, basis, name, oid);
      }
      else if (fieldType.equals("Fp")) {
         byte[] prime = (byte[])in.readObject();
         String name = (String)in.readObject();
         params = new FpParameterSpec(a, b, seed, gx, gy, order,
            cofactor, prime, name, oid);
      }

      byte[] encoding = (byte[]) in.readObject();

      // The curve is resolved again from the encoded identifier. The rebuilt parameters are kept
      // only when that identifier matches their OID.
      init(codecId, params, encoding, 0, encoding.length);
   }

   /**
   @return the key encoded by its codec.
   */
   public byte[] getEncoded() {
      String oid = null;
      if (params != null)
         oid = params.getOID();
      codec().init(1,
         oid == null ? null : new Object[] { oid });
      return (byte[])codec().codecToObject(keyBytes,0,keyBytes.length,true)[1];
   }

  /**
   @return The contained parameters. The implicitly CA parameter set is looked up if there are none.
   */
   public ECParams getECParams() {
      if (params == null) {
         params = CurveList.byName ("ImplicitlyCA");
      }
      return params;
   }

   /**Get private exponent.
   @return a copy of the key octets.
   */
   public byte[] getExp() {
      byte[] exp = new byte[keyBytes.length];
      System.arraycopy(keyBytes, 0, exp, 0, exp.length);
      return exp;
   }

   /** Text form with the curve; the private key value is not shown. */
   public String toString(){
      if (params == null) {
         return "[ key: (not shown) curve: 0 ]"; 
      }

      return "[ key: (not shown) curve: "
         +params.toString()+" ] ";
   }

   /**
   @return true iff obj is an ECPrivateKeySpec with equal ECParams and an equal key value,
   * ignoring leading zero bytes.
   */
   public boolean equals (Object obj){
      if( obj instanceof ECPrivateKeySpec )
      {   ECPrivateKeySpec okey = (ECPrivateKeySpec)obj;
         // The parameters of this key must be non-null; a zeroized key throws here.
         if(!params.equals(okey.getECParams())) return false;
         int keyoffset=0;
         int okeyoffset=0;

         //skip leading zero bytes, in case one of the keys is longer
         for(int i=0;i<keyBytes.length && keyBytes[i]==0;i++
         ) keyoffset++;
         for(int j=0;j<okey.keyBytes.length && okey.keyBytes[j]==0;j++
         ) okeyoffset++;
         if((keyBytes.length-keyoffset)!=(okey.keyBytes.length-okeyoffset))
         {  return false;
         }

         int length = keyBytes.length-keyoffset;
         // The bytes are compared from the end backwards, so keys padded to different lengths
         // still compare equal.
         for(int i=1;i<=length;i++
         ) if(keyBytes[keyBytes.length-i]!=okey.keyBytes[okey.keyBytes.length-i]) return false;
         return true;
      }

      return false;
   }

   /**
   @return a hash of the ECParams and the key value without leading zero bytes, as equals compares
   * them.
   */
   public int hashCode (){
      return params.hashCode() ^ new BigInteger(1, keyBytes).hashCode();
   }

   /**Lazily initializes the codec.*/
   public CryptoCodec codec ()
   {
      if (cachedCodec == null)
         cachedCodec = CryptoCodec.getInstance("ECPrivateKey",codecId);
      return cachedCodec;
   }

   /**Returns true once the key has been zeroized.*/
   public boolean isZeroized (){
      return zeroized;
   }

   public boolean testZeroizationState (){
      return zeroized;
   }

   public boolean canReuse() {
      return false;
   }

   /**
   * Overwrites the key octets with zeros and drops the parameters.
   */
   public void zeroize () throws FIPSException {
      // The parameters are dropped too, so a zeroized key cannot be re-encoded with its curve.
      Arrays.fill(keyBytes,(byte)0);
      params = null;
      zeroized = true;
   }

   protected void finalize() throws Throwable {
      super.finalize();
      // Zeroizing on finalization covers keys that were never zeroized explicitly.
      if (!isZeroized()) {
         zeroize();
      }
   }
}
