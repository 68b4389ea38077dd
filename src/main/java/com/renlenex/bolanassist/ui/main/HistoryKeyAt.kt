/*
 * Applies the key extractor to items[i]; out-of-range indexes throw.
 */
package com.renlenex.bolanassist.ui.main

internal fun historyKeyAt(key: (Any).() -> Any, items: List<Any>, i: Int): Any = key(items[i])
