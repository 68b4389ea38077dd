package com.renlenex.bolanassist.ui.browser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.collections.IndexedValue
import kotlin.jvm.internal.Ref

/**
 * Single bookmark row. Delete removes the bookmark at its index in the list.
 */
@Composable
fun BookmarkItemContent(
    indexedBookmark: IndexedValue<Bookmark>,
    bookmarks: Ref.ObjectRef<SnapshotStateList<Bookmark>>,
) {
    BookmarkItemView(
        indexedBookmark.value,
        {
            // BookmarkItemView's 删除 has already removed the stored bookmark; only the in-memory
            // list changes here. The index must still be in range or removeAt throws.
            bookmarks.element.removeAt(indexedBookmark.index)
        },
    )
}
