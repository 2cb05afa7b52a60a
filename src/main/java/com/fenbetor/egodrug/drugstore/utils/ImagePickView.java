package com.fenbetor.egodrug.drugstore.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A screen that picks an image through {@link PhotoResultHandler}: it hands over its {@link PhotoConfig},
 * starts the intents the handler builds, and hears of the picked, cropped or cancelled image.
 * The callbacks come under two spellings (getPhotoConfig/getPicker, onImagePicked/onPicked,
 * onImageCropped/onCropped, onImageCancel/onPickCancelled, startPickActivity/startForResult);
 * a screen overrides one of each pair and the other reaches it.
 */
public interface ImagePickView {

    default PhotoConfig getPhotoConfig() {
        return getPicker();
    }

    default PhotoConfig getPicker() {
        return null;
    }

    default void onImagePicked(Uri uri) {
        onPicked(uri);
    }

    default void onPicked(Uri uri) {
    }

    default void onImageCropped(Uri uri) {
        onCropped(uri);
    }

    default void onCropped(Uri uri) {
    }

    default void onImageCancel() {
        onPickCancelled();
    }

    default void onPickCancelled() {
    }

    void onPickError(String message);

    default void startPickActivity(Intent intent, int requestCode) {
        startForResult(intent, requestCode);
    }

    default void startForResult(Intent intent, int requestCode) {
        if (this instanceof Activity) {
            ((Activity) this).startActivityForResult(intent, requestCode);
        }
    }
}
