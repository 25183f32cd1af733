/*
 * Gives a Diffie-Hellman private key access to X9.42 domain parameters, which it reads from the
 * params field inherited from DHPrivateKeyImpl, whose constructors do all building and parsing.
 */
package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.asn1der.asn1.ASN1ParsingException;
import com.zalmerix.ecc.spec.X942ParameterSpec;

import java.io.IOException;

/**
 * Define a class that extends the DHPrivateKeyImpl to add the X942
 * specific parameters
 *
 */
public class X942PrivateKeyImpl extends DHPrivateKeyImpl implements X942PrivateKey {

  
  public X942PrivateKeyImpl(){
	super();
    
  }
  
  public X942PrivateKeyImpl(byte[] data)throws IOException, ASN1ParsingException{
    super(data);
  }

  public X942ParameterSpec getX942Params(){
    // Builds a new spec on every call by casting the inherited params to X942KeyParams; a params
    // object of another type fails with ClassCastException.
    return new X942ParameterSpec(((X942KeyParams)this.params).getP(), 
                                 ((X942KeyParams)this.params).getG(), 
                                 ((X942KeyParams)this.params).getQ(), 
                                 ((X942KeyParams)this.params).getJ(), 
                                 ((X942KeyParams)this.params).getSeed(),
                                 ((X942KeyParams)this.params).getCounter(), 
                                 ((X942KeyParams)this.params).getL());
  }
}
