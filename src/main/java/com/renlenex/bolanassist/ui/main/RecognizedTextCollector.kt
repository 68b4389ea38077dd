/*
 * Replaces the recognized text list with one string per text block. It also clears the selection
 * map, so earlier selections do not outlive the new results.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.google.mlkit.vision.text.Text

internal class RecognizedTextCollector(
    private val resultText: SnapshotStateList<String>,
    private val selectText: SnapshotStateMap<Int, Boolean>
) : (Text) -> Unit {
    override fun invoke(visionText: Text) {
        resultText.clear()
        // Lines are joined with no separator: lines "ab" and "cd" give "abcd".
        resultText.addAll(visionText.textBlocks.map { block ->
            block.lines.map { line -> line.text }.joinToString("")
        })
        selectText.clear()
    }
}
