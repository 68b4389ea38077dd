/*
 * Wraps a nullable value for a UI state. Failed and Loading hold optional text and return "" for
 * null; Success returns its value cast to T.
 */
package com.renlenex.bolanassist.service

open class UiState<T>(val value: T?) {
    class Failed(private val text: String? = null) : UiState<String>(text) {
        fun message(): String {
            return text ?: ""
        }
    }

    class Loading(private val text: String? = null) : UiState<String>(text) {
        fun text(): String {
            return text ?: ""
        }
    }

    class Success<T>(private val v: T? = null) : UiState<T>(v) {
        @Suppress("UNCHECKED_CAST")
        fun data(): T {
            return v as T
        }
    }
}
