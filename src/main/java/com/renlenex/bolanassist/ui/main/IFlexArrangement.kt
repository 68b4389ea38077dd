package com.renlenex.bolanassist.ui.main

import androidx.compose.ui.layout.Placeable

/**
 * Positions one line's items, calling action with each item's computed left and top.
 */
interface IFlexArrangement {
    /**
     * 子类实现的具体的排列对应的算法
     * @param lineData FlexLine
     * @param top Int 每一行的top
     * @param div Int 子项之间的默认间距
     * @param maxWidth Int 行的最大宽度
     * @param action 放置子项的回调 (placeable, left, top)
     */
    fun flexArrange(
        lineData: FlexLine,
        top: Int,
        div: Int,
        maxWidth: Int,
        action: (placeable: Placeable, left: Int, top: Int) -> Unit
    )
}
