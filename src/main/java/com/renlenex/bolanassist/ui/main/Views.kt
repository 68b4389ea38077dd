/*
 * Shared Compose building blocks for the main screens: a wrapping flex layout, a segmented
 * selector, dialogs, styled text fields and icons, and a pager tab indicator. FlexLayout measures
 * its children into rows of FlexLine, and flexMeasureBlock then hands each row to an
 * IFlexArrangement to place it, stacking the rows downward. The segment helpers and the dialog
 * helpers each share one MutableState with their composables, which read it to choose colours or
 * visibility. The lambda factories create callbacks that write that state and then notify the
 * caller, so callers see the new value.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TabPosition
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.renlenex.bolanassist.ui.main.data.DialogData
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.min

/**
 * Builds the placement block returned from FlexLayout's measure. The rows are placed top to
 * bottom, and each FlexLine's x positions are left entirely to arrangement.flexArrange, which
 * receives the row's top y, the divider and the full width, and calls action for each placeable.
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
 * The state is written before the callback runs, so onItemSelection receives the new index and any
 * code reading selectedIndex inside it already sees the new value.
 */
fun selectSegment(selectedIndex: MutableState<Int>, index: Int, onItemSelection: (Int) -> Unit): () -> Unit = {
    selectedIndex.value = index
    onItemSelection(selectedIndex.value)
}

/**
 * The selected segment uses the scrim colour and keeps the ambient font weight; the others are
 * grey and forced to normal weight, so the selection shows through both colour and weight.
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
 * Hides the dialog first and runs confirm afterwards, so if confirm sets show back to true the
 * dialog stays open.
 */
fun dismissAndConfirm(show: MutableState<Boolean>, confirm: () -> Unit): () -> Unit = {
    show.value = false
    confirm()
}

fun dismissDialog(show: MutableState<Boolean>): () -> Unit = {
    show.value = false
}

/**
 * Back press and outside taps are both disabled, so the dialog cannot close itself through those
 * paths; the caller has to stop composing it to remove it.
 */
@Composable
fun LoadingDialog(
    text: String = "加载中...",
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Box(modifier = Modifier.size(120.dp).background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(24.dp)), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                CircularProgressIndicator(modifier = Modifier.padding(start = 6.dp))
                Text(text = text, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

/**
 * Forwards the fields of DialogData to the string-based overload, sharing the same show state.
 */
@Composable
fun SimpleDialog(
    dialogData: DialogData,
    show: MutableState<Boolean>
){
    SimpleDialog(dialogData.title, dialogData.content, dialogData.confirm, show)
}
/**
 * An empty title falls back to the default prompt text. Outside taps and the cancel button both
 * just set show to false without calling confirm. The remember keys rebuild the click lambdas only
 * when show or confirm change.
 */
@Composable
fun SimpleDialog(
    title: String = "温馨提示",
    content: String,
    confirm: () -> Unit = {},
    show: MutableState<Boolean>
) {
    val onCancelClick = remember(show) { dismissDialog(show) }

    AlertDialog(onDismissRequest = onCancelClick,
    confirmButton = { TextButton(onClick = remember(show, confirm) { dismissAndConfirm(show, confirm) }) { Text("确认") } },
    dismissButton = { TextButton(onClick = remember(show) { dismissDialog(show) }) { Text("取消") } },
    title = { Text( if (title.isEmpty()) "温馨提示" else title )},
    text = { Text(content) })
}

@Composable
fun MainTextField(value: String, onValueChange: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    // Grows with its content but is capped at 300dp high, after which the field scrolls
    // internally.
    OutlinedTextField(value = value, onValueChange = onValueChange, modifier = modifier.fillMaxWidth().heightIn(0.dp, 300.dp), placeholder = { Text(placeholder) }, shape = MaterialTheme.shapes.small.copy(CornerSize(5.dp)))
}

@Composable
fun MainTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    // Unlike the String overload, this variant has no height cap, so it grows with its content.
    OutlinedTextField(value = value, onValueChange = onValueChange, modifier = modifier.fillMaxWidth(), placeholder = { Text(placeholder) }, shape = MaterialTheme.shapes.small.copy(CornerSize(5.dp)))
}

@Composable
fun MainIcon(imageVector: ImageVector) {
    // The 5dp end padding sits inside the 24dp size, which leaves 19dp of width for the icon and
    // acts as a gap before any following text.
    Icon(imageVector = imageVector, contentDescription = null, modifier = Modifier.size(24.dp).padding(end = 5.dp))
}

@Composable
fun MainRightBox(modifier: Modifier, content: @Composable () -> Unit ){
    Row(modifier, Arrangement.End, Alignment.CenterVertically){ content() }
}

/**
 * Children flow left to right and wrap to a new row when the next one no longer fits. divider is
 * used both as the horizontal gap counted during wrapping and as the vertical gap between rows.
 */
@Composable
fun FlexLayout(modifier: Modifier, divider: Dp = 4.dp, arrangement: IFlexArrangement = FlexArrangementCenter(), content: @Composable () -> Unit){
    Layout(content, modifier,
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // The minimum width and height are zero, so each child is measured at its own
                // natural size even if the parent imposed a minimum.
                val subConstraint = Constraints(maxWidth = constraints.maxWidth, maxHeight = constraints.maxHeight)
                val divPx = divider.toPx().toInt()

                var height = 0
                // line width including the dividers, used to decide when to wrap
                var currLineWidth = 0
                // line width of the items alone
                var currLineContentWidth = 0
                var currLineHeight = 0
                val lines = LinkedList<FlexLine>()
                var currLinePlaceables = LinkedList<Placeable>()
                measurables.forEach {
                    val placeable = it.measure(subConstraint)
                    // Because currLineWidth already includes one divider after each earlier item,
                    // this check counts only the gaps between items. With maxWidth 300, divider 10
                    // and three 100px items, the second fits (110 + 100 = 210), but the third
                    // gives 220 + 100 = 320, so it starts a new row.
                    val needNewLine = currLineWidth + placeable.width > constraints.maxWidth
                    if (needNewLine) {
                        lines.add(FlexLine(currLineContentWidth, currLineHeight, currLinePlaceables))

                        currLinePlaceables = LinkedList()
                        // The divider is added only between lines, so the total height has no
                        // trailing gap. This matches flexMeasureBlock, which moves down by
                        // lineHeight + divPx for each line.
                        height += currLineHeight + divPx
                        currLineContentWidth = 0
                        currLineHeight = 0
                        currLineWidth = 0
                    }
                    currLinePlaceables.add(placeable)
                    // A row is as tall as its tallest child; shorter children keep their own
                    // height, and their vertical position is decided by the arrangement.
                    currLineHeight = currLineHeight.coerceAtLeast(placeable.height)
                    currLineWidth += placeable.width + divPx
                    currLineContentWidth += placeable.width
                }
                // The row being built is always added at the end, so with no children there is one
                // empty row and the total height is 0.
                lines.add(FlexLine(currLineContentWidth, currLineHeight, currLinePlaceables))
                height += currLineHeight

                // The layout always reports the full maximum width whatever its content, so the
                // arrangement can align rows against that width.
                return layout(width = constraints.maxWidth, height = height,
                    placementBlock = flexMeasureBlock(lines, arrangement, divPx, constraints.maxWidth))
            }
        })

}

