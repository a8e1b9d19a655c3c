/*
 * A reusable one-argument function object that returns its argument unchanged.
 */
package unnamed

class IdentityFunction : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return value
    }

    companion object {
        val INSTANCE = IdentityFunction()
    }
}
