// Stand-in for ML Kit text recognition (com.google.mlkit.vision.text), not served by any
// reachable registry: reads the text of an image in the background.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public interface TextRecognizer {
    Task<Text> process(InputImage image);
}
