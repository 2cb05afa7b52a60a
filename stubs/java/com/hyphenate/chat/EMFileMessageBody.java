// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.chat): a message body that carries a
// file (image, voice). With no IM server here the file is always the local one: it counts as
// downloaded when it exists on this device.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    private String localUrl;
    private String fileName;
    private EMDownloadStatus downloadStatus;

    protected EMFileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        fileName = file.getName();
        downloadStatus = file.exists() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.PENDING;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    void setDownloadStatus(EMDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /** Looks for the file on this device; true when it is there. */
    boolean download() {
        boolean found = localUrl != null && new File(localUrl).exists();
        downloadStatus = found ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.FAILED;
        return found;
    }
}
