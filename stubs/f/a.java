// Stand-in for the billing library's purchase starter (stubs/): what is given the product to buy.
package f;

import android.app.Activity;

public interface a {
    void a(Activity activity, String sku, String type);
}
