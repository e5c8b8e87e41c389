// Stand-in for Google Play services' API marker (stubs/): names an API added to a client builder.
package com.google.android.gms.common.api;

public class a {
}
