/*
 * Robolectric tests that drive the library through the example activity, whose menu comes from its
 * raw config. They cover bar styling, opening and closing, delegate calls, submenus, reloading,
 * image lookup, the debug tap gesture, bar hiding and removal. Each test starts from a freshly set
 * up activity and watches delegate calls through the log lines ExampleActivity writes. Fragment
 * transactions and delayed work run only when a test idles the main looper. The helpers read the
 * shown list as the first child of menuLayout.
 */
package com.teldefen.mdimobilelib.views.revealmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.teldefen.mdimobilelib.example.ExampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MdiRevealMenuTest {

    private ExampleActivity activity;
    private MdiRevealMenu menu;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so onCreate has already
        // built the menu.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        menu = activity.menu;
    }

    /**
     * Advances the paused main looper's clock and runs what falls due; idle(0) runs only work due
     * now, such as committed fragment transactions.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static XmlDom xml(String text) throws Exception {
        return new XmlDom(text);
    }

    /**
     * ShadowLog collects all lines for the tag during one test, in order, so these are the
     * delegate calls so far.
     */
    private List<String> heard() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExampleActivity"))
            messages.add(item.msg);
        return messages;
    }

    /**
     * The list view the current fragment created, read row by row as titles.
     */
    private List<String> items() {
        ViewGroup list = (ViewGroup) menu.menuLayout.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        return titles;
    }

    /**
     * The title must be among the shown rows. Idling afterwards commits any submenu transaction
     * the click started.
     */
    private void tapItem(String title) {
        ViewGroup list = (ViewGroup) menu.menuLayout.getChildAt(0);
        list.getChildAt(items().indexOf(title)).performClick();
        idle(0);
    }

    /**
     * Assumes the bar background is a ColorDrawable, as MdiColorInfo.getDrawable makes.
     */
    private int barColor() {
        return ((ColorDrawable) menu.customActionBar.getBackground()).getColor();
    }

    @Test
    public void attachesStyledBarAndMenu() {
        TextView title = menu.customActionBarTextView;
        assertSame(menu.customActionBar, activity.getActionBar().getCustomView());
        assertEquals("Home", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // Dividing by scaledDensity turns pixels back into sp, giving the config's 20.
        assertEquals(20f, title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // Masking drops vertical gravity bits so only the horizontal alignment is compared.
        assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Typeface.ITALIC, title.getTypeface().getStyle());
        assertEquals(0xFF336699, barColor());
        assertEquals(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP), menu.menuIcon.getColorFilter());
        View wrapper = activity.findViewById(com.teldefen.mdimobilelib.example.R.id.wrapper);
        // The layout's views now sit inside the menu, two levels below it.
        assertSame(menu, wrapper.getParent().getParent());
        assertEquals(List.of("News", "Staff", "More"), items());
    }

    @Test
    public void tapsOnTheBarOpenAndCloseTheMenuOnce() {
        // A title tap and an icon tap in quick succession leave the menu open, and the delegate
        // hears a single open.
        menu.customActionBarTextView.performClick();
        menu.menuIcon.performClick();
        idle(150);
        assertTrue(menu.isMenuShowing());
        // The open bar takes different text, colours and icon visibility from the closed one.
        assertEquals("Menu", menu.customActionBarTextView.getText().toString());
        assertEquals(0xFFEEEEEE, menu.customActionBarTextView.getCurrentTextColor());
        assertEquals(0xFF222222, barColor());
        assertEquals(View.GONE, menu.menuIcon.getVisibility());
        assertEquals(List.of("nativeShellMenuOpened"), heard());

        // Tapping the bar itself closes the menu; the delegate hears will-close before closed.
        menu.customActionBar.performClick();
        idle(150);
        assertFalse(menu.isMenuShowing());
        assertEquals("Home", menu.customActionBarTextView.getText().toString());
        assertEquals(0xFF336699, barColor());
        assertEquals(View.VISIBLE, menu.menuIcon.getVisibility());
        assertEquals(List.of("nativeShellMenuOpened", "nativeShellMenuWillClose", "nativeShellMenuClosed"), heard());
    }

    @Test
    public void openBarFallsBackToRightAreaValues() {
        // Opened without animation; the open bar keeps the closed bar's size, alignment and style,
        // and the back icon is tinted with the open title colour.
        menu.toggle();
        TextView title = menu.customActionBarTextView;
        assertEquals(20f, title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Typeface.ITALIC, title.getTypeface().getStyle());
        assertEquals(new PorterDuffColorFilter(0xFFEEEEEE, PorterDuff.Mode.SRC_ATOP), menu.backIcon.getColorFilter());
    }

    @Test
    public void barStylesFollowTheConfigurationRules() throws Exception {
        // Open, the bar shows rightArea's title with leftArea's middle alignment and plain style.
        // Closed, it shows leftArea's size 30 with rightArea's RIGHT alignment and BoldItalic
        // style, matched regardless of case. Any style word other than bold, italic or bolditalic,
        // such as plain, gives NORMAL.
        menu.updateMenuItems(xml("<m><rightArea><bgColor>#010203</bgColor><fontColor>#FFFFFF</fontColor><title>R</title>"
                + "<fontAlignment>RIGHT</fontAlignment><fontStyle>BoldItalic</fontStyle></rightArea>"
                + "<leftArea><bgColor>#040506</bgColor><fontColor>#000000</fontColor><fontSize>30</fontSize>"
                + "<fontAlignment>middle</fontAlignment><fontStyle>plain</fontStyle></leftArea></m>"), null);
        TextView title = menu.customActionBarTextView;
        menu.toggle();
        assertEquals("R", title.getText().toString());
        assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Typeface.NORMAL, title.getTypeface().getStyle());
        menu.toggle();
        assertEquals(30f, title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(Gravity.RIGHT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Typeface.BOLD_ITALIC, title.getTypeface().getStyle());

        // A rightArea without a title makes loading fail with NullPointerException.
        assertThrows(NullPointerException.class, () -> menu.updateMenuItems(xml("<m><rightArea><bgColor>#010203</bgColor>"
                + "<fontColor>#FFFFFF</fontColor></rightArea><leftArea><bgColor>#040506</bgColor><fontColor>#000000</fontColor>"
                + "</leftArea></m>"), null));
        // Color.parseColor accepts only #RRGGBB or #AARRGGBB, so a three-character value throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> menu.updateMenuItems(xml("<m><rightArea><bgColor>#12</bgColor>"
                + "<fontColor>#FFFFFF</fontColor><title>R</title></rightArea><leftArea><bgColor>#040506</bgColor>"
                + "<fontColor>#000000</fontColor></leftArea></m>"), null));
    }

    @Test
    public void pickingItemsEngagesLeavesAndOpensSubmenus() {
        menu.toggle();
        tapItem("News");
        // The log line joins action and title, so this checks the news action was reported for the
        // News row.
        assertTrue(heard().contains("buttonEngaged news News"));
        assertFalse(menu.isMenuShowing());

        // More has item children, so it opens a submenu instead of reporting, shows the back icon
        // and takes More as the title.
        tapItem("More");
        assertEquals(List.of("About"), items());
        assertTrue(menu.currentMenuFragment.isSubMenu);
        assertEquals(View.VISIBLE, menu.backIcon.getVisibility());
        assertEquals("More", menu.customActionBarTextView.getText().toString());
    }

    @Test
    public void goingUpLeavesTheSubmenuThenTogglesAtTheRoot() {
        // The list is usable with the menu closed; the back icon then leads up to the root.
        tapItem("More");
        menu.backIcon.performClick();
        idle(0);
        assertEquals(List.of("News", "Staff", "More"), items());
        assertSame(menu.topMenuFragment, menu.currentMenuFragment);
        assertEquals(View.GONE, menu.backIcon.getVisibility());
        assertEquals("Home", menu.customActionBarTextView.getText().toString());

        // At the root, back toggles the menu open instead of navigating.
        activity.onBackPressed();
        assertTrue(menu.isMenuShowing());
    }

    @Test
    public void reloadingPopsSubmenusAndAppliesTheFilter() throws Exception {
        tapItem("More");
        // Reloading while a submenu is shown clears the back stack and rebuilds the root list.
        // Filter guest keeps Guests and drops Staff.
        menu.updateMenuItems(xml("<m><rightArea><bgColor>#010203</bgColor><fontColor>#FFFFFF</fontColor><title>R</title>"
                + "</rightArea><leftArea><bgColor>#040506</bgColor><fontColor>#000000</fontColor></leftArea>"
                + "<item><title>Guests</title><filter>guest</filter></item><item><title>Staff</title><filter>staff</filter></item>"
                + "</m>"), "guest");
        idle(0);
        assertEquals(List.of("Guests"), items());
        assertFalse(menu.currentMenuFragment.isSubMenu);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadsImagesFromDrawablesOrTheConfigFolder() throws Exception {
        // The path resolves to the example's news drawable by file name alone. A name with no
        // drawable gives null.
        assertEquals(24, menu.loadImage("images/news.png").getWidth());
        assertNull(menu.loadImage("images/missing.png"));

        // With the third constructor argument false, images come from files under
        // filesDir/mdiDynamicConfig instead of drawables, so a name found only among drawables
        // gives null.
        File image = new File(activity.getFilesDir(), "mdiDynamicConfig/images/folder.png");
        image.getParentFile().mkdirs();
        Files.copy(new File("example/res/drawable/news.png").toPath(), image.toPath());
        MdiRevealMenu folderMenu = new MdiRevealMenu(activity, menu.getDebugMenu(), false, activity, null);
        assertEquals(24, folderMenu.loadImage("images/folder.png").getWidth());
        assertNull(folderMenu.loadImage("images/news.png"));
    }

    @Test
    public void titleCanBeOverriddenAndReset() {
        // resetTitle restores the title for the current state: Home when closed, Menu when open.
        menu.setTitle("Custom");
        assertEquals("Custom", menu.customActionBarTextView.getText().toString());
        menu.resetTitle();
        assertEquals("Home", menu.customActionBarTextView.getText().toString());
        menu.toggle();
        menu.setTitle("Custom");
        menu.resetTitle();
        assertEquals("Menu", menu.customActionBarTextView.getText().toString());
    }

    @Test
    public void quickTapsShowTheDebugMenuAndSlowTapsDoNot() {
        // Six taps with no time passing between them trigger the debug action, and the list
        // becomes the debug menu's single Reload item.
        for (int i = 0; i < 6; i++)
            menu.customActionBarTextView.performClick();
        idle(150);
        assertTrue(heard().contains("buttonEngaged showDebugMenu Debug Menu"));
        assertEquals(List.of("Reload"), items());

        // Taps 2.5 seconds apart never add up to the gesture, so the debug action still appears
        // only once.
        for (int i = 0; i < 6; i++) {
            menu.customActionBarTextView.performClick();
            idle(2500);
        }
        assertEquals(1, java.util.Collections.frequency(heard(), "buttonEngaged showDebugMenu Debug Menu"));

        // Without a delegate, no debug action can be reported; the same six quick taps end with
        // the menu open.
        MdiRevealMenu withoutDelegate = new MdiRevealMenu(activity, menu.getDebugMenu(), true, null, null);
        for (int i = 0; i < 6; i++)
            withoutDelegate.customActionBarTextView.performClick();
        idle(150);
        assertTrue(withoutDelegate.isMenuShowing());
    }

    @Test
    public void barHidesWhileTheWrapperHoldsAView() {
        // Any child in the wrapper hides the action bar; it returns only after the looper has run
        // for a while once the child is gone.
        ViewGroup wrapper = (ViewGroup) activity.findViewById(com.teldefen.mdimobilelib.example.R.id.wrapper);
        View overlay = new View(activity);
        wrapper.addView(overlay);
        assertFalse(activity.getActionBar().isShowing());
        wrapper.removeView(overlay);
        idle(1000);
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void removeEmptiesTheMenuAndDropsItsFragments() {
        // Removing empties menuLayout and clears both fragment fields; idling lets the removal
        // transaction run.
        menu.Remove();
        idle(0);
        assertEquals(0, menu.menuLayout.getChildCount());
        assertNull(menu.currentMenuFragment);
        assertNull(menu.topMenuFragment);
    }
}
