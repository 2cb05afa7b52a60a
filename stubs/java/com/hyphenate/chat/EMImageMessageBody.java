// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.chat): the picture of an image
// message. Its thumbnail is the picture file itself.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    private String thumbnailLocalPath;
    private EMDownloadStatus thumbnailDownloadStatus;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
        thumbnailLocalPath = imageFile.getAbsolutePath();
        thumbnailDownloadStatus = downloadStatus();
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    boolean downloadThumbnail() {
        boolean found = thumbnailLocalPath != null && new File(thumbnailLocalPath).exists();
        thumbnailDownloadStatus = found ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.FAILED;
        return found;
    }
}
