/*
 * Exposes styles and access tokens as streams built from the Firebase Database nodes "styles" and
 * "access", with local copies kept in TileDatabase and TokenStore. On subscription, each stream
 * emits its local copy if that copy is not empty, then attaches a value listener. When a snapshot
 * differs from the copy loaded at subscription, the listener rewrites the local store and emits
 * the snapshot. After the last subscriber leaves, refCount disposes the source and the listener is
 * removed; a later subscriber starts again from the local copy.
 */
package obviren.mapwallpaper.repository

import android.util.Log
import obviren.mapwallpaper.AppContext
import obviren.mapwallpaper.model.AccessToken
import obviren.mapwallpaper.model.Style
import obviren.mapwallpaper.model.TileDatabase
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.Observable

object StylesRepository {

    private val TAG = StylesRepository::class.java.simpleName

    private val database = FirebaseDatabase.getInstance()
    private val stylesRef = database.getReference("styles")
    private val accessRef = database.getReference("access")

    /**
     * Built when the object is first touched, so AppContext.app must already be set by then.
     */
    private val localCache = TileDatabase(AppContext.app)

    // cached values are emitted first, then every change from Firebase;
    // one listener is shared by all subscribers and the latest value is replayed
    val styles by lazy {
        Observable.create<Array<Style>> {
            // An empty cache emits nothing, so subscribers wait for the first Firebase snapshot.
            val old = localCache.loadAll()
            if (old.isNotEmpty())
                it.onNext(old)
            val listener = stylesRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Children whose getValue yields null are dropped.
                    val updated = dataSnapshot.children.mapNotNull {
                        it.getValue(Style::class.java) }.toTypedArray()
                    // Compares element by element, using data-class equality, against the array
                    // loaded at subscription, so an identical snapshot neither rewrites the cache
                    // nor emits.
                    if (!updated.contentEquals(old)) {
                        Log.i(TAG, "New styles arrived")
                        localCache.replaceAll(updated)
                        it.onNext(updated)
                    }
                }

                override fun onCancelled(p0: DatabaseError) {}
            })
            // Runs on dispose, which refCount triggers when the last subscriber unsubscribes.
            it.setCancellable { stylesRef.removeEventListener(listener) }
        }.replay(1).refCount()
    }

    val accessTokens by lazy {
        Observable.create<Map<String, String>> {
            val old = TokenStore.instance.getTokens()
            if (old.isNotEmpty()) it.onNext(old)
            val listener = accessRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Tokens are keyed by id, and associate keeps the later value when two
                    // children share an id.
                    val map = dataSnapshot.children.mapNotNull {
                        it.getValue(AccessToken::class.java) }
                        .associate { t -> t.id to t.value }
                    // Map equality ignores order and compares only keys and values.
                    if (map != old) {
                        Log.i(TAG, "New accesses arrived")
                        TokenStore.instance.setTokens(map)
                        it.onNext(map)
                    }
                }

                override fun onCancelled(p0: DatabaseError) {}
            })
            it.setCancellable { accessRef.removeEventListener(listener) }
        }.replay(1).refCount()
    }
}
