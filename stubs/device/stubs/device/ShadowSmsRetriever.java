// Stand-in (stubs/device): Google Play services on the device, which Robolectric does not have. See README.md.
package stubs.device;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric shadow: SmsRetriever client whose start succeeds at once. Needs instrumentedPackages "com.google.android.gms.auth". */
@Implements(SmsRetriever.class)
public class ShadowSmsRetriever {
    @Implementation
    protected static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context) {
            @Override public Task<Void> startSmsRetriever() { return Tasks.forResult(null); }
        };
    }

    @Implementation
    protected static SmsRetrieverClient getClient(Activity activity) { return getClient((Context) activity); }
}
