/*
 * Converts Java arrays, with object or primitive component types, to and from JSON arrays. FACTORY
 * accepts a generic array type or an array class, gets the component's adapter from the converter
 * and wraps it, together with the component class, in a RuntimeTypeAdapter that read and write use
 * for every element. read gathers the elements in a list before sizing the array, since the JSON
 * length is known only at the end. write walks the array reflectively, so the same code serves
 * int[] and String[].
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapts arrays of object or primitive component types.
 */
public final class ArrayTypeAdapter extends JsonTypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public JsonTypeAdapter create(JsonConverter gson, TypeToken typeToken) {
            Type type = typeToken.d();
            // Any other type gets null, which signals that this factory does not handle it.
            if (!(type instanceof GenericArrayType || (type instanceof Class && ((Class<?>) type).isArray()))) {
                return null;
            }

            Type componentType =  TypeUtils.g(type);
            JsonTypeAdapter componentTypeAdapter = gson.getAdapter(TypeToken.b(componentType));
            return (JsonTypeAdapter) new ArrayTypeAdapter(
                    gson, componentTypeAdapter, TypeUtils.k(componentType));
        }
    };

    public final Class componentType;
    public final JsonTypeAdapter elementAdapter;

    public ArrayTypeAdapter(JsonConverter context, JsonTypeAdapter componentTypeAdapter,
                            Class componentType) {
        this.elementAdapter =
                new RuntimeTypeAdapter(context, componentTypeAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.a0() == JsonToken.NULL) {
            in.T();
            return null;
        } else {
            // Elements are collected in a list first because their count is known only after the
            // loop ends.
            List<Object> list = new ArrayList<>();
            in.b();
            while (in.w()) {
                Object instance = elementAdapter.read(in);
                list.add(instance);
            }
            in.n();

            int size = list.size();
            // Primitive arrays cannot be cast to Object[], so they are filled one slot at a time
            // with Array.set, which unboxes each value; a null element throws
            // IllegalArgumentException there.
            if (componentType.isPrimitive()) {
                Object array = Array.newInstance(componentType, size);
                for (int i = 0; i < size; i++) {
                    Array.set(array, i, list.get(i));
                }
                return array;
            } else {
                // toArray fills the presized typed array, so the result has the real component
                // type, e.g. String[] rather than Object[].
                return list.toArray(
                        (Object[]) Array.newInstance(componentType, size));
            }
        }
    }

    @Override
    public void write(JsonWriter out, Object array) throws IOException {
        if (array == null) {
            out.E();
            return;
        }

        out.c();
        // Array.get boxes primitive elements, so elementAdapter receives an Integer for each int.
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            Object value = Array.get(array, i);
            elementAdapter.write(out, value);
        }
        out.m();
    }
}
