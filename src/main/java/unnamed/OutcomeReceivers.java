/*
 * Casts any object to the platform OutcomeReceiver; null passes through, other types throw
 * ClassCastException.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceivers {
    public static OutcomeReceiver asReceiver(Object obj) {
        return (OutcomeReceiver) obj;
    }
}
