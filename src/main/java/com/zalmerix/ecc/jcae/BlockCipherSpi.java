package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.scheme.CryptoTransform;
import com.zalmerix.ecc.system.CryptoManager;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Abstract JCE cipher engine that adapts a CryptoTransform primitive. Subclasses supply initCipher.
 * This class handles modes, padding and buffering of partial blocks between update calls.
 */
abstract class BlockCipherSpi extends GenericCipher
{
  // primitive
  protected CryptoTransform transform;  
  
  // algorithm parameters
  protected Object[] transformParams;          
  
  // transform mode: 3 encrypts (ENCRYPT and WRAP), 4 decrypts (DECRYPT and UNWRAP).
  protected int transformMode;
   
  // SecureRandom passed to the primitive
  protected SecureRandom random;

  // the transform given to the constructor; CCMSTAR and GCM modes swap in their own.
  private CryptoTransform base;

  // desired cipher mode and algorithm name.
  protected String mode, alg;
   
  // used for stream ciphers 
  private ResidueManager residueManager;
   
  private String padding;
  private Padding padder, unpadder;
    
  protected BlockCipherSpi(CryptoTransform c, String algName)
  {
    this.transform=c;
    this.base=c;
    this.alg=algName;
    // ECB applies when the transformation names no mode.
    this.mode="ECB";
  
    // Five parameter slots are handed to the primitive on every init. Slot 3 is what engineGetIV
    // returns.
    transformParams = new Object[5];
  }

  // ENGINE METHODS

  protected final byte[] engineDoFinal(byte[] in, int inOffset, int length) 
  throws IllegalBlockSizeException, BadPaddingException 
  {
    // The input is merged with any held-back residue and padded on encryption. It is transformed
    // as the final piece, and on decryption the padding is stripped.
    checkState();
    
    try {
      byte[] block = prepareInput(in, inOffset, length);
      byte[] result=null;

      if(block != null)
      {
        result = transform.transform(block, 0, block.length, true);

        // unpad is the number of trailing pad bytes; the array is trimmed by that count.
        int unpad = unpadder.unpad(result, 0, result.length);
      
        byte[] temp = new byte[result.length-unpad];
        System.arraycopy(result, 0, temp, 0, temp.length);
      
        result = new byte[temp.length];
        System.arraycopy(temp, 0, result, 0, result.length);
      }

      // if padding is required and this mode is decryption,
      // set withhold=1 for the next operation.
      if(!padding.equalsIgnoreCase("NoPadding") && transformMode==4)
        residueManager.setWithhold(1);

      // reinitialize cipher.
      transform.init(transformMode, transformParams, random);

      return result;
    }
    catch(javax.crypto.ShortBufferException e) { 
      // This overload does not declare ShortBufferException, so it is reported as
      // IllegalBlockSizeException.
      throw new IllegalBlockSizeException("Buffer is too short"); 
    }
  }

  protected final int engineDoFinal(byte[] in, int inOffset, int inLen, 
  byte[] out, int outOffset) 
  throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    checkState();

    // The output size is checked before prepareInput, so a short buffer throws before the residue
    // manager's state changes.
    if(out.length-outOffset < engineGetOutputSize(inLen))
      throw new ShortBufferException();
 
    byte[] block = prepareInput(in, inOffset, inLen);

    int resultLen=0, unpad=0;

    if(block != null)
    {
      resultLen = transform.transform(block, 0,  block.length, out, outOffset, true);
      
      unpad = unpadder.unpad(out, outOffset, resultLen);
    }
    
    // if padding is required and this mode is decryption,
    // set withhold=1 for the next operation.
    if(!padding.equalsIgnoreCase("NoPadding") && transformMode==4)
      residueManager.setWithhold(1);

    // reinitialize cipher.
    transform.init(transformMode, transformParams, random);

