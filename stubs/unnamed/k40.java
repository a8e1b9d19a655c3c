// Stand-in for the text recognizer's options (ML Kit's model does not run on this JVM):
// k40.a() gives a builder, whose a() gives the options.
package unnamed;

public final class k40 {

    public static final class Builder {
        public k40 a() {
            return new k40();
        }
    }

    public static Builder a() {
        return new Builder();
    }
}
