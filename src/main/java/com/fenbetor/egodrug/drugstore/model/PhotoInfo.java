/*
 * Describes a photo that is either picked on the device or already on the server, with its local
 * paths and a selection flag. setPath_absolute derives path_file from path_absolute, so path_file
 * has no setter of its own and the two cannot drift apart.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 从手机选取的或已存于服务器的照片。
 */
public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long ID; // -1：服务器上的图片
    private String imgsrc;
    private String path_absolute;
    private String path_file;
    private int choose; // 1：已选中

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public String getPath_file() {
        return path_file;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    /**
     * Sets both path fields together; this is the only way either local path changes.
     */
    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
        this.path_file = path_absolute == null ? null : "file://" + path_absolute;
    }
}
