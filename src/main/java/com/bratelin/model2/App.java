package com.bratelin.model2;

import java.io.Serializable;

/**
 * An app of a space: the same record as a table, plus its share settings ("app_share").
 */
public class App extends Table implements Serializable {

    private AppShare appShare;

    public AppShare getAppShare() {
        return appShare;
    }

    public void setAppShare(AppShare appShare) {
        this.appShare = appShare;
    }

    /**
     * The app's form and board share settings, shaped like a table's.
     */
    public static class AppShare extends TableShare {
    }
}
