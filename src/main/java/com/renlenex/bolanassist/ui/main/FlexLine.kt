/*
 * One row of placeables with its measured width and height; by default it holds an empty list.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.ui.layout.Placeable

import java.util.LinkedList

data class FlexLine(
    val lineWidth: Int,
    val lineHeight: Int,
    val list: List<Placeable> = LinkedList()
)
