/*
 * Builds the menu once in onCreate, sends the back key to the menu's navigateUp, and answers every
 * delegate call by logging it under TAG. A showDebugMenu action swaps the menu's items for its
 * debug menu, kept under the same filter.
 */
package com.teldefen.mdimobilelib.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.teldefen.mdimobilelib.views.revealmenu.IMdiRevealMenuDelegate;
import com.teldefen.mdimobilelib.views.revealmenu.MdiRevealMenu;

import org.xml.sax.SAXException;

/**
 * The short app that calls the library: attaches an MdiRevealMenu built from res/raw/config.xml
 * and logs what the menu reports.
 */
public class ExampleActivity extends Activity implements IMdiRevealMenuDelegate {

    /**
     * The tests read delegate calls back from the log lines under this tag, so renaming it breaks
     * their checks.
     */
    static final String TAG = "ExampleActivity";
    /**
     * Passed to the menu and reused on debug reloads. Items with a filter element show only when
     * their text equals this, which is why the root list includes Staff.
     */
    public String filter = "staff";
    public MdiRevealMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: the tests find its wrapper view nested inside the menu,
        // two levels up.
        setContentView(R.layout.activity_example);
        try {
            // XmlDom parsing declares SAXException, which is rethrown unchecked so a bad config
            // fails creation outright.
            menu = new MdiRevealMenu(this, new XmlDom(getResources().openRawResource(R.raw.config)), true, this, filter);
        } catch (SAXException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press goes to the menu: in a submenu it steps up, and at the root the tests
        // show it opening the menu.
        menu.navigateUp(true);
    }

    public void nativeShellMenuWillClose() {
        Log.i(TAG, "nativeShellMenuWillClose");
    }

    public void nativeShellMenuClosed() {
        Log.i(TAG, "nativeShellMenuClosed");
    }

    public void nativeShellMenuOpened() {
        Log.i(TAG, "nativeShellMenuOpened");
    }

    public void buttonEngaged(Object sender, String action, String title) {
        Log.i(TAG, "buttonEngaged " + action + " " + title);
        if (action.equals("showDebugMenu"))
            menu.updateMenuItems(menu.getDebugMenu(), filter);
    }
}
