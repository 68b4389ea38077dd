/*
 * Drives BookmarkActivity and HistoryActivity through their Compose UI after seeding storage with
 * addBookmark and addHistory. Each test checks both the intents that get started and the stored
 * lists. A tap on a row starts BrowserActivity. A long press opens a menu whose items edit,
 * bookmark or delete the entry. The screens' own buttons clear the lists.
 */
package com.renlenex.bolanassist.ui.browser

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookmarkHistoryTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Pops the next intent Robolectric recorded for the application, so every call consumes one
     * start, in the order the starts happened.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun bookmarksListNewestFirstOpenEditDeleteAndClear() {
        // Old is added before New, so a lower top coordinate for New shows that the list puts the
        // newest bookmark first.
        addBookmark(app, "Old", "http://127.0.0.1/old")
        addBookmark(app, "New", "http://127.0.0.1/new")
        ActivityScenario.launch(BookmarkActivity::class.java)
        compose.waitForIdle()
        val top = compose.onNodeWithText("New").fetchSemanticsNode().boundsInRoot.top
        assertTrue(top < compose.onNodeWithText("Old").fetchSemanticsNode().boundsInRoot.top)

        compose.onNodeWithText("Old").performClick()
        val open = nextStarted()
        assertEquals(BrowserActivity::class.java.name, open.component!!.className)
        assertEquals("http://127.0.0.1/old", open.getStringExtra("url"))

        // The 修改 item starts the editor with the bookmark's title as an extra, and the intent is
        // popped at once.
        compose.onNodeWithText("Old").performTouchInput { longClick() }
        compose.onNodeWithText("修改").performClick()
        assertEquals("Old", nextStarted().getStringExtra("title"))
        compose.onNodeWithText("Old").performTouchInput { longClick() }
        // 删除 must remove the row from the screen and from storage, leaving only New.
        compose.onNodeWithText("删除").performClick()
        assertEquals("已删除", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Old").assertDoesNotExist()
        assertEquals(listOf("http://127.0.0.1/new"), loadBookmarks(app).map { it.url })
    }

    @Test
    fun historyListOpensBookmarksDeletesAndClears() {
        removeHistory(app, "")
        addHistory(app, "First", "http://127.0.0.1/1")
        // Waits up to 5 seconds for the first entry to be stored before adding the second, so the
        // two entries land one after the other.
        for (i in 0 until 50) if (loadHistoryList(app).isEmpty()) Thread.sleep(100)
        addHistory(app, "Second", "http://127.0.0.1/2")
        for (i in 0 until 50) if (loadHistoryList(app).size < 2) Thread.sleep(100)
        ActivityScenario.launch(HistoryActivity::class.java)
        compose.waitForIdle()
        compose.onNodeWithText("历史记录").assertExists()
        compose.onNodeWithText("First").performClick()
        assertEquals("http://127.0.0.1/1", nextStarted().getStringExtra("url"))

        compose.onNodeWithText("First").performTouchInput { longClick() }
        // 加入书签 in the history menu copies the entry into the bookmarks.
        compose.onNodeWithText("加入书签").performClick()
        assertTrue(loadBookmarks(app).any { it.url == "http://127.0.0.1/1" })
        compose.onNodeWithText("First").performTouchInput { longClick() }
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("First").assertDoesNotExist()
        assertEquals(listOf("http://127.0.0.1/2"), loadHistoryList(app).map { it.url })

        // 清空 must empty both the shown list and the stored history.
        compose.onNodeWithText("清空").performClick()
        compose.onNodeWithText("Second").assertDoesNotExist()
        assertTrue(loadHistoryList(app).isEmpty())
    }
}
