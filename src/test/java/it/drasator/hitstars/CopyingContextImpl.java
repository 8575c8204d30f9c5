package it.drasator.hitstars;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A phone's sendBroadcast hands the system a copy of the intent, so the sender may change it
 * afterwards (the app's screens remove the extra they have just sent). Robolectric delivers the
 * very object: this shadow sends a copy, as the phone does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class CopyingContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent, String receiverPermission) {
        super.sendBroadcast(new Intent(intent), receiverPermission);
    }
}
