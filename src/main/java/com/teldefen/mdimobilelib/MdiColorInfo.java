package com.teldefen.mdimobilelib;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.androidquery.util.XmlDom;

/**
 * A colour read from a configuration element, such as an area's bgColor.
 */
public class MdiColorInfo {

    private int _color;

    /**
     * Reads the element's text as Color.parseColor does. Throws on a missing element or a bad
     * colour.
     */
    public static MdiColorInfo createFromXml(XmlDom xml) {
        MdiColorInfo info = new MdiColorInfo();
        info._color = Color.parseColor(xml.text());
        return info;
    }

    public Drawable getDrawable() {
        return new ColorDrawable(_color);
    }
}
