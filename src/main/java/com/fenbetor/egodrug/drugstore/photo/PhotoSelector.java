/*
 * Holds the paths picked in the gallery grid in one process-wide static list, shared by every
 * GalleryGridActivity until some caller clears it.
 */
package com.fenbetor.egodrug.drugstore.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行中的相册选取：已选图片的路径。
 */
public class PhotoSelector {
    public static final List<String> selectedImages = new ArrayList<>();
}
