/*
 * Declares a FileProvider subclass with no added behaviour of its own.
 */
package com.ixtario.task.core;

import android.support.v4.content.FileProvider;

public class XpandTaskFileProvider extends FileProvider {
}
