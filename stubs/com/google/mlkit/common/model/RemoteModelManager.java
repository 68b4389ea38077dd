// Stand-in for ML Kit (com.google.mlkit.common), not served by any reachable registry. No model
// files can be had here: the manager keeps, for the life of the process, the set of models that
// a download was asked for, and answers getDownloadedModels from it.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class RemoteModelManager {

    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    private final Set<RemoteModel> downloaded = new LinkedHashSet<>();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    /** Records the model as downloaded. */
    public Task<Void> download(RemoteModel model) {
        synchronized (downloaded) {
            downloaded.add(model);
        }
        return Tasks.forResult(null);
    }

    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> result = new LinkedHashSet<>();
        synchronized (downloaded) {
            for (RemoteModel model : downloaded) {
                if (type.isInstance(model)) {
                    result.add(type.cast(model));
                }
            }
        }
        return Tasks.forResult(result);
    }
}
