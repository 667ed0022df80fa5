/*
 * Adds nothing to MediaSelectorActivity; GalleryPlugin launches it to pick photos.
 */
package com.ralrafen.activity;

import com.pelnetro.app.widget.photochooser.MediaSelectorActivity;

public class PhotoSelectorActivity extends MediaSelectorActivity {
}
