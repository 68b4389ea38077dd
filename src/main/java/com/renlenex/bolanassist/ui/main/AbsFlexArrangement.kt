package com.renlenex.bolanassist.ui.main

import androidx.compose.ui.layout.Placeable

/**
 * Places a line's items from the start x, each followed by its width plus the space; subclasses
 * give the start and the space.
 */
abstract class AbsFlexArrangement : IFlexArrangement {

    abstract fun computerStart(line: FlexLine, maxWidth: Int, space: Int): Int

    abstract fun computerSpace(line: FlexLine, maxWidth: Int, div: Int): Int

    override fun flexArrange(
        lineData: FlexLine,
        top: Int,
        div: Int,
        maxWidth: Int,
        action: (placeable: Placeable, left: Int, top: Int) -> Unit
    ) {
        val space = computerSpace(lineData, maxWidth, div)
        var x = computerStart(lineData, maxWidth, space)
        lineData.list.forEach {
            action(it, x, top)
            x += it.width + space
        }
    }
}
