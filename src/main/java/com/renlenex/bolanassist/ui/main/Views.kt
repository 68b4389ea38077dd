package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import java.util.LinkedList

/**
 * Lines are placed top to bottom, each starting div pixels below the previous one, e.g. line
 * heights 40 and 30 with div 8 put them at y 0 and 48.
 */
fun flexMeasureBlock(
    lines: LinkedList<FlexLine>,
    arrangement: IFlexArrangement,
    div: Int,
    maxWidth: Int
): Placeable.PlacementScope.() -> Unit = {
    // 当前布局的y轴坐标
    var y = 0
    val action: (placeable: Placeable, x: Int, y: Int) -> Unit =
        { placeable, x, y -> placeable.place(x, y) }
    lines.forEach { line ->
        arrangement.flexArrange(line, y, div, maxWidth, action)
        // 累计子项在y轴的坐标
        y += line.lineHeight + div
    }
}

/**
 * The state is updated before the callback, so the callback sees the new index.
 */
fun selectSegment(selectedIndex: MutableState<Int>, index: Int, onItemSelection: (Int) -> Unit): () -> Unit = {
    selectedIndex.value = index
    onItemSelection(selectedIndex.value)
}

/**
 * Only the selected item keeps the theme's color and weight; the others are gray and normal
 * weight.
 */
fun segmentedItemContent(selectedIndex: MutableState<Int>, index: Int, item: String): @Composable ColumnScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = item,
            style = LocalTextStyle.current.copy(
                color = if (selectedIndex.value == index) MaterialTheme.colorScheme.scrim else Color.Gray,
                fontSize = 14.sp,
                fontWeight = if (selectedIndex.value == index) LocalTextStyle.current.fontWeight else FontWeight.Normal
            ),
            textAlign = TextAlign.Center
        )
    }
}

val simpleDialogNoOp: () -> Unit = {}

/**
 * Closes first, so a confirm action that sets show back to true leaves the dialog open.
 */
fun dismissAndConfirm(show: MutableState<Boolean>, confirm: () -> Unit): () -> Unit = {
    show.value = false
    confirm()
}

fun dismissDialog(show: MutableState<Boolean>): () -> Unit = {
    show.value = false
}
