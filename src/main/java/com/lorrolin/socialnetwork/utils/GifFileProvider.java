package com.lorrolin.socialnetwork.utils;

import androidx.core.content.FileProvider;

/**
 * The FileProvider of the authority com.lorrolin.android.fileprovider (Utils.shareGif's GIF
 * share). It is a provider of its own because this FileProvider version reads one authority per
 * provider.
 */
public class GifFileProvider extends FileProvider {
}
