// Stand-in for ML Kit translate (com.google.mlkit.nl.translate), not served by any reachable
// registry: the translation model of one language.
package com.google.mlkit.nl.translate;

import com.google.mlkit.common.model.RemoteModel;

public class TranslateRemoteModel extends RemoteModel {

    TranslateRemoteModel(String language) {
        super(language);
    }

    public String getLanguage() {
        return getModelName();
    }
}
