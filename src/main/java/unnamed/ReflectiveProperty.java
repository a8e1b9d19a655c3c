/*
 * Property reference that forwards delegate, getter and setter requests to the reflected object
 * produced by ReflectionKt.mutableProperty0. invoke returns the current value through get().
 */
package unnamed;

public abstract class ReflectiveProperty extends PropertyReferenceBase implements DelegatingProperty {
    public ReflectiveProperty(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public ReflectedProperty computeReflected() {
        return ReflectionKt.mutableProperty0(this);
    }

    @Override
    public Object getDelegate() {
        // getReflected supplies the object built by computeReflected, which must implement
        // DelegatingProperty, or the cast fails.
        return ((DelegatingProperty) getReflected()).getDelegate();
    }

    public PropertyGetter.PropertyGetterResult getGetterResult() {
        getGetter();
        return null;
    }

    public Marker2 getSetterMarker() {
        getSetter();
        return null;
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public Getter.GetterResult getGetter() {
        return ((DelegatingProperty) getReflected()).getGetter();
    }

    @Override
    public DelegatingProperty.DelegatingSetter getSetter() {
        return ((DelegatingProperty) getReflected()).getSetter();
    }
}
