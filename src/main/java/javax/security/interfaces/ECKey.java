/*
 * Key that also supplies its elliptic-curve parameters through getParams.
 */
package javax.security.interfaces;

import java.security.Key;

public interface ECKey
    extends Key
{
    public ECParams getParams();
}
