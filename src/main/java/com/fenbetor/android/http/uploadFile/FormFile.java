/*
 * Holds one file for a form upload, with values fixed at construction: display name, file, form
 * field name, an optional explicit content type and an optional FileDesc. getContentType guesses a
 * MIME type from a name when none was given. FileDesc pairs a text with a need flag, and its
 * toString returns that text.
 */
package com.fenbetor.android.http.uploadFile;

import com.fenbetor.android.utils.MimeTypes;

import java.io.File;

/**
 * 表单上传的文件
 */
public class FormFile {
    private final String filname;
    private final File file;
    private final String parameterName;
    private final String contentType;
    private final FileDesc fileDesc;

    /**
     * @param filname       文件名
     * @param file          文件
     * @param parameterName 表单字段名
     * @param contentType   内容类型，为null时按文件名判断
     * @param fileDesc      随文件提交的说明，可为null
     */
    public FormFile(String filname, File file, String parameterName, String contentType, FileDesc fileDesc) {
        this.filname = filname;
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
        this.fileDesc = fileDesc;
    }

    public String getFilname() {
        return filname;
    }

    public File getFile() {
        return file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        // An explicit type wins; otherwise the type is guessed from filname, or from the file's
        // own name when filname is null.
        if (contentType != null) {
            return contentType;
        }
        return MimeTypes.getMimeType(filname != null ? filname : file.getName());
    }

    public long getFileSize() {
        // A null file reports size 0 instead of failing.
        return file != null ? file.length() : 0;
    }

    public FileDesc getFileDesc() {
        return fileDesc;
    }

    /**
     * 文件说明，需要时以imageDesc字段一并提交
     */
    public static class FileDesc {
        private final String desc;
        private final boolean need;

        public FileDesc(String desc, boolean need) {
            this.desc = desc;
            this.need = need;
        }

        public boolean isNeed() {
            return need;
        }

        @Override
        public String toString() {
            // Returns desc unchanged, so concatenating a FileDesc into a string inserts its text
            // directly.
            return desc;
        }
    }
}
