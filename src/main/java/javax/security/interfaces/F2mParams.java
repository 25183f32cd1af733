/*
 * ECParams variant that adds a basis, returned as an int array.
 */
package javax.security.interfaces;

public interface F2mParams
    extends ECParams
{
    public int[] getBasis();
}
