package com.fenbetor.egodrug.drugstore.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery pick in progress: paths of the images chosen so far.
 */
public class PhotoSelector {
    public static final List<String> selectedImages = new ArrayList<>();
}
