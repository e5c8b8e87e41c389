// Stand-in for androidx AppCompatActivity (stubs/): a plain android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