@Composable
fun SegmentedControl(
    modifier: Modifier = Modifier,
    items: List<String>,
    defaultSelectedItemIndex: Int = 0,
    useFixedWidth: Boolean = false,
    itemWidth: Dp = 120.dp,
    cornerRadius: Int = 24,
    onItemSelection: (selectedItemIndex: Int) -> Unit
) {
    // Remembered without a key, so after the first composition later changes to
    // defaultSelectedItemIndex are ignored and the selection is driven only by clicks.
    val selectedIndex = remember { mutableStateOf(defaultSelectedItemIndex) }
    Card(modifier.height(38.dp), RoundedCornerShape(cornerRadius), CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            items.forEachIndexed { index, item ->
                val itemModifier = modifier.weight(1f).padding(2.dp)
                // Every segment gets weight 1f, so segments share the row width equally. The click
                // lambda is remembered per index and rebuilt only when the state, the index or the
                // callback changes.
                Card(onClick = remember(selectedIndex, index, onItemSelection) { selectSegment(selectedIndex, index, onItemSelection) }, modifier = itemModifier, shape = RoundedCornerShape(cornerRadius, cornerRadius, cornerRadius, cornerRadius),
                    colors = CardDefaults.cardColors(containerColor = if(selectedIndex.value == index) MaterialTheme.colorScheme.background else MaterialTheme.colorScheme.surfaceVariant, contentColor = if(selectedIndex.value == index) MaterialTheme.colorScheme.scrim else  Color.Gray)) {
                    Text(item, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center, fontSize = 16.sp, modifier = Modifier.align(Alignment.CenterHorizontally), color = if(selectedIndex.value == index) MaterialTheme.colorScheme.scrim else  Color.Gray)
                }
            }
        }
    }
}

/**
 * Draws a bar under the current tab that is percent of its width, centred on it, and slides toward
 * the neighbouring tab as the pager is dragged. currentPage is clamped to the last tab, and a
 * missing neighbour on either side leaves the bar on the current tab.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun PagerTabIndicator(
    tabPositions: List<TabPosition>,
    pagerState: PagerState,
    color: Color = MaterialTheme.colorScheme.primary,
    percent: Float = 0.4f,
    height: Dp = 4.dp
) {
    Canvas(modifier = Modifier.fillMaxSize(), onDraw = {
        val position = tabPositions[min(tabPositions.lastIndex, pagerState.currentPage)]
        val prev = tabPositions.getOrNull(min(tabPositions.lastIndex, pagerState.currentPage) - 1)
        val next = tabPositions.getOrNull(min(tabPositions.lastIndex, pagerState.currentPage) + 1)
        val offset = pagerState.currentPageOffset

        var indicatorWidth = position.width.toPx() * percent
        var indicatorOffset = if (offset > 0f && next != null) {
            // A positive offset moves toward the next tab. Example: with 100px tabs at left 0 and
            // 100 and offset 0.5, the left edge is 50 plus 100 × 0.6 / 2 = 30, giving 80. The 40px
            // width grows by half to 60. The centring always uses the current tab's width.
            lerp(position.left, next.left, offset).toPx()
        } else if (offset < 0f && prev != null) {
            lerp(position.left, prev.left, -offset).toPx()
        } else position.left.toPx()

        indicatorOffset += position.width.toPx() * (1-percent) / 2
        indicatorWidth += abs(offset) * indicatorWidth

        drawRoundRect(
            color,
            topLeft = Offset(indicatorOffset, size.height - height.toPx()),
            size = Size(indicatorWidth, height.toPx()),
            cornerRadius = CornerRadius(50f)
        )
    })
}
