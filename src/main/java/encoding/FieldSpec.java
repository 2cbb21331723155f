/*
 * Immutable pair of a field name and a map of that field's annotations, used to name fields handed
 * to an encoder context.
 */
package encoding;

import java.util.Map;

/** Firebase encoders' FieldDescriptor: a field name and its annotations by type. */
public final class FieldSpec {
    public final String name;
    public final Map properties;

    public FieldSpec(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Only the map's values are printed, not its keys.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }
}
