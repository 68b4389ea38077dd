/*
 * Shows the translated text under a heading and copies it to the clipboard when tapped. Because it
 * is an extension on AnimatedVisibilityScope, it can only be called from inside AnimatedVisibility
 * content.
 */
package com.renlenex.bolanassist.ui.main

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renlenex.bolanassist.utils.ClipboardUtil

@Composable
fun AnimatedVisibilityScope.TranslateResult(translatedText: MutableState<String>,ctx:Context){
    Spacer(modifier = Modifier.padding(5.dp))
    Text(
        text = "译文：\n" + translatedText.value,
        Modifier
            .fillMaxWidth()
            .clickable {
                // When the text is empty only the heading shows, so a tap then copies nothing.
                if (translatedText.value.isNotEmpty()) {
                    ClipboardUtil.copyToClipboardForce(ctx, translatedText.value)
                }
            }
    )
}
