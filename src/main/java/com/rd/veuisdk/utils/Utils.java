/*
 * A short helper for finding views inside list rows.
 */
package com.rd.veuisdk.utils;

import android.view.View;

public class Utils {
    /**
     * The view of the given id under the given one.
     */
    public static View $(View parent, int id) {
        return parent.findViewById(id);
    }
}
