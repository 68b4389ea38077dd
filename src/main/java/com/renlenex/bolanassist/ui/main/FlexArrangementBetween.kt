package com.renlenex.bolanassist.ui.main

class FlexArrangementBetween : AbsFlexArrangement() {

    override fun computerStart(line: FlexLine, maxWidth: Int, space: Int): Int = 0

    /**
     * No outer margin; leftover goes to the gaps. E.g. 300, 240, 3 items: gaps of 30. A single
     * item has no gap and stays at the start.
     */
    override fun computerSpace(line: FlexLine, maxWidth: Int, div: Int): Int =
        (maxWidth - line.lineWidth) / (line.list.size - 1).coerceAtLeast(1)
}
