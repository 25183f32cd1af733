package com.zalmerix.ecc.jcae;

public final class RSACipherSpi extends javax.crypto.CipherSpi {

    private com.zalmerix.ecc.scheme.CryptoTransform transformer;
    private Object[] params = new Object[3];
    private java.security.SecureRandom random;
    private int operation;
    private String cipherMode, padding;
    private byte[] buffer;
    private int bufferLength;

    public RSACipherSpi() {
	transformer = (com.zalmerix.ecc.scheme.CryptoTransform)com.zalmerix.ecc.system.CryptoManager.getInstance(com.zalmerix.ecc.scheme.CryptoTransform.TYPE, "RSA");
    }
    protected final byte[] engineDoFinal(byte[] input, int offset, int length) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
	checkInitialized();

	if(length > buffer.length - bufferLength)
	    throw new javax.crypto.IllegalBlockSizeException("too big.");

	System.arraycopy(input, offset, buffer, bufferLength, length);
	bufferLength += length;

	try {
	    final byte[] result = transformer.transform(buffer,0,bufferLength, true);
	    transformer.init(operation, params, random);
	    bufferLength = 0;
	    return result;
	} catch(RuntimeException e) {
	    bufferLength -= length;
	    throw new javax.crypto.BadPaddingException(e.getMessage());
	}
    }
    protected final int engineDoFinal(byte[] input, int inOffset, int inLen, byte[] output, int outOffset) throws javax.crypto.ShortBufferException,
	javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
	checkInitialized();

	if(inLen > buffer.length - bufferLength)
	    throw new javax.crypto.IllegalBlockSizeException("too big.");
	if(output.length - outOffset < transformer.outputSize(bufferLength + inLen, true))
	    throw new javax.crypto.ShortBufferException();

	System.arraycopy(input, inOffset, buffer, bufferLength, inLen);
	bufferLength += inLen;

	try {
	    final int result = transformer.transform(buffer, 0, bufferLength, output, outOffset, true);
	    transformer.init(operation, params, random);
	    bufferLength = 0;
	    return result;
	} catch(RuntimeException e) {
	    bufferLength -= inLen;
	    throw new javax.crypto.BadPaddingException(e.getMessage());
	}
    }
    protected final int engineGetBlockSize() {
	return buffer.length - bufferLength;
    }
    protected final byte[] engineGetIV() {
	return null;
    }
    protected final int engineGetKeySize(java.security.Key key) throws java.security.InvalidKeyException {
	if(key instanceof java.security.interfaces.RSAPrivateCrtKey)
	    return ((java.security.interfaces.RSAPrivateCrtKey)key).getModulus().bitLength();
	if(key instanceof java.security.interfaces.RSAPublicKey)
	    return ((java.security.interfaces.RSAPublicKey)key).getModulus().bitLength();
	throw new java.security.InvalidKeyException("Invalid RSA key.");
    }
    protected final int engineGetOutputSize(int length) {
	return transformer.outputSize(length, false);
    }
    protected final java.security.AlgorithmParameters engineGetParameters() {
	return null;
    }
    protected final void engineInit(int mode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom random) throws java.security.InvalidKeyException,
	java.security.InvalidAlgorithmParameterException {
	engineInit(mode, key, random);
    }
    protected final void engineInit(int mode, java.security.Key key, java.security.SecureRandom random) throws java.security.InvalidKeyException {
	try {
	    engineInit(mode, key, (java.security.spec.AlgorithmParameterSpec)null, random);
	} catch (java.security.InvalidAlgorithmParameterException e) {
	    throw new IllegalArgumentException(e.getMessage());
	}
    }
    protected final void engineInit(int mode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params, java.security.SecureRandom random)
	throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {

	if(!(key instanceof java.security.interfaces.RSAPrivateCrtKey) && !(key instanceof java.security.interfaces.RSAPublicKey))
	    throw new java.security.InvalidKeyException("wrong key.");

	this.random = random;
	setKey(key);
    }
    protected final void engineSetMode(String mode) throws java.security.NoSuchAlgorithmException {
	if(!mode.equals("PKCS1") && !mode.equals("ECB") && !mode.equals("MD2") && !mode.equals("MD5") && !mode.equals("SHA-1") && !mode.equals("RAW"))
	    throw new java.security.NoSuchAlgorithmException(
							     new StringBuffer("mode not supported: ").append(mode).toString());
	if(mode.equals("ECB"))
	    mode = "PKCS1";
	cipherMode = mode;
    }
    protected final void engineSetPadding(String padding) throws javax.crypto.NoSuchPaddingException {
	if(!padding.equals("PKCS1") && !padding.equals("PKCS1Padding") && !padding.equals("OAEP") && !padding.equalsIgnoreCase("NOPADDING"))
	    throw new javax.crypto.NoSuchPaddingException(
							  new StringBuffer("padding not supported: ").append(
													     padding).toString());
	if(padding.equalsIgnoreCase("PKCS1Padding"))
	    padding = "PKCS1";
	this.padding = padding;
    }
    protected final byte[] engineUpdate(byte[] input, int offset, int length) {
	checkInitialized();

	if(length <= 0 || input == null || input.length - offset < length)
	    return null;
	if(length > buffer.length - bufferLength)
	    throw new IllegalArgumentException("too big.");

	System.arraycopy(input, offset, buffer, bufferLength, length);
	bufferLength += length;

	return null;
    }
    protected final int engineUpdate(byte[] input, int inOffset, int inLen, byte[] output, int outOffset) throws javax.crypto.ShortBufferException {
	engineUpdate(input, inOffset, inLen);
	return 0;
    }
    private void setKey(java.security.Key key) throws java.security.InvalidKeyException {
	params[2] = new Object[] { cipherMode, "MGF1" };
	if(key instanceof java.security.interfaces.RSAPrivateCrtKey) {
	    if(padding.equals("PKCS1"))
		params[1] = "EME-PKCS1-v1_5-Decode";
	    else if (padding.equals("OAEP"))
		params[1] = "EME-OAEP-Decode";
	    else
		params[1] = "RawExpRsa";

	    java.security.interfaces.RSAPrivateCrtKey privateKey = (java.security.interfaces.RSAPrivateCrtKey)key;
	    params[0] = new com.zalmerix.ecc.rsa.RSAPrivateKey(
							       privateKey.getModulus(),
							       privateKey.getPublicExponent(),
							       privateKey.getPrivateExponent(),
							       privateKey.getPrimeP(),
							       privateKey.getPrimeQ(),
							       privateKey.getPrimeExponentP(),
							       privateKey.getPrimeExponentQ(),
							       privateKey.getCrtCoefficient()
							       );
	    // transform mode for the private key (decryption)
	    operation = 4;
	} else if(key instanceof java.security.interfaces.RSAPublicKey) {

	    if(padding.equals("PKCS1"))
		params[1] = "EME-PKCS1-v1_5-Encode";
	    else if (padding.equals("OAEP"))
		params[1] = "EME-OAEP-Encode";
	    else
		params[1] = "RawExpRsa";

	    java.security.interfaces.RSAPublicKey publicKey = (java.security.interfaces.RSAPublicKey)key;
	    params[0] = new com.zalmerix.ecc.rsa.RSAPublicKey(
							      publicKey.getModulus(),
							      publicKey.getPublicExponent()
							      );
	    // transform mode for the public key (encryption)
	    operation = 3;
	}
	try {
	    transformer.init(operation, params, random);
	} catch(RuntimeException e) {
	    throw new java.security.InvalidKeyException(e.getMessage());
	}
	buffer = new byte[transformer.inputSize()];
	bufferLength = 0;
    }
    private void checkInitialized() {
	if(transformer.getMode() == 0)
	    throw new IllegalStateException("not initialized.");
    }
}
