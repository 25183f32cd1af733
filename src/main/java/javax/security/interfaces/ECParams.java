package javax.security.interfaces;

import java.security.spec.AlgorithmParameterSpec;

/**
 * This interface is implemented by parameter spec classes for a particular 
 * elliptic curve.
 * 
 */
public interface ECParams extends AlgorithmParameterSpec 
{
    /**
     * Return the number of bits required to represent the field.
     * 
     * @return int The bit size required to represent the field.
     */
    int getSize();

    /**
     * Return the byte value of "a" from the curve parameter spec.
     * 
     * @return the byte array holding "a".
     */
    byte[] getA();

    /**
     * Return the byte value of "b" from the curve parameter spec.
     * 
     * @return the byte array holding "b".
     */
    byte[] getB();

    /**
     * Return the byte value of the "seed" from the curve parameter spec.
     * If the seed was not used in the current spec, then this method
     * will return null.
     * 
     * @return seed a byte array of the spec's seed, or null if not used.
     */
    byte[] getSeed();
    
    /**
     * Return the byte value of "Gx" from the curve parameter spec.
     * 
     * @return the byte array holding "Gx".
     */
    byte[] getGx();
    
    /**
     * Return the byte value of "Gy" from the curve parameter spec.
     * 
     * @return the byte array holding "Gy".
     */
    byte[] getGy();
    
    /**
     * Return the byte value of the "order" from the curve parameter spec.
     * 
     * @return the byte array holding the order of the base point.
     */
    byte[] getPointOrder();

    /**
     * Return the cofactor of the original spec.
     * 
     * @return int the cofactor value.
     */
    int getCofactor();

    /**
     * Return the OID string for the represented curve.
     * 
     * @return String The OID for the represented curve.
     */
    String getOID();
}
