// Stand-in for ML Kit text recognition (com.google.mlkit.vision.text), not served by any
// reachable registry: recognizer options, here the tesseract languages to read with.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    /** Tesseract language list, e.g. "chi_sim+eng". */
    String getLanguages();
}
