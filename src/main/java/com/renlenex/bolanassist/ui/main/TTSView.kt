/*
 * Builds a scrollable card where the user types text, picks a text-to-speech engine, and then
 * speaks or saves the text. One TextToSpeech instance lives in a Ref holder that is remembered
 * across recompositions. Because the holder's element can be reassigned, any helper given the
 * holder can put in a new instance, and the menu, buttons and cleanup then read that new instance.
 * The init listener gets the engineStatus state. A LaunchedEffect keyed on that status runs
 * setupTtsEngine on first composition and again after every status change. The input text and
 * saveState are shared by the speak and save handlers and by the save label.
 */
package com.renlenex.bolanassist.ui.main

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref


@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TTSView() {
    // verticalScroll lets the whole screen scroll when the text field and controls are taller than
    // the display.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier.padding(top = 0.dp, bottom = 5.dp),
            shape = RoundedCornerShape(8.dp)
        ) {
            // These states are remembered inside the Card content, so they survive recomposition
            // but are lost once the card leaves composition.
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            val input = remember { mutableStateOf("") }
            // The status starts at TextToSpeech.ERROR, so the engine counts as not ready until the
            // init listener, which gets this state, reports something else.
            val engineStatus = remember { mutableStateOf(TextToSpeech.ERROR) }
            val engineSelected = remember { mutableStateOf("") }
            val engineExpanded = remember { mutableStateOf(false) }
            // -1 idle, 0 saving requested, 1 saving; TTSSaveLabel shows the busy text for 0 and 1.
            val saveState = remember { mutableStateOf(-1) }
            // Creating TextToSpeech starts binding to the engine asynchronously, and the result
            // arrives later through the listener. Remember ensures this happens once, not on every
            // recomposition.
            val textToSpeech = remember {
                Ref.ObjectRef<TextToSpeech>().apply {
                    element = TextToSpeech(context, TTSEngineInitListener(engineStatus))
                }
            }
            // The effect is keyed on the status value. It runs once on entry while the status is
            // still ERROR, and runs again, cancelling any earlier run, each time the status
            // changes.
            LaunchedEffect(engineStatus.value) {
                setupTtsEngine(textToSpeech, engineStatus, engineSelected, saveState, context, scope)
            }
            // With a Unit key the effect starts once and is disposed only when this composable
            // leaves composition. It gets the holder rather than the instance, so it sees any
            // replacement engine.
            DisposableEffect(Unit, effect = TTSEngineDisposeEffect(textToSpeech))
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 300 dp cap keeps long input scrolling inside the field instead of pushing
                // the engine label and buttons off screen.
                OutlinedTextField(
                    value = input.value,
                    onValueChange = TTSInputChange(input),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 0.dp, max = 300.dp),
                    trailingIcon = { ClearInputIcon(input) },
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                    )
                )
                Spacer(modifier = Modifier.padding(5.dp))
                Box {
                    // Tapping the label opens the engine menu. engineSelected starts empty, so
                    // only the prefix shows until something sets it.
                    Text(
                        "语音引擎：" + engineSelected.value,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable { engineExpanded.value = true }
                    )
                    DropdownMenu(
                        expanded = engineExpanded.value,
                        onDismissRequest = { engineExpanded.value = false }
                    ) {
                        // The list is read from whatever instance the holder has when the menu
                        // composes. Each item shows the engine's label and gets its own
                        // TTSEngineSelect action, and the menu closes before that action runs.
                        textToSpeech.element.engines.forEach { engine ->
                            val select = TTSEngineSelect(engine, textToSpeech, context, engineSelected, engineStatus)
                            DropdownMenuItem(
                                text = { Text(engine.label) },
                                onClick = {
                                    engineExpanded.value = false
                                    select()
                                }
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.padding(5.dp))
                Row(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Both handlers read the same input and saveState. Only the save handler also
                    // gets the coroutine scope, which is tied to this composition.
                    OutlinedButton(onClick = TTSSpeakClick(textToSpeech, context, input, saveState)) {
                        with(TTSSpeakLabel) { invoke() }
                    }
                    Spacer(modifier = Modifier.padding(5.dp))
                    OutlinedButton(onClick = TTSSaveClick(textToSpeech, scope, context, input, saveState)) {
                        // The label reads saveState, so it recomposes when a save is requested,
                        // starts or returns to idle.
                        TTSSaveLabel(saveState)
                    }
                }
            }
        }
    }

}
