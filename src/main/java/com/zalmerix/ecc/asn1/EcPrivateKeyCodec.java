/*
 * Encodes and decodes EC private keys for the ECCodec framework, converting between raw key bytes
 * plus a curve description and an ASN.1 byte encoding. encode copies the first doff bytes of data
 * as the private key and turns the inherited curve array into parameters. It then fills result as
 * the type name followed by the encoding. decode parses the first doff bytes and lays result out
 * as the type name, a parameters label or curve name, the key octets, and then any explicit
 * parameter slots from EcParametersConverter.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.codec.ECCodec;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteDecoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1ByteEncoder;

public class EcPrivateKeyCodec extends ECCodec
{

    public EcPrivateKeyCodec()
    {
        super("SECG");
    }

    protected EcPrivateKeyCodec( String identifier )
    {
        super(identifier);
    }

    public String getType()
    {
        return "ECPrivateKey";
    }

    public int outputSize()
    {
    	// [0] type name, [1] encoded key
        return 2;
    }

    /**
     * Every result array starts with the type name, whatever size decode later asks for.
     */
    protected void initResult( int n )
    {
        super.initResult(n);
        result[0] = "ECPrivateKey";
        
    }

    protected void encode()
    {
        ECParametersChoice params = null;
        byte[] encoding = null;
        EcPrivateKeyStructure key = null;
        ASN1ByteEncoder encoder;
        

 
    	initResult(outputSize());

		// Only the first doff bytes of data count as the key; the rest of the buffer is ignored.
		byte[] privateKey = new byte[doff];
		System.arraycopy(this.data, 0, privateKey, 0, doff);

        params = EcParametersConverter.fromArray(curve);
        
        // Uses version 1 and no public key, so only the version, the key and the parameters are
        // encoded.
        key = new EcPrivateKeyStructure(1, privateKey, params, null);

        try
        {
	        encoder = new ASN1ByteEncoder();
	        key.encode(encoder);
	        encoding = encoder.toByteArray();
        }
        catch (ASN1EncodingException er)
        {
            throw new IllegalArgumentException("cannot encode key"+er.getLocalizedMessage());
        }

        result[1] = encoding;	
    }

    protected void decode()
    {
        Object[] paramsArray = null;
        byte[] encoding = new byte[doff];
        EcPrivateKeyStructure key = null;
        ASN1ByteDecoder decoder = null;

		System.arraycopy(this.data, 0, encoding, 0, this.doff);

		key = new EcPrivateKeyStructure();  
        decoder = new ASN1ByteDecoder(encoding);

        try
		{
        	key.decode(decoder);
		}
		catch (ASN1ParsingException x)
		{
			throw new IllegalArgumentException("cannot decode key: "+x.getLocalizedMessage());
		}
		paramsArray = EcParametersConverter.toArray(key.getParameters());
		
		// Implicit or named parameters need only three slots. Explicit parameters are appended
		// from slot 3, so an 8-slot prime array gives an 11-slot result.
		if ((paramsArray == null) || (paramsArray.length == 1))
		{
			initResult(3);
			if (paramsArray == null)
			{
				result[1] = "ImplicitlyCA";
			}
			else
			{
				result[1] = paramsArray[0];			
			}
		}
		else
		{
			initResult(3+paramsArray.length);
			result[1] = "ECParameters";
			int j=3;
			for (int i=0;i<paramsArray.length;i++)
			{
				result[j] = paramsArray[i];
				j++;
			}
		}
		// Slot 2 holds the raw private key octets in both branches.
		result[2] = key.getPrivateKey().getOctets();
	}
}
