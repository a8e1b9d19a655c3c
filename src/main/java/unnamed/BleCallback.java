package unnamed;

/**
 * A data listener as BleManager keeps it (addDataListener / removeDataListener); BleController
 * delivers to it through BleEventListener's methods.
 */
public abstract class BleCallback extends BleEventListener {
}
