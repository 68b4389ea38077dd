/*
 * Single-method interface taking one T; being fun, lambdas can implement it.
 */
package com.renlenex.bolanassist.ui.main

fun interface Consumer<T> {
    fun consume(t: T)
}
