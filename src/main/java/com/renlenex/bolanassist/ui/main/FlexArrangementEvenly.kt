/*
 * Divides leftover width into n+1 equal gaps, edges included: e.g. width 300, items 240, 3 items
 * gives gaps 15 and start 15.
 */
package com.renlenex.bolanassist.ui.main

class FlexArrangementEvenly : AbsFlexArrangement() {

    override fun computerStart(line: FlexLine, maxWidth: Int, space: Int): Int = space

    override fun computerSpace(line: FlexLine, maxWidth: Int, div: Int): Int =
        (maxWidth - line.lineWidth) / (line.list.size + 1)
}
