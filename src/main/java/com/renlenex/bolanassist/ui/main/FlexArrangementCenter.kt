/*
 * Uses the default gap div and centres the whole row: e.g. width 300, items 240, 3 items, div 10
 * gives start (300-240-20)/2 = 20.
 */
package com.renlenex.bolanassist.ui.main

class FlexArrangementCenter : AbsFlexArrangement() {

    override fun computerStart(line: FlexLine, maxWidth: Int, space: Int): Int =
        (maxWidth - line.lineWidth - (line.list.size - 1) * space) / 2

    override fun computerSpace(line: FlexLine, maxWidth: Int, div: Int): Int = div
}
