/*
 * Menu options a viewer can request; NO_MENU suppresses the whole menu.
 */
package com.braverex.poly.utils.ui.activity;

public enum MenuFeature {
    NO_MENU, FAVORITES, DOWNLOAD, REFRESH, RATE, COMMENTS
}
