package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.fips.FIPSException;
import com.zalmerix.ecc.fips.Zeroizeable;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.jcae.CurveList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** EC public key holding the public point together with its curve parameters and codec.
*/
public class ECPublicKeySpec extends ECKeySpec
   implements Zeroizeable, ECPublicKey, Serializable
{

   /** The public point.
   */
	private PointParams point = null;

   /** The curve parameters.
   */
   private ECParams params = null;
	private int codecId;
	private int pointFormat;

   /** lazily created codec
   */
   private transient CryptoCodec cachedCodec = null;

   private boolean zeroized = false;

   /**Creates this key from a point and its parameters.
   @param codecId The codec to use.
   @param pointFormat The point encoding format used by getEncoded().
   @param point The public point; must not be null.
   @param params The curve parameters.
	*/
	public ECPublicKeySpec(int codecId, int pointFormat, PointParams point, ECParams params){
		this.codecId = codecId;
		this.pointFormat = pointFormat;
		// The point is checked after the ids are stored, so a failed construction never yields a
		// usable key.
		if (point == null) {
			throw new IllegalArgumentException(
				"parameters cannot be null.");
		}
		this.point = point;
		this.params = params;
	}

   public ECPublicKeySpec(int codecId, int pointFormat, ECParams params, byte[] qBytes,
      int offset, int length)
   {
      init(codecId,pointFormat,params,qBytes,offset,length);
   }

   public void init (int codecId, int pointFormat, ECParams params, byte[] qBytes,
      int offset, int length)
   {
      this.codecId = codecId;
      this.pointFormat = pointFormat;
      this.params = params;
      String curveObjectId = null;
      if (this.params != null)
         curveObjectId = this.params.getOID();
      // As in the private key, mode 2 decodes and the given curve identifier is passed along when
      // known.
      codec().init(2,
         curveObjectId == null ? null : new Object[] { curveObjectId });
      Object[] publicKey = codec().codecToObject(qBytes,offset,length,
         true);
      String curveOID = publicKey[1].toString();
      if (curveOID.equals("ECParameters")) {
         throw new IllegalArgumentException(
            "cannot decode full params");
      }
	   // look up the curve by the decoded identifier unless it matches the given parameters
      if (curveOID.equals("ImplicitlyCA")||
            curveObjectId == null || !curveOID.equals(curveObjectId)) {
         this.params = CurveList.byName(curveOID);
      }

		byte[] pv = (byte[])publicKey[2];
		// The point is built after the curve is resolved, so it always uses the final parameters.
		point = new PointSpec(pv,0,pv.length,this.params);
   }

   /**Serialize this key to OutputStream.
   @throws IOException
   */
   private void writeObject(ObjectOutputStream out)
      throws IOException{

      out.writeObject(new Integer(codecId));
      out.writeObject(new Integer(pointFormat));

      // Unlike the private key, there is no ImplicitlyCA fallback. Parameters must be set, or
      // serialization throws.
      ECParams params = getECParams();
      // The write order must match readObject field for field.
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


      if (params instanceof F2mParameterSpec) {
         out.writeObject ("F2m");
         out.writeObject (new Integer (((F2mParameterSpec)params).getSize()));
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

   /**
   * Deserialize from an input stream.
   * @throws IOException
   */
   private void readObject(ObjectInputStream in)
      throws ClassNotFoundException, IOException {

      int codecId = ((Integer)in.readObject()).intValue();
      int pointFormat = ((Integer)in.readObject()).intValue();
      FFParameterSpec params = null;

      int cofactor = ((Integer)in.readObject()).intValue();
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

      // The point is decoded again from the encoding against the rebuilt or looked-up curve.
      init(codecId, pointFormat, params, encoding, 0, encoding.length);
   }

   /**
   @return This key encoded by its codec, with the point in this key's point format.
   */
   public byte[] getEncoded() {
      return (getEncoded(pointFormat));
   }

   /**
   @param format The point encoding format.
   @return This key encoded by its codec, with the point in the given format.
   */
   public byte[] getEncoded(int format) {
	   // The point encoding follows the requested format, so one key can produce different
	   // encodings.
	   byte[] pv = point.getEncoded(format);
      String oid = null;
      if (params != null)
         oid = params.getOID();
      codec().init(1,
         oid == null ? null : new Object[] { oid });
	   return (byte[])codec().codecToObject(pv,0,pv.length,true)[1];
   }

   /**
   @return The contained curve parameters.
   */
   public ECParams getECParams() {
      return this.params;
   }

   /**
   @return The x coordinate of the public point.
   */
   public byte[] getX (){
		return point.getX();
   }

   /**
   @return The y coordinate of the public point.
   */
   public byte[] getY (){
		return point.getY();
   }

   public PointParams getPoint (){
      return this.point;
   }

   /**
   @return A text view of the point and the parameters.
   */
   public String toString(){
      // Only a zeroized key, with both fields null, has the short form. Any other null field
      // throws.
      if (point == null && params == null) {
         return "[ key: 0 params: 0 ]";
      }
      return "[ key: "+point.toString()+" params: "
	      + params.toString()+" ] ";
   }

   /**
   @return True iff obj is an ECPublicKeySpec with an equal point and equal parameters.
   */
   public boolean equals (Object obj)
   {  if( obj instanceof ECPublicKeySpec )
      {  ECPublicKeySpec okey = (ECPublicKeySpec)obj;
			// Both point and parameters must be non-null; a zeroized key throws here.
			return point.equals(okey.getPoint())&&params.equals(okey.getECParams());
      }
      return false;
   }

   /**
   @return A hash of the point and the parameters, which equals compares.
   */
   public int hashCode ()
   {  return point.hashCode() ^ params.hashCode();
   }

   /**Lazily initializes the codec.*/
   public CryptoCodec codec () {
      if (cachedCodec == null)
         cachedCodec = CryptoCodec.getInstance("ECPublicKey",codecId);
      return cachedCodec;
   }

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
   * Drops the point and parameters and marks the key zeroized.
   */
   public void zeroize () throws FIPSException {
		// A public point has nothing to overwrite; dropping the references is the whole
		// zeroization.
		point = null;
      params = null;
      zeroized = true;
   }

   protected void finalize() throws Throwable {
      super.finalize();
      if (!isZeroized()) {
         zeroize();
      }
   }
}
