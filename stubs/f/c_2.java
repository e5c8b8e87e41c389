// Stand-in for the billing library's purchases holder (stubs/), base of InAppPurchases: nothing is
// bought here, so the purchases start and stay empty unless consumed or set from a test.
package f;

import android.content.Context;

import com.android.billingclient.api.g_2;

import inappbilling.BillingConnection;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.List;

public class c_2 {
    // The current purchases, replayed to each subscriber.
    private final BehaviorSubject<List<g_2>> purchases =
            BehaviorSubject.createDefault(Collections.<g_2>emptyList());

    private final BillingConnection billingClient;

    public c_2(Context context) {
        billingClient = new BillingConnection(purchases);
    }

    public Observable<List<g_2>> getPurchases() {
        return purchases.hide();
    }

    public BillingConnection getBillingClient() {
        return billingClient;
    }
}
