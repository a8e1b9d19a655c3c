/*
 * A config that holds one mutable enabled flag and registers with BaseConfig under the shared
 * DEFAULT_KEY companion instance.
 */
package unnamed;

public final class FlagOptions extends BaseConfig {
    public static final Companion DEFAULT_KEY = new Companion((ConstructorMarker) null);
    public boolean enabled;

    public FlagOptions() {
        super(DEFAULT_KEY);
    }

    public static final class Companion implements OptionContext.OptionKey {
        /**
         * The marker argument is ignored; this constructor simply delegates to the no-argument
         * one.
         */
        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
