package com.ixtario.ad.core;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass of the support library's FileProvider, adding no behaviour of its own.
 */
public class XpandAdFileProvider extends FileProvider {
}
