/*
 * Wrapper over the support library's in-process broadcasts. send packs an action, a sender id and
 * an optional Bundle into an Intent. A receiver made by createReceiver unpacks them into one
 * listener call. Receivers still have to be registered with a filter that names the actions they
 * want.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastManager {
    private static final String FROM_ID = "FROM_ID";
    private static final String DATA = "DATA";

    public interface BroadcastListener {
        void onBroadcastReceived(String action, int fromId, Bundle data);
    }

    private final LocalBroadcastManager manager;

    public BroadcastManager(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public BroadcastReceiver createReceiver(final BroadcastListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing sender id reads as 0, and a missing bundle reaches the listener as
                // null.
                listener.onBroadcastReceived(intent.getAction(), intent.getIntExtra(FROM_ID, 0),
                        intent.getBundleExtra(DATA));
            }
        };
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        // A null receiver, such as one that was never created, is ignored.
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    public void send(String action, int fromId, Bundle data) {
        manager.sendBroadcast(new Intent(action).putExtra(FROM_ID, fromId).putExtra(DATA, data));
    }
}
