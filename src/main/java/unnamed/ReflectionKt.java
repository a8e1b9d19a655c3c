/*
 * Static entry points that forward each reflection request to one shared ReflectionFactory. The
 * static initializer picks that factory once, at class load. It uses
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl if that class can be loaded, instantiated and
 * cast. Otherwise it falls back to a plain ReflectionFactory.
 */
package unnamed;

public abstract class ReflectionKt {
    public static final ReflectionFactory factory;
    public static final KClass[] EMPTY_ARRAY;

    public static KTypeImpl typeOf(KType type) {
        return factory.a(type);
    }

    public static KClass getKotlinClass(Class jClass) {
        return factory.b(jClass);
    }

    public static KPackage getKotlinPackage(Class jClass) {
        return factory.c(jClass, "");
    }

    public static KMutableProperty0 mutableProperty0(ReflectiveProperty p) {
        return factory.d(p);
    }

    public static KMutableProperty1 mutableProperty1(KProperty1Ref p) {
        return factory.e(p);
    }

    public static Getter property2(KProperty2Ref p) {
        return factory.f(p);
    }

    public static KMutableProperty2 mutableProperty2(KMutableProperty2Ref p) {
        return factory.g(p);
    }

    public static String renderType(KTypeReference type) {
        return factory.h(type);
    }

    public static String renderLambda(KFunction lambda) {
        return factory.i(lambda);
    }

    static {
        // Uses the full reflection implementation when it is available, else the basic factory.
        ReflectionFactory implementation = null;
        try {
            implementation = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
        }
        factory = implementation == null ? new ReflectionFactory() : implementation;
        // A shared zero-length array, so callers need not allocate a new one.
        EMPTY_ARRAY = new KClass[0];
    }
}
