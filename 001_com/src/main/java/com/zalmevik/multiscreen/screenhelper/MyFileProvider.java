/*
 * Empty FileProvider subclass that inherits all behaviour under its own class name.
 */
package com.zalmevik.multiscreen.screenhelper;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
