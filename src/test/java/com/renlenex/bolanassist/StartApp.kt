package com.renlenex.bolanassist

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.renlenex.bolanassist.ui.main.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command: `mvn -B -q test -Dtest=StartApp` starts the app (the App of the manifest),
 * launches MainActivity, draws the screen into target/screenshots/main.png and prints its texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartApp {
    @Test
    fun start() {
        val receiver = castreceiver.CastReceiver().startReceiver() // the cast tab's receiver, on 127.0.0.1
        val first = show(Robolectric.buildActivity(MainActivity::class.java), "main")
        // The user taps 同意: MainActivity restarts itself with the main screen.
        clickText(first.get(), "同意")
        val restart = shadowOf(first.get()).nextStartedActivity
        first.pause().stop().destroy()
        show(Robolectric.buildActivity(MainActivity::class.java, restart), "main-agreed").pause().stop().destroy()
        receiver.stop()
    }

    private fun show(controller: ActivityController<MainActivity>, name: String): ActivityController<MainActivity> {
        controller.setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val texts = screenTexts(controller.get())
        println("---- $name: screen texts ----")
        texts.forEach { println(it) }
        println("---- $name: screenshot ${drawScreen(controller.get(), name).absolutePath}")
        assertTrue(texts.isNotEmpty())
        return controller
    }
}

/** Clicks the first Compose node that shows the text, as a tap on it would. */
internal fun clickText(activity: Activity, text: String) {
    fun find(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) node
        else node.children.firstNotNullOfOrNull { find(it) }
    fun walk(v: View): SemanticsNode? = (if (v is ViewRootForTest) find(v.semanticsOwner.rootSemanticsNode) else null)
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
    val node = screenRoots(activity).firstNotNullOf { walk(it) }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/** The root views of the activity and of the dialog on top of it, if one is showing. */
internal fun screenRoots(activity: Activity): List<View> {
    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    return listOfNotNull(activity.window.decorView, dialog?.window?.decorView)
}

/** Texts of the Compose semantics trees and of plain TextViews, top to bottom. */
internal fun screenTexts(activity: Activity): List<String> {
    val out = ArrayList<String>()
    fun walkNode(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out.add(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out.add("[$it]") }
        node.children.forEach { walkNode(it) }
    }
    fun walkView(v: View) {
        if (v is ViewRootForTest) walkNode(v.semanticsOwner.unmergedRootSemanticsNode)
        if (v is TextView && v.visibility == View.VISIBLE) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walkView(v.getChildAt(i))
    }
    screenRoots(activity).forEach { walkView(it) }
    return out
}

/** Draws the activity window, with the dialog centred on it, into target/screenshots/<name>.png. */
internal fun drawScreen(activity: Activity, name: String): File {
    val roots = screenRoots(activity)
    val decor = roots[0]
    val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    decor.draw(canvas)
    roots.drop(1).forEach { v ->
        canvas.drawColor(0x66000000)
        canvas.save()
        canvas.translate((decor.width - v.width) / 2f, (decor.height - v.height) / 2f)
        v.draw(canvas)
        canvas.restore()
    }
    val file = File("target/screenshots/$name.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
