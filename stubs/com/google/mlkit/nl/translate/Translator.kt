// Stand-in for ML Kit translate (com.google.mlkit.nl.translate), not served by any reachable
// registry: a translator client; as a lifecycle observer it closes itself when its owner is destroyed.
package com.google.mlkit.nl.translate

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tasks.Task
import java.io.Closeable

interface Translator : DefaultLifecycleObserver, Closeable {
    fun translate(text: String): Task<String>

    fun downloadModelIfNeeded(): Task<Void>

    override fun close()

    override fun onDestroy(owner: LifecycleOwner) = close()
}
