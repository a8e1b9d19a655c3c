package unnamed;

public final class ProtoBuilderConverter implements MessageConverter {
    @Override
    public Object convert(Object message) {
        // Input must be a ProtoMessage, otherwise this throws ClassCastException.
        return ((ProtoMessage) message).toBuilder().buildPartial();
    }
}
