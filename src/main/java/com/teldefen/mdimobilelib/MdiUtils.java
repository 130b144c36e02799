package com.teldefen.mdimobilelib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.io.File;

public class MdiUtils {

    /**
     * The id of a resource in the app's own R class, or 0 when there is none.
     */
    public static int getResourceIdByName(String packageName, String type, String name) {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * The display's size in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * "Default" gives the default typeface, any other name the system family of that name.
     */
    public static Typeface fontNameToTypeFace(String fontName) {
        if (fontName.equals("Default"))
            return Typeface.DEFAULT;
        return Typeface.create(fontName, Typeface.NORMAL);
    }

    /**
     * Case-insensitive. Any value other than bold, italic or bolditalic gives NORMAL.
     */
    public static int fontStyleNameToStyle(String fontStyle) {
        fontStyle = fontStyle.toLowerCase();
        if (fontStyle.equals("bold"))
            return Typeface.BOLD;
        else if (fontStyle.equals("italic"))
            return Typeface.ITALIC;
        else if (fontStyle.equals("bolditalic"))
            return Typeface.BOLD_ITALIC;
        else
            return Typeface.NORMAL;
    }

    /**
     * The package's drawable named as the image file, without folders and extension, or 0 when
     * there is none.
     */
    public static int getResIdFromImagePath(String relativePath, Context context, String packageName) {
        String name = new File(relativePath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    public static String getImageFullPath(String relativePath, File imageFolder, Context context) {
        return new File(imageFolder, relativePath).getAbsolutePath();
    }
}
