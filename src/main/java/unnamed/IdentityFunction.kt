package unnamed

class IdentityFunction : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return p1
    }

    companion object {
        /**
         * One shared instance, so reference comparisons against it match.
         */
        val INSTANCE = IdentityFunction()
    }
}
