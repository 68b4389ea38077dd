/*
 * Checks where FlexLayout places fixed-size children inside a 300 dp-wide row with 10 dp spacing.
 * show registers and launches a bare ComponentActivity, sets the layout as its content, and waits
 * for composition. Each test then reads each child's left edge in dp, with a 0.5 tolerance.
 */
package com.renlenex.bolanassist.ui.main

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FlexLayoutTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Content is set on the launched activity rather than through the compose rule, which is why
     * an empty compose rule is used here.
     */
    private fun show(arrangement: IFlexArrangement, count: Int) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                FlexLayout(Modifier.width(300.dp), 10.dp, arrangement) {
                    repeat(count) { i -> Box(Modifier.size(50.dp).testTag("item$i")) }
                }
            }
        }
        // Without this wait, the bounds could be read before the first layout pass.
        compose.waitForIdle()
    }

    @Test
    fun startArrangementPlacesItemsFromTheLeftEdge() {
        show(FlexArrangementStart(), 2)
        assertEquals(0f, compose.onNodeWithTag("item0").getBoundsInRoot().left.value, 0.5f)
        // Two 50 dp boxes with 10 dp spacing put the second box at 50 + 10 = 60.
        assertEquals(60f, compose.onNodeWithTag("item1").getBoundsInRoot().left.value, 0.5f)
    }

    @Test
    fun betweenArrangementWithOneItemKeepsItAtTheStart() {
        show(FlexArrangementBetween(), 1)
        // With a single child there is no gap to share out, so it sits at 0 instead of being
        // pushed to either edge.
        assertEquals(0f, compose.onNodeWithTag("item0").getBoundsInRoot().left.value, 0.5f)
    }
}
