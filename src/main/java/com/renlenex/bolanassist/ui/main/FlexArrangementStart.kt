/*
 * Packs items from the left edge at zero, separated by the default gap div.
 */
package com.renlenex.bolanassist.ui.main

class FlexArrangementStart : AbsFlexArrangement() {

    override fun computerStart(line: FlexLine, maxWidth: Int, space: Int): Int = 0

    override fun computerSpace(line: FlexLine, maxWidth: Int, div: Int): Int = div
}
