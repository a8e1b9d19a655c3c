/*
 * Serializes as a call expression: the name, then the arguments in the order addArgument added
 * them, each written through the serializer's writeValue. toString produces its text through
 * JsonUtils.toJsonString.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FunctionCall implements Writable {
    /**
     * This prefix is static and mutable, so changing it affects every instance.
     */
    public static String commentPrefix = "/**/";
    public final List arguments;
    public String name;

    public FunctionCall(String name) {
        this.arguments = new ArrayList();
        this.name = name;
    }

    // Writes name(arg1,arg2,...), prefixed with an empty comment when BrowserSecure is on.
    @Override
    public void writeTo(Serializer jsonSerializer, Object object, Type fieldType, int features) {
        JsonOutput out = jsonSerializer.out;
        int mask = WriteFeature.BrowserSecure.mask;
        // The BrowserSecure feature can be switched on either by the per-call features or by the
        // output's own settings.
        if ((mask & features) != 0 || out.isEnabled(mask)) {
            out.write(commentPrefix);
        }
        out.write(this.name);
        out.write(40);
        for (int index = 0; index < this.arguments.size(); index++) {
            // A separator goes before every argument except the first, so there is never a
            // trailing one. With no arguments, only the name and the two enclosing characters are
            // written.
            if (index != 0) {
                out.write(44);
            }
            jsonSerializer.writeValue(this.arguments.get(index));
        }
        out.write(41);
    }

    public void addArgument(Object object) {
        this.arguments.add(object);
    }

    @Override
    public String toString() {
        return JsonUtils.toJsonString(this);
    }
}
