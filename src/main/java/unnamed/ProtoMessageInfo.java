/*
 * Describes a message type: its syntax, lite flag, default instance, field numbers and sorted
 * field descriptors, exposed partly through UserContext. Builder collects these values. build
 * requires a syntax, sorts the fields and may run only once, after which addField throws as well.
 * The constructor passes the default instance through NullChecks.checkNotNull.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProtoMessageInfo implements UserContext {

    public final SessionStore syntax;
    public final boolean lite;
    public final MessageInstance defaultInstance;
    public final MessageField[] fields;
    public final int[] fieldNumbers;

    public static Builder newBuilder(int fieldCount) {
        return new Builder(fieldCount);
    }

    public ProtoMessageInfo(
            SessionStore syntax,
            boolean lite,
            int[] fieldsArray,
            MessageField[] fields,
            Object defaultInstance) {
        this.syntax = syntax;
        this.lite = lite;
        this.fieldNumbers = fieldsArray;
        this.fields = fields;
        this.defaultInstance = (MessageInstance) NullChecks.checkNotNull(defaultInstance, "defaultInstance");
    }

    @Override
    public boolean isLoggedIn() {
        // Returns the lite flag; getConfig returns the default instance and getSession returns the
        // syntax.
        return lite;
    }

    @Override
    public MessageInstance getConfig() {
        return defaultInstance;
    }

    @Override
    public SessionStore getSession() {
        return syntax;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this object.
     */
    public int[] getFieldNumbers() {
        return fieldNumbers;
    }

    public MessageField[] getFields() {
        return fields;
    }


    public static final class Builder {

        public final List fields;
        /**
         * Set by the first build. After that, both build and addField throw IllegalStateException.
         */
        public boolean built;

        /**
         * Stays null unless setFieldNumbers is called, and build passes it through unchanged.
         */
        public int[] fieldNumbers = null;

        public Object defaultInstance;

        public boolean lite;

        public SessionStore syntax;


        public void setLite(boolean useLite) {
            lite = useLite;
        }

        public void setSyntax(SessionStore syntax) {
            this.syntax = (SessionStore) NullChecks.checkNotNull(syntax, "syntax");
        }

        public ProtoMessageInfo build() {
            if (built) {
                throw new IllegalStateException("Builder can only build once");
            }
            if (syntax == null) {
                throw new IllegalStateException("Must specify a proto syntax");
            }
            built = true;
            // Sorts in place by the elements' natural ordering, so each MessageField must be
            // Comparable. The resulting order does not depend on the order of addField calls.
            Collections.sort(fields);
            return new ProtoMessageInfo(
                    syntax,
                    lite,
                    fieldNumbers,
                    (MessageField[]) fields.toArray(new MessageField[0]),
                    defaultInstance);
        }

        public void setFieldNumbers(int[] fieldNumbers) {
            this.fieldNumbers = fieldNumbers;
        }

        public void setDefaultInstance(Object defaultInstance) {
            this.defaultInstance = defaultInstance;
        }

        public void addField(MessageField fi) {
            if (built) {
                throw new IllegalStateException("Builder can only build once");
            }
            fields.add(fi);
        }

        /**
         * fieldCount only sets the list's initial capacity, and more fields can still be added.
         */
        public Builder(int fieldCount) {
            fields =
                    new ArrayList<>(
                            fieldCount);
        }
    }
}
