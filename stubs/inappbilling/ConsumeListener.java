// Stand-in for the billing library's consume callback (stubs/): told the response code and the
// token of the consumed purchase.
package inappbilling;

public interface ConsumeListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
