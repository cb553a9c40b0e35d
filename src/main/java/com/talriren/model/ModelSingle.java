package com.talriren.model;

/**
 * Holds one object between screens (the new avatar path from ProfileInfoActivity to
 * SettingActivity).
 */
public class ModelSingle {
    private static ModelSingle instance = new ModelSingle();
    private Object model;

    public static ModelSingle getInstance() {
        return instance;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }
}
