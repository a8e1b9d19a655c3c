/*
 * Builds DataFlow instances: two methods wrap a SuspendBlock in BlockChannelFlow or BlockFlow, and
 * flowOf emits exactly one value.
 */
package unnamed;

public abstract class FlowBuilders {
    public static final DataFlow buffered(final SuspendBlock block) {
        return new BlockChannelFlow(block, null, 0, null, 14, null);
    }

    public static final DataFlow distinct(final SuspendBlock block) {
        return new BlockFlow(block);
    }

    public static final DataFlow flowOf(final Object value) {
        return new DataFlow() {
            @Override
            public Object collect(final DataCollector collector, final SuspendContinuation $completion) {
                final Object emit = collector.emit(value, $completion);
                // If emit returns the suspension marker, that marker is passed up so the caller
                // suspends too. Otherwise collection finished at once and UnitValue is returned.
                return (emit == SuspendMarkers.suspended()) ? emit : UnitValue.INSTANCE;
            }
        };
    }
}
