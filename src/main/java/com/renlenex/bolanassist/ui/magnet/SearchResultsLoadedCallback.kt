/*
 * Receives loaded search results, clears the loading flag, and replaces the shared list's contents
 * in place, so an empty result leaves the list empty.
 */
package com.renlenex.bolanassist.ui.magnet

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renlenex.bolanassist.service.model.SearchResultDTO

internal class SearchResultsLoadedCallback(
    private val loading: MutableState<Boolean>,
    private val list: SnapshotStateList<SearchResultDTO?>,
) : (List<SearchResultDTO?>) -> Unit {
    override fun invoke(result: List<SearchResultDTO?>) {
        loading.value = false
        list.apply {
            clear()
            addAll(result)
        }
    }
}
