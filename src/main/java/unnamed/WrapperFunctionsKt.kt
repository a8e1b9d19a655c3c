package unnamed

/**
 * Shared instances: wrapWith compares by reference, so passing these exact objects lets an
 * existing wrapper be reused.
 */
val identityFunction: Function1<Any?, Any?> = IdentityFunction.INSTANCE
val equalityCheck: Function2<Any?, Any?, Boolean> = EqualsFunction.INSTANCE

// Values that are already ImmutableValue are returned as they are
fun wrapIfNeeded(x: Value2): Value2 {
    return if (x !is ImmutableValue) wrapWith(x, identityFunction, equalityCheck) else x
}
/**
 * Transform is always identityFunction; only equality varies.
 */
fun wrapWithEquality(x: Value2, equality: Function2<Any?, Any?, Boolean>): Value2 {
    return wrapWith(x, identityFunction, equality)
}
// Reuses an existing wrapper when it already uses the same transform and equality
fun wrapWith(
    x: Value2,
    transform: Function1<Any?, Any?>,
    equality: Function2<Any?, Any?, Boolean>
): Value2 {
    if (x is EqualityWrapper && x.transform === transform && x.equality === equality) {
        return x
    }
    return EqualityWrapper(x, transform, equality)
}
