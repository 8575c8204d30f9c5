package it.drasator.hitstars;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Broadcasts as a phone delivers them: sendBroadcast hands the system a copy of the intent, so the
 * sender may change it afterwards (the app's screens remove the extra they have just sent), a
 * receiver unregistered before the delivery runs no longer gets it, one registered twice with an
 * equal filter gets it once, what a receiver posts runs after every receiver got it, and one
 * registered with a handler gets it on that handler's thread. Robolectric delivers the very object,
 * to every registration made when it was sent.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class CopyingContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        deliver(new Intent(intent));
    }

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent, String receiverPermission) {
        deliver(new Intent(intent));
    }

    private static void deliver(final Intent intent) {
        final ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
        final List<ShadowApplication.Wrapper> matching = new ArrayList<>();
        Set<BroadcastReceiver> reached = new HashSet<>();
        for (ShadowApplication.Wrapper receiver : app.getRegisteredReceivers()) {
            // a receiver registered again with an equal filter is reached once (the app's filters hold one action each)
            if (receiver.intentFilter.match(receiver.context.getContentResolver(), intent, false, "broadcast") >= 0
                    && reached.add(receiver.broadcastReceiver)) {
                matching.add(receiver);
            }
        }
        // handed to the receivers in turn, in one go: what one of them posts runs after the others got it
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ShadowApplication.Wrapper receiver : matching) {
                if (app.getRegisteredReceivers().contains(receiver)) {
                    Runnable onReceive = () -> receiver.broadcastReceiver.onReceive(receiver.context, intent);
                    if (receiver.scheduler != null) {
                        receiver.scheduler.post(onReceive);
                    } else {
                        onReceive.run();
                    }
                }
            }
        });
    }
}
