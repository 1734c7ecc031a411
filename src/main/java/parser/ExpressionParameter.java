/*
 * Serializable lookup of expression parameters: name to key, key to value.
 */
package parser;

import java.io.Serializable;

public interface ExpressionParameter extends Serializable {

    public Object getParameterKey(String name);

    public Object getParameterValue(Object key);

}
