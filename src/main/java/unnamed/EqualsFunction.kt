/*
 * A reusable two-argument function object that compares its arguments with Kotlin's == operator.
 */
package unnamed

class EqualsFunction : Function2<Any?, Any?, Boolean> {
    override fun invoke(first: Any?, second: Any?): Boolean {
        return first == second
    }

    companion object {
        val INSTANCE = EqualsFunction()
    }
}
