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
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.renlenex.bolanassist.ui.main.MainActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command: `mvn -B -q test -Dtest=StartApp` starts the app (the App of the manifest),
 * launches MainActivity, draws the screen into target/screenshots/main.png and prints its texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val texts = screenTexts(activity)
        println("---- screen texts ----")
        texts.forEach { println(it) }
        val png = drawScreen(activity, "main")
        println("---- screenshot: ${png.absolutePath}")
        assertTrue(texts.isNotEmpty())
        controller.pause().stop().destroy()
    }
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
