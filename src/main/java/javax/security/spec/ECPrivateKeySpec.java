package javax.security.spec;

/**
 * An elliptic curve private key: the private value and the curve parameters.
 */
public class ECPrivateKeySpec extends ECKeySpec
{
    private byte[] exp;

    /**
     * @param exp the private value, big-endian.
     */
    public ECPrivateKeySpec(byte[] exp, ECParameterSpec params)
    {
	super(params);
	this.exp = exp.clone();
    }

    public byte[] getExp()
    {
	return exp.clone();
    }
}
