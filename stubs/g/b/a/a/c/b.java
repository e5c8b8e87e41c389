// Stand-in for Google Play services' connection result (stubs/): handed to failure listeners,
// which this stand-in never calls.
package g.b.a.a.c;

public class b {
}
