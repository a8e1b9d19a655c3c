package unnamed;

/**
 * Options of a status dialog: what runs when it is dismissed.
 */
public class DialogConfig {
    public Runnable onDismissListener;

    public static class Builder {
        private final DialogConfig config = new DialogConfig();

        public Builder setOnDismissListener(Runnable listener) {
            config.onDismissListener = listener;
            return this;
        }

        public DialogConfig build() {
            return config;
        }
    }
}
