package javax.security.spec;

/**
 * An elliptic curve public key: the affine coordinates of the public point and the curve
 * parameters.
 */
public class ECPublicKeySpec extends ECKeySpec
{
    private byte[] x, y;

    public ECPublicKeySpec(byte[] x, byte[] y, ECParameterSpec params)
    {
	super(params);
	this.x = x.clone();
	this.y = y.clone();
    }

    public byte[] getX()
    {
	return x.clone();
    }

    public byte[] getY()
    {
	return y.clone();
    }
}
