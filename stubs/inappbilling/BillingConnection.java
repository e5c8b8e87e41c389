// Stand-in for the app's Play billing connection (stubs/): no store is reachable, so a purchase
// flow buys nothing; consuming drops a purchase from the shared purchases.
package inappbilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.g_2;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import f.a;

public class BillingConnection implements a {
    private static final String TAG = "BillingConnection";

    // Response codes of the billing library.
    private static final int OK = 0;
    private static final int ITEM_NOT_OWNED = 8;

    private final BehaviorSubject<List<g_2>> purchases;

    public BillingConnection(BehaviorSubject<List<g_2>> purchases) {
        this.purchases = purchases;
    }

    @Override
    public void a(Activity activity, String sku, String type) {
        Log.i(TAG, "No store here: purchase of " + sku + " (" + type + ") not started, nothing bought");
    }

    // Answered on the main looper, like the real library: 0 once the purchase is dropped, 8 when
    // no purchase has that token.
    public void consumeAsync(final String purchaseToken, final ConsumeListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<g_2> current = purchases.getValue();
                List<g_2> kept = new ArrayList<>();
                for (g_2 purchase : current) {
                    if (!Objects.equals(purchase.b(), purchaseToken)) {
                        kept.add(purchase);
                    }
                }
                if (kept.size() == current.size()) {
                    listener.onConsumeResponse(ITEM_NOT_OWNED, purchaseToken);
                    return;
                }
                purchases.onNext(kept);
                listener.onConsumeResponse(OK, purchaseToken);
            }
        });
    }
}
