/*
 * Pushes the row to the right edge with default gaps: e.g. width 300, items 240, 3 items, div 10
 * gives start 300-260 = 40.
 */
package com.renlenex.bolanassist.ui.main

class FlexArrangementEnd : AbsFlexArrangement() {

    override fun computerStart(line: FlexLine, maxWidth: Int, space: Int): Int =
        maxWidth - (line.lineWidth + (line.list.size - 1) * space)

    override fun computerSpace(line: FlexLine, maxWidth: Int, div: Int): Int = div
}
