package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.encoding.asn.AsnBitString;
import com.zalmerix.ecc.encoding.asn.AsnDecodeException;
import com.zalmerix.ecc.encoding.asn.AsnEncodeException;
import com.zalmerix.ecc.encoding.asn.AsnInput;
import com.zalmerix.ecc.encoding.asn.AsnInteger;
import com.zalmerix.ecc.encoding.asn.AsnOctetString;
import com.zalmerix.ecc.encoding.asn.AsnOutput;
import com.zalmerix.ecc.encoding.asn.AsnSequence;

/**
 * Private key SEQUENCE: version, private key octets, then optional parameters under [0] and an
 * optional public key under [1].
 */
public class EcPrivateKeyStructure extends AsnSequence
{
    AsnInteger version;

    AsnOctetString privateKey;

    ECParametersChoice parameters;

    AsnBitString publicKey;

    public EcPrivateKeyStructure()
    {
        version = new AsnInteger();   
        privateKey = new AsnOctetString();   
        parameters = new ECParametersChoice();   
        publicKey = new AsnBitString();   
    }

    public EcPrivateKeyStructure( int version, byte[] privateKey,
        ECParametersChoice params, byte[] publicKey )
    {
        this.version = new AsnInteger(version);
        this.privateKey = new AsnOctetString(privateKey);
        this.parameters = params;
		// An empty public key counts as absent, so no [1] element is encoded.
		if ((publicKey == null) || (publicKey.length == 0))
		{
			this.publicKey = null;
		}
		else
		{
	        this.publicKey = new AsnBitString(publicKey);
		}
    }

    public ECParametersChoice getParameters()
    {
        return parameters;
    }

    public AsnOctetString getPrivateKey()
    {
    	return privateKey;
    }

    public void decodeContents(AsnInput in)
    throws AsnDecodeException
    {
		int tag = 0;
		version.decode(in);
        privateKey.decode(in);
	    // Both optional fields are reset so a reused instance keeps nothing from an earlier
	    // decode; absent elements leave them null.
	    parameters = null;
	    publicKey = null;
		if (!in.atEnd())
		{
			tag = in.peekTag();
			// Tags with bits only in the low seven are handled as untagged; other tags are matched
			// by their low seven bits as context numbers.
			if ((tag & ~0x7f) == 0)
			{
				// untagged parameters, unless the next element is a BIT STRING
				if (tag != 3)
				{
				parameters = new ECParametersChoice();
        			parameters.decode(in);
				}
			}
			else if ( ( tag & 0x7f) == 0)
        			// parameters under explicit tag [0]
        	{
				parameters = new ECParametersChoice();
    			// This tag value is the one encodeContents sets, so both directions agree on [0].
    			parameters.setExplicitTag(0xffffff80);
        			parameters.decode(in);
        	}
		}
		// Runs after the parameters check, so an untagged BIT STRING left there is skipped and
		// only a [1] element becomes the public key.
		if (!in.atEnd())
		{
			tag = in.peekTag();
			if ((tag & ~0x7f) == 0)
			{
				// untagged elements are ignored here
			}
			// public key under explicit tag [1]
			else if ( ( tag & 0x7f) == 1)
        			
        	{
				publicKey = new AsnBitString();
				publicKey.setExplicitTag(0xffffff81);
        			publicKey.decode(in);
        	}
		}
    }

    public void encodeContents(AsnOutput out)
    throws AsnEncodeException
    {
		version.encode(out);
        privateKey.encode(out);
		if ((parameters != null))
		{
			parameters.setExplicitTag(0xffffff80);
			parameters.encode(out);
		}
		if ((publicKey != null))
		{
			publicKey.setExplicitTag(0xffffff81);
			publicKey.encode(out);
		}
    }
}
