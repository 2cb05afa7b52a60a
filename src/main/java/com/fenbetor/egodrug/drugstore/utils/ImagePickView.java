/*
 * Default methods chain each pair so that an implementer overrides either name. If nothing is
 * overridden, getPhotoConfig returns null, the picked, cropped and cancel callbacks do nothing,
 * and launching goes through startActivityForResult only when the implementer is an Activity.
 */
package com.fenbetor.egodrug.drugstore.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 通过 {@link PhotoResultHandler} 选取图片的界面：提供自己的 {@link PhotoConfig}，
 * 启动 handler 构建的 intent，并接收选取、裁剪或取消的图片。
 * 回调有两套名称（getPhotoConfig/getPicker、onImagePicked/onPicked、
 * onImageCropped/onCropped、onImageCancel/onPickCancelled、startPickActivity/startForResult）；
 * 界面覆写每对中的一个，另一个会转到它。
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

    /**
     * The only abstract method. PhotoResultHandler calls it with a message when no image URI
     * arrives or when image processing fails.
     */
    void onPickError(String message);

    default void startPickActivity(Intent intent, int requestCode) {
        startForResult(intent, requestCode);
    }

    default void startForResult(Intent intent, int requestCode) {
        // An implementer that is not an Activity must override startPickActivity or
        // startForResult; otherwise the intent is never launched.
        if (this instanceof Activity) {
            ((Activity) this).startActivityForResult(intent, requestCode);
        }
    }
}
