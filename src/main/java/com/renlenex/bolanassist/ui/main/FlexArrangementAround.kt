/*
 * Splits leftover width equally per item, with half a gap at each edge: e.g. width 300, items 240,
 * 3 items gives gaps 20, start 10.
 */
package com.renlenex.bolanassist.ui.main

class FlexArrangementAround : AbsFlexArrangement() {

    override fun computerStart(line: FlexLine, maxWidth: Int, space: Int): Int =
        space / 2

    override fun computerSpace(line: FlexLine, maxWidth: Int, div: Int): Int =
        (maxWidth - line.lineWidth) / line.list.size
}
