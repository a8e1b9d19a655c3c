package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.util.function.Consumer;

/** Registers one receiver of the app's own broadcasts (not exported) for the actions added, until unregister. */
public class LocalBroadcastHelper {
    private final Context context;
    private final IntentFilter filter = new IntentFilter();
    private BroadcastReceiver receiver;

    private LocalBroadcastHelper(Context context) {
        this.context = context;
    }

    public static LocalBroadcastHelper with(Context context) {
        return new LocalBroadcastHelper(context);
    }

    public LocalBroadcastHelper addAction(String action) {
        filter.addAction(action);
        return this;
    }

    public LocalBroadcastHelper register(Consumer<Intent> onReceive) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceive.accept(intent);
            }
        };
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return this;
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