    // This counts the bytes written minus the pad bytes removed by the unpadder.
    return resultLen-unpad;
  }
 
  protected final int engineGetBlockSize() {
    // The block size is the primitive's input size.
    return transform.inputSize();
  }

  protected byte[] engineGetIV() {
    // This returns the stored array itself, not a copy.
    return (byte[])transformParams[3];
  }

  protected final int engineGetOutputSize(int inputLen) {
    // Buffered residue comes out too, and on encryption the pad bytes.
    int len = inputLen+residueManager.residueLength();
    return transform.outputSize(len, true)+(transformMode==3 ? padder.padLength(len) : 0);
  }

  protected AlgorithmParameters engineGetParameters() {
    return null;
  }

  protected final void engineInit(int opmode, Key key, AlgorithmParameters p, SecureRandom random) 
  throws InvalidKeyException, InvalidAlgorithmParameterException {
    
    try {
      // mode is ECB unless engineSetMode named another. ECB and a null p both mean no IV is
      // extracted.
      if(mode.equalsIgnoreCase("ECB") || p==null)
        engineInit(opmode, key, random);
      else
	engineInit(opmode, key, 
	        p.getParameterSpec(IvParameterSpec.class), 
		random);
    } catch(InvalidParameterSpecException e) 
    { throw new InvalidAlgorithmParameterException(e.getMessage()); }
  }

  protected final void engineInit(int opmode, Key key, SecureRandom random)
  throws InvalidKeyException {
    try { 
      // This overload cannot declare InvalidAlgorithmParameterException, so it is rethrown as
      // IllegalArgumentException.
      engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
    }
    catch(InvalidAlgorithmParameterException e) 
    { throw new IllegalArgumentException(e.getMessage()); }
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, 
  SecureRandom random) 
  throws InvalidKeyException, InvalidAlgorithmParameterException {

    this.random=random;
    // Slots left from an earlier init must not leak into this one (e.g. an old IV under ECB).
    Arrays.fill(transformParams, null);

    // set opmode.
    switch(opmode){
      case Cipher.ENCRYPT_MODE:
      case Cipher.WRAP_MODE:
        this.transformMode=3;
      break;

      case Cipher.DECRYPT_MODE:
      case Cipher.UNWRAP_MODE:
        this.transformMode=4;
      break;

      default:
        throw new IllegalArgumentException("opmode wrong.");
    }

    cipherMode=opmode;

    // This must run before transform.init, which reads this.transformParams.
    initCipher(key, params);

    // validate parameters and set them to the primitive.
    try {
      transform.init(this.transformMode, this.transformParams, this.random);
    } catch(IllegalArgumentException e)
    { throw new InvalidAlgorithmParameterException(e.getMessage()); }
    int withhold=0;

    try {
      // If engineSetPadding was never called, or was called with null, NoPadding is used.
      if(padding==null) padding="NoPadding";
      
      // On padded decryption the residue manager starts with withhold 1, the same value doFinal
      // restores for the next message.
      if(!padding.equalsIgnoreCase("NoPadding") && this.transformMode==4)
        withhold=1;

      int blockSize = transform.inputSize();
      unpadder = new NOPadding(blockSize);
      
      if(padding.equalsIgnoreCase("PKCS5Padding"))
        padder = new PKCS5Padding(blockSize);
      else padder = new NOPadding(blockSize);
      
      // After the swap, decryption gets a NOPadding padder, and the PKCS5Padding object (if
      // chosen) becomes the unpadder. Encryption keeps PKCS5 as padder and NOPadding as unpadder.
      if(this.transformMode==4)
      {
        Padding temp = unpadder;
	unpadder = padder;
	padder = temp;
      }
    }catch(NoSuchPaddingException e) { throw new Error("Wrong block size"); }
    
    // A fresh residue manager drops any bytes left over from earlier use.
    residueManager = new ResidueManager(transform.inputSize(), withhold);
  }

  protected final void engineSetMode(String mode) 
  throws NoSuchAlgorithmException {
    this.mode = mode.toUpperCase();
    
    // The mode is stored in upper case. CCMSTAR and GCM run their own transforms, which take the
    // parameter layouts the subclass fills for them.
    if(this.mode.equals("CCMSTAR") || this.mode.equals("GCM")) {
      transform = (CryptoTransform)CryptoManager.getInstance(CryptoTransform.TYPE, this.mode);
      return;
    }
    transform = base;
    if(this.mode.equalsIgnoreCase("ECB") || this.mode.equalsIgnoreCase("CBC") ||
       this.mode.equalsIgnoreCase("OFB64") || this.mode.equalsIgnoreCase("OFB") ||
       this.mode.equalsIgnoreCase("CFB64") || this.mode.equalsIgnoreCase("CFB") ||
       this.mode.equalsIgnoreCase("CTR")) 
	 return;

    throw new NoSuchAlgorithmException("mode not supported: "+mode);
  }

  protected final void engineSetPadding(String padding) 
  throws NoSuchPaddingException {
    // Padding must be set before engineInit, because the padder objects are built there.
    if(padding!=null && !padding.equalsIgnoreCase("NoPadding") &&
       !padding.equalsIgnoreCase("PKCS5Padding"))
      throw new NoSuchPaddingException("padding not supported: "+padding);

    this.padding = padding;
  }

  protected final byte[] engineUpdate(byte[] in, int offset, int length) {
    // Update is allowed only for incremental primitives; others must be driven through doFinal
    // alone.
    if(transform.isIncremental()==false) 
      throw new IllegalStateException("not stream cipher.");
    
    checkState();
    
    // An empty or out-of-range input yields null rather than an exception.
    if(length <= 0 || in == null || (in.length-offset < length)) return null;
    
    byte[] block = residueManager.getChunk(in, offset, length);   
    // null means the residue manager released no bytes for this call.
    if(block==null) return null;
    
    return transform.transform(block, 0, block.length, false);
  }
  
  protected final int engineUpdate(byte[] in, int inOffset, int inLen, byte[] out,
                             int outOffset) throws ShortBufferException {
    if(transform.isIncremental()==false) 
      throw new IllegalStateException("not stream cipher.");
    
    checkState();

    // check passed arguments.
    if(in==null || inLen <=0 || (in.length-inOffset<inLen)) return 0;
    // Input and output must be different arrays.
    if(in==out) throw new IllegalArgumentException("input == output.");

    if(out==null || out.length-outOffset < transform.outputSize(inLen+residueManager.residueLength(), false))
      throw new ShortBufferException();
    
    byte[] block = residueManager.getChunk(in, inOffset, inLen);   
    if(block==null) return 0;

    return transform.transform(block, 0, block.length, out, outOffset, false);
  }
  
  protected void checkState() {
    // A primitive mode of 0 means init has not run.
    if(transform.getMode()==0) 
      throw new IllegalStateException("not initialized.");
  }
  
  /**
   * Implementations fill this.transformParams from the key and spec; slot 3 is read back as the IV.
   */
  protected abstract void initCipher(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException;

  /**
   * Puts the IV in slot 3: none for ECB, a random one when encrypting without one.
   */
  protected void setIV(byte[] iv) throws InvalidAlgorithmParameterException {
    if(mode.equals("ECB")) {
      if(iv != null) throw new InvalidAlgorithmParameterException("ECB mode cannot use IV");
      return;
    }
    if(iv == null) {
      if(transformMode == 4) throw new InvalidAlgorithmParameterException("IV required");
      iv = new byte[transform.inputSize()];
      (random != null ? random : new SecureRandom()).nextBytes(iv);
    }
    transformParams[3] = iv;
  }

  private byte[] prepareInput(byte[] input, int offset, int length)
    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
      // withhold is set to 0 so the final call releases every buffered byte.
      residueManager.setWithhold(0);

      byte[] chunk=residueManager.getChunk(input, offset, length);
      byte[] residue = residueManager.getResidue();

      int chunkLen=0, residueLen=0;
      if(chunk!=null) chunkLen=chunk.length;
      if(residue!= null) residueLen=residue.length;

      // The block holds chunk, then residue, then pad space. With PKCS5Padding and an 8-byte
      // block, 13 data bytes get 3 pad bytes, giving 16.
      byte[] block = new byte[chunkLen+residueLen+
             padder.padLength(chunkLen+residueLen)];

      if(chunk!=null) 
        System.arraycopy(chunk, 0, block, 0, chunk.length);


      if(residue!= null)
      {
        System.arraycopy(residue, 0, block, chunkLen, residue.length);
      }
      
      // Padding is only written when encrypting.
      if(transformMode==3) 
        padder.pad(block, chunkLen, residueLen);
      
      return block;
  }
}
