// Stand-in for azhon AppUpdate 2.x: the settings of a download. The stand-in posts no
// notification and shows no toast of its own, whatever showNotification and showBgdToast say.
package com.azhon.appupdate.config;

import com.azhon.appupdate.listener.OnDownloadListener;

import java.util.ArrayList;
import java.util.List;

public class UpdateConfiguration {
    private boolean jumpInstallPage = true;
    private boolean showNotification = true;
    private boolean showBgdToast = true;
    private final List<OnDownloadListener> onDownloadListeners = new ArrayList<>();

    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public boolean isJumpInstallPage() { return jumpInstallPage; }

    public UpdateConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }

    public UpdateConfiguration setOnDownloadListener(OnDownloadListener listener) {
        onDownloadListeners.add(listener);
        return this;
    }

    public List<OnDownloadListener> getOnDownloadListener() { return onDownloadListeners; }
}
