// Stand-in for ML Kit (com.google.mlkit.common), not served by any reachable registry: a model
// that is "downloaded" on demand, named by a string; two models of one class and name are equal.
package com.google.mlkit.common.model;

public abstract class RemoteModel {

    private final String modelName;

    protected RemoteModel(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && modelName.equals(((RemoteModel) o).modelName);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + modelName.hashCode();
    }
}
