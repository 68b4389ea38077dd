/*
 * A one-method test that decides whether a ComponentName is excluded.
 */
package com.renlenex.bolanassist.utils

import android.content.ComponentName

interface ComponentNameFilter {
    fun shouldBeFilteredOut(
        componentName: ComponentName
    ): Boolean
}
