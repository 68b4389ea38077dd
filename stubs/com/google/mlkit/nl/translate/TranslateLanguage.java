// Stand-in for ML Kit translate (com.google.mlkit.nl.translate), not served by any reachable
// registry: the language codes the project uses.
package com.google.mlkit.nl.translate;

public final class TranslateLanguage {
    public static final String CHINESE = "zh";
    public static final String ENGLISH = "en";

    private TranslateLanguage() {
    }
}
