/*
 * Represents an EC private key as an ASN.1 SEQUENCE of version, private key octets, optional
 * parameters and an optional public key BIT STRING. Encoding writes each optional part only when
 * it is set, under its own explicit context tag: [0] for the parameters and [1] for the public
 * key. Decoding reads the two mandatory fields, then peeks at the next tag to decide whether the
 * optional elements are present and how they are tagged.
 */
package com.zalmerix.ecc.asn1;

import com.zalmerix.ecc.asn1der.asn1.ASN1BitString;
import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1EncodingException;
import com.zalmerix.ecc.asn1der.asn1.ASN1Decoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Integer;
import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.asn1der.asn1.ASN1Encoder;
import com.zalmerix.ecc.asn1der.asn1.ASN1Sequence;

public class EcPrivateKeyStructure extends ASN1Sequence
{
    ASN1Integer version;

    ASN1OctetString privateKey;

    ECParametersChoice parameters;

    ASN1BitString publicKey;

    /**
     * Prepares holders, although decodeContents replaces both parameters and publicKey.
     */
    public EcPrivateKeyStructure()
    {
        version = new ASN1Integer();   
        privateKey = new ASN1OctetString();   
        parameters = new ECParametersChoice();   
        publicKey = new ASN1BitString();   
    }

    public EcPrivateKeyStructure( int version, byte[] privateKey,
        ECParametersChoice params, byte[] publicKey )
    {
        this.version = new ASN1Integer(version);
        this.privateKey = new ASN1OctetString(privateKey);
        this.parameters = params;
		// An empty or null public key means there is none, so encodeContents leaves out the [1]
		// element.
		if ((publicKey == null) || (publicKey.length == 0))
		{
			this.publicKey = null;
		}
		else
		{
	        this.publicKey = new ASN1BitString(publicKey);
		}
    }

    public ECParametersChoice getParameters()
    {
        return parameters;
    }

    public ASN1OctetString getPrivateKey()
    {
    	return privateKey;
    }

    public void decodeContents(ASN1Decoder in)
    throws ASN1ParsingException
    {
		int tag = 0;
		version.decode(in);
        privateKey.decode(in);
	    // These are cleared first, so a missing optional element reads back as null rather than as
	    // the constructor's empty holder.
	    parameters = null;
	    publicKey = null;
		if (!in.atEnd())
		{
			tag = in.peekTag();
			// Tags with no bits set above 0x7f are handled as untagged; all other tags are matched
			// on their low seven bits.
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
    			parameters.setExplicitTag(0xffffff80);
        			parameters.decode(in);
        	}
		}
		// This second check also runs when no parameters were present, so a key that carries only
		// the [1] public key still decodes it.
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
				publicKey = new ASN1BitString();
				publicKey.setExplicitTag(0xffffff81);
        			publicKey.decode(in);
        	}
		}
    }

    public void encodeContents(ASN1Encoder out)
    throws ASN1EncodingException
    {
		// The parameters are given tag [0] on every encode, even if they were built untagged, so
		// the output always uses the explicit form.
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
