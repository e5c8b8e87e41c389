/*
 * Shows all map styles in a three-column grid and lets the user pick one or buy paid ones. The
 * adapter gets two callbacks: choosing a style saves its id to MapStylePrefs and closes the
 * screen, while tapping a locked style starts a purchase. Two subscriptions feed the adapter, one
 * with the style list plus the saved selection and one with the purchase list, and onDestroy
 * disposes both.
 */
package obviren.mapwallpaper;

import android.os.Bundle;

import obviren.mapwallpaper.billing.InAppPurchases;
import obviren.mapwallpaper.billing.MapboxPurchaser;
import obviren.mapwallpaper.model.Style;
import obviren.mapwallpaper.repository.MapStylePrefs;
import obviren.mapwallpaper.repository.StylesRepository;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.g_2;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import inappbilling.BillingConnection;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StylesActivity extends AppCompatActivity {
    private Disposable stylesDisposable;
    private Disposable purchasesDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.styles_activity);
        final RecyclerView view = this.findViewById(R.id.list);
        // Kotlin function objects are used because the adapter constructor takes a Function1 and a
        // Function0.
        StylesAdapter adapter = new StylesAdapter(
                new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String it) {
                        this.onStyleSelected(it);
                        return Unit.INSTANCE;
                    }

                    public final void onStyleSelected(String it) {
                        MapStylePrefs.instance.setMapStyle(it);
                        StylesActivity.this.finish();
                    }
                },
                new Function0<Unit>() {
                    // Does nothing while InAppPurchases has no billing client.
                    public final void onBuyClicked() {
                        BillingConnection billing = InAppPurchases.INSTANCE.getBillingClient();
                        if (billing != null)
                            MapboxPurchaser.purchase(billing, StylesActivity.this);
                    }

                    @Override
                    public Unit invoke() {
                        onBuyClicked();
                        return Unit.INSTANCE;
                    }
                }
        );
        view.setAdapter(adapter);
        view.setLayoutManager(new GridLayoutManager(this, 3));
        // Each emitted list is matched against the currently saved style, then view.f receives the
        // selected index, which is -1 when nothing matches.
        stylesDisposable = StylesRepository.INSTANCE.getStyles().subscribe(new Consumer<Style[]>() {
            @Override
            public final void accept(Style[] it) {
                String style = MapStylePrefs.instance.getMapStyle();
                adapter.updateStyles(it, style);
                view.f(adapter.getSelectedIx());
            }
        });
        // Any purchase unlocks paid styles; an empty list locks them again.
        purchasesDisposable = InAppPurchases.INSTANCE.getPurchases().subscribe(new Consumer<List<g_2>>() {
            @Override
            public final void accept(List<g_2> it) {
                adapter.setUnlocked(!it.isEmpty());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both disposables are assigned unconditionally in onCreate, so no null check is needed
        // here.
        stylesDisposable.dispose();
        purchasesDisposable.dispose();
    }
}
