/*
 * Turns a stored Result into a callback call: execute sends a Success payload to onSuccess and a
 * Failure payload to onError. The nested factory builds these handlers from a callback and a
 * result.
 */
package unnamed;

public final class ActionHandler implements Action {
    public final ActionCallback callback;
    public final Result result;

    public ActionHandler(ActionCallback callback, Result result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void execute() {
        Result result = this.result;
        // A Result that is neither Success nor Failure ends in UnexpectedResultException, so any
        // new Result subtype needs its own branch here.
        if (result instanceof Success) {
            this.callback.onSuccess(((Success) this.result).getPayload());
        } else if (result instanceof Failure) {
            this.callback.onError(((Failure) this.result).getPayload());
        } else {
            throw new UnexpectedResultException();
        }
    }

    /**
     * Every ActionFactory instance equals every other one and shares the class hash code, so all
     * of them act as one and the same key.
     */
    public static final class ActionFactory implements Action.ActionFactoryKey {
        @Override
        public boolean equals(Object obj) {
            return obj instanceof ActionFactory;
        }

        @Override
        public int hashCode() {
            return ActionFactory.class.hashCode();
        }

        @Override
        public Action create(ActionCallback callback, Result result) {
            return new ActionHandler(callback, result);
        }
    }
}
