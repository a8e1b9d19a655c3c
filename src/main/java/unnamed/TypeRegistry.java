package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds types by their full names and looks them up by type url.
 */
public class TypeRegistry {
    /**
     * A TypeRegistry which contains no types.
     */
    public static TypeRegistry getEmpty() {
        return EmptyHolder.get();
    }

    /**
     * EMPTY is built only when getEmpty is first called.
     */
    public static abstract class EmptyHolder {
        public static final TypeRegistry EMPTY =
                new TypeRegistry(Collections.<String, hh0.b>emptyMap());

        public static TypeRegistry get() {
            return EMPTY;
        }
    }

    public static final Logger logger = Logger.getLogger(TypeRegistry.class.getName());

    public final Map<String, hh0.b> types;

    /**
     * The map is kept as passed, not copied, so later changes to it show through.
     */
    public TypeRegistry(Map<String, hh0.b> types) {
        this.types = types;
    }

    /**
     * Find a type by full name. Returns null if the type is not found.
     */
    public hh0.b find(String name) {
        return types.get(name);
    }

    /**
     * Find a type by url, using the part after the last '/' as its name.
     * Returns null if the type is not found; throws if the url has no '/'.
     */
    public final hh0.b findByUrl(String url) throws InvalidTypeUrlException {
        String name = getTypeName(url);
        return find(name);
    }

    public static String getTypeName(String url) throws InvalidTypeUrlException {
        // "type.googleapis.com/foo.Bar" gives "foo.Bar". split drops trailing empty parts, so
        // "a/b/" gives "b". "/" yields no parts and throws.
        String[] groups = url.split("/");
        if (groups.length <= 1) {
            throw new InvalidTypeUrlException("Invalid type url found: " + url);
        }
        return groups[groups.length - 1];
    }
}
