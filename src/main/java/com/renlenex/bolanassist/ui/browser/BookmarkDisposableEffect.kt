/*
 * Keeps a shared bookmark list in step with storage as the body of a Compose DisposableEffect.
 * Invoking it registers a lifecycle observer; each resume loads bookmarks on the IO dispatcher,
 * reverses them, then replaces the list contents on the main thread. The list is reached through a
 * Ref, so every holder of that Ref sees the update. The returned result unregisters the observer
 * when the effect is disposed.
 */
package com.renlenex.bolanassist.ui.browser

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookmarkDisposableEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val scope: CoroutineScope,
    private val context: Context,
    private val bookmarks: Ref.ObjectRef<SnapshotStateList<Bookmark>>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        val lifecycle = lifecycleOwner.lifecycle
        // Reload the stored bookmarks every time the screen resumes.
        val observer =
            object : LifecycleEventObserver {
                override fun onStateChanged(
                    source: LifecycleOwner,
                    event: Lifecycle.Event,
                ) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        scope.launch(Dispatchers.IO) {
                            // Reverses the loaded order, so stored [a, b, c] is shown as [c, b,
                            // a].
                            val latest = loadBookmarks(context).reversed()
                            withContext(Dispatchers.Main) {
                                // Clear and addAll run in one main-thread block, so other
                                // main-thread code never sees the list empty between them.
                                bookmarks.element.clear()
                                bookmarks.element.addAll(latest)
                            }
                        }
                    }
                }
            }
        // Adding an observer to an already resumed lifecycle delivers ON_RESUME right away, which
        // triggers an immediate load.
        lifecycle.addObserver(observer)
        return disposableEffectScope.onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
