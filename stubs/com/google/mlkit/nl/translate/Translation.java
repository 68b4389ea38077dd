// Stand-in for ML Kit translate (com.google.mlkit.nl.translate), not served by any reachable
// registry. No translation model can be had here: downloadModelIfNeeded records the source and
// target language models as downloaded in RemoteModelManager, and translate, once both are
// there, answers with the input marked by the target language, e.g. "[zh] hello".
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.RemoteModelManager;

import java.util.Set;

public final class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Client(options);
    }

    private static final class Client implements Translator {
        private final TranslateRemoteModel source;
        private final TranslateRemoteModel target;
        private volatile boolean closed;

        Client(TranslatorOptions options) {
            source = new TranslateRemoteModel(options.getSourceLanguage());
            target = new TranslateRemoteModel(options.getTargetLanguage());
        }

        @Override
        public Task<String> translate(String text) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("Translator is closed"));
            }
            Set<TranslateRemoteModel> models = RemoteModelManager.getInstance()
                    .getDownloadedModels(TranslateRemoteModel.class).getResult();
            if (!models.contains(source) || !models.contains(target)) {
                return Tasks.forException(new IllegalStateException(
                        "Translation model " + source.getLanguage() + "-" + target.getLanguage() + " is not downloaded"));
            }
            return Tasks.forResult("[" + target.getLanguage() + "] " + text);
        }

        @Override
        public Task<Void> downloadModelIfNeeded() {
            if (closed) {
                return Tasks.forException(new IllegalStateException("Translator is closed"));
            }
            RemoteModelManager.getInstance().download(source);
            return RemoteModelManager.getInstance().download(target);
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
