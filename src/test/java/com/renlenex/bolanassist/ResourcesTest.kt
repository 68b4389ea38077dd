/*
 * Checks under Robolectric that the app name, the greenAction color and the flag_color_code id
 * resolve through the generated R class to the expected values and entry name.
 */
package com.renlenex.bolanassist

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun committedIdsResolveToTheValuesInRes() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("波澜工具箱", ctx.getString(R.string.app_name))
        assertEquals(0xFF4CAF50.toInt(), ctx.getColor(R.color.greenAction))
        assertEquals("flag_color_code", ctx.resources.getResourceEntryName(R.id.flag_color_code))
    }
}
