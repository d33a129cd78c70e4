// Stand-in for the channel's billing service (the store that takes the money): not that service. Every
// purchase comes back unpaid; only a test's own call to setPaidForTest makes it pay.
package channelstore;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public final class ChannelStore {
    public interface PayListener {
        void onPaid(String productId, String orderId, String receipt);

        void onFailed(String productId, String error);
    }

    private static boolean paidForTest = false;
    private static boolean sandbox = false;

    private ChannelStore() {}

    /** For tests only: the store takes the money. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void setSandbox(boolean enable) {
        sandbox = enable;
    }

    public static void pay(Activity activity, String productId, String productName, String payload, PayListener listener) {
        String orderId = UUID.randomUUID().toString();
        Log.i("ChannelStore", "pay " + productId + " (" + productName + ") order " + orderId + (sandbox ? " [sandbox]" : ""));
        if (paidForTest) {
            listener.onPaid(productId, orderId, "receipt:" + orderId + ":" + payload);
        } else {
            listener.onFailed(productId, "unpaid");
        }
    }
}
