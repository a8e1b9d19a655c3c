package unnamed

class EqualsFunction : Function2<Any?, Any?, Boolean> {
    override fun invoke(p1: Any?, p2: Any?): Boolean {
        // Uses equals, so two nulls compare equal.
        return p1 == p2
    }

    companion object {
        val INSTANCE = EqualsFunction()
    }
}
