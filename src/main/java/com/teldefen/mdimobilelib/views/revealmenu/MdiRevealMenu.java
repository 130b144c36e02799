/*
 * Turns an activity into a left sliding menu with a custom action bar whose look switches between
 * a closed style (from the config's rightArea) and an open style (from leftArea). The constructor
 * reads the config, styles the bar, attaches the menu and then builds the menu fragment through
 * updateMenuItems, which can later be called again to rebuild from new XML. Open and close
 * callbacks restyle the bar and report to the delegate. Taps on the bar are debounced into a
 * single navigateUp and also counted toward a hidden debug-menu trigger.
 */
package com.teldefen.mdimobilelib.views.revealmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.teldefen.mdimobilelib.MdiColorInfo;
import com.teldefen.mdimobilelib.MdiUtils;
import com.teldefen.mdimobilelib.R;

import java.io.File;

public class MdiRevealMenu extends SlidingMenu implements SlidingMenu.OnOpenListener, SlidingMenu.OnOpenedListener,
        SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener, View.OnClickListener {

    public Menu _actionBarMenu;
    public LinearLayout menuLayout;
    public MdiRevealMenuFragment currentMenuFragment;
    public MdiRevealMenuFragment topMenuFragment;
    protected Activity _mainActivity;
    /**
     * State for the debug tap trigger: the threshold is the largest gap in milliseconds between
     * taps that still counts as quick, and the count must reach _debugNumClicksNeeded.
     */
    private int _debugClickCount = 0;
    private int _debugClickThreshold = 1300;
    private int _debugNumClicksNeeded = 5;
    private Time _lastDebugClickTime;
    protected IMdiRevealMenuDelegate _delegate;
    /**
     * Non-null only while a delayed toggle is waiting to run.
     */
    private Handler _toggleTimeout;

    /**
     * Each plain field styles the bar while the menu is closed, and its "Open" twin styles it
     * while the menu shows. The initial values stay in effect when the config leaves an element
     * out.
     */
    private MdiColorInfo _actionBarColor = null;
    private MdiColorInfo _actionBarColorOpen = null;
    private int _actionBarFontColor = Color.BLACK;
    private int _actionBarFontColorOpen = Color.BLACK;
    private int _actionBarMenuIconColor = Color.BLACK;
    private int _actionBarCloseIconColor = Color.BLACK;

    private float _actionBarFontSize = 18;
    private float _actionBarFontSizeOpen = 18;

    private String _actionBarFontAlignment = "center";
    private String _actionBarFontAlignmentOpen = "center";

    private String _actionBarFontName = "Default";
    private String _actionBarFontNameOpen = "Default";

    private String _actionBarFontStyle = "bold";
    private String _actionBarFontStyleOpen = "bold";

    private String _actionBarTitle = "";
    private String _actionBarTitleOpen = "";

    public View customActionBar;
    public TextView customActionBarTextView;
    public ImageButton menuIcon;
    public ImageButton backIcon;

    private ActionBar _actionBar;


    private XmlDom _xmlData;
    private String _filter;
    private File _imageFolder;
    private Boolean _loadImagesFromRes;
    /**
     * Stays null if the debug_menu raw resource can't be found or parsed.
     */
    private XmlDom _debugMenu = null;

    public MdiRevealMenu(Activity activity, XmlDom configuration, Boolean loadImagesFromRes,
                         IMdiRevealMenuDelegate delegate, String filter) {
        super(activity);

        _mainActivity = activity;
        _delegate = delegate;
        _loadImagesFromRes = loadImagesFromRes;
        _xmlData = configuration;
        _filter = filter;


        // A failed lookup or parse is printed and ignored, so a build without this resource still
        // constructs.
        try {
            int id = MdiUtils.getResourceIdByName(_mainActivity.getPackageName(), "raw", "debug_menu");
            _debugMenu = new XmlDom(_mainActivity.getResources().openRawResource(id));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Image files are looked up under the app's private files directory when
        // _loadImagesFromRes is false.
        _imageFolder = new File(_mainActivity.getBaseContext().getFilesDir().getAbsolutePath() + "/mdiDynamicConfig");

        _actionBar = _mainActivity.getActionBar();

        LayoutInflater infl = LayoutInflater.from(_mainActivity);
        customActionBar = infl.inflate(R.layout.custom_actionbar, null);

        customActionBarTextView = (TextView) customActionBar.findViewById(R.id.title_text);

        menuIcon = (ImageButton) customActionBar.findViewById(R.id.reveal_icon);
        backIcon = (ImageButton) customActionBar.findViewById(R.id.back_icon);

        menuIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        customActionBar.setOnClickListener(this);


        customActionBarTextView.setClickable(true);
        customActionBarTextView.setOnClickListener(this);

        // Turns off home, up and title so the bar shows only the inflated custom view.
        _actionBar.setDisplayShowHomeEnabled(false);
        _actionBar.setDisplayHomeAsUpEnabled(false);
        _actionBar.setDisplayShowTitleEnabled(false);
        _actionBar.setCustomView(customActionBar);

        _actionBar.setDisplayShowCustomEnabled(true);

        int id = MdiUtils.getResourceIdByName(_mainActivity.getPackageName(), "id", "wrapper");

        RelativeLayout wrapper = ((RelativeLayout) _mainActivity.findViewById(id));
        // Hide the action bar while the wrapper holds any child view
        wrapper.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                _actionBar.hide();
            }

            public void onChildViewRemoved(final View parent, View child) {
                // removeViews() reports each child before any leaves, so count once it is done
                parent.post(new Runnable() {
                    public void run() {
                        if (((ViewGroup) parent).getChildCount() == 0)
                            _actionBar.show();
                    }
                });
            }
        });



        // Fields must be parsed before styling, because _applyActionBarStyle only reads them.
        _parseConfigXml();
        _applyActionBarStyle();

        setMode(LEFT);


        // With margin touch mode, a swipe must start near the screen edge to drag the menu open.
        setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        setShadowWidth(15);

        int idShadow = MdiUtils.getResourceIdByName(activity.getPackageName(), "drawable", "shadow");
        if (idShadow > 0)
            setShadowDrawable(idShadow);

        this.setBehindOffset(120);
        this.setFadeDegree(0.35f);
        this.setFadeEnabled(false);


        // SLIDING_CONTENT slides the activity content and not the whole window.
        attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

        updateMenuItems(configuration, _filter);

        // Listeners are registered last, so they neither restyle nor report to the delegate during
        // construction.
        this.setOnOpenListener(this);
        this.setOnOpenedListener(this);
        this.setOnCloseListener(this);
        this.setOnClosedListener(this);
    }

    /**
     * The closed-state rightArea values need bgColor, fontColor and title, and leftArea needs
     * bgColor and fontColor, because their text is used without a null check. A closed-state value
     * whose element is absent keeps its earlier value, even across later calls, while each
     * open-state value falls back to its closed twin.
     */
    private void _parseConfigXml() {

        XmlDom rightArea = _xmlData.child("rightArea");
        XmlDom leftArea = _xmlData.child("leftArea");

        XmlDom childElm = rightArea.child("bgColor");
        _actionBarColor = MdiColorInfo.createFromXml(childElm);

        childElm = leftArea.child("bgColor");
        _actionBarColorOpen = MdiColorInfo.createFromXml(childElm);

        childElm = leftArea.child("fontColor");
        _actionBarFontColorOpen = Color.parseColor(childElm.text());

        childElm = rightArea.child("fontColor");
        _actionBarFontColor = Color.parseColor(childElm.text());

        // A missing iconColor falls back to the same area's font color.
        childElm = rightArea.child("iconColor");
        if(childElm != null){
            _actionBarMenuIconColor = Color.parseColor(childElm.text());
        }
        else{
            _actionBarMenuIconColor = _actionBarFontColor;
        }

        childElm = leftArea.child("iconColor");
        if(childElm != null){
            _actionBarCloseIconColor = Color.parseColor(childElm.text());
        }
        else{
            _actionBarCloseIconColor = _actionBarFontColorOpen;
        }

        _actionBarTitle = rightArea.child("title").text();

        childElm = leftArea.child("title");
        if (childElm != null) {
            _actionBarTitleOpen = childElm.text();
        } else {
            _actionBarTitleOpen = _actionBarTitle;
        }


        // The closed size also takes leftArea's size when rightArea has none. Example: left 20 and
        // right absent gives 20 for both; right 16 and left absent gives 16 for both.
        childElm = rightArea.child("fontSize");
        XmlDom leftSizeElm = leftArea.child("fontSize");
        if(leftSizeElm != null && childElm == null)
            childElm = leftSizeElm;

        if (childElm != null) {
            _actionBarFontSize = Float.parseFloat(childElm.text());
        }

        if (leftSizeElm != null) {
            _actionBarFontSizeOpen = Float.parseFloat(leftSizeElm.text());
        } else {
            _actionBarFontSizeOpen = _actionBarFontSize;
        }

        childElm = rightArea.child("fontAlignment");
        if(childElm != null){
            _actionBarFontAlignment = childElm.text();
        }

        childElm = leftArea.child("fontAlignment");
        if(childElm != null){
            _actionBarFontAlignmentOpen = childElm.text();
        }
        else{
            _actionBarFontAlignmentOpen = _actionBarFontAlignment;
        }

        // tag() searches all descendants, not just direct children, unlike child() above.
        childElm = rightArea.tag("android");
        if (childElm != null) {
            _actionBarFontName = childElm.text();
        }

        childElm = leftArea.tag("android");
        if (childElm != null) {
            _actionBarFontNameOpen = childElm.text();
        } else {
            _actionBarFontNameOpen = _actionBarFontName;
        }

        childElm = rightArea.tag("fontStyle");
        if (childElm != null) {
            _actionBarFontStyle = childElm.text();
        }

        childElm = leftArea.tag("fontStyle");
        if (childElm != null) {
            _actionBarFontStyleOpen = childElm.text();
        } else {
            _actionBarFontStyleOpen = _actionBarFontStyle;
        }

    }

    /**
     * Matching ignores case. Any value other than left or right, including unknown text, centers
     * the title.
     */
    private int _alignmentToGravity(String alignment){
        alignment = alignment.toLowerCase();
        if(alignment.equals("left"))
            return Gravity.LEFT;
        else if(alignment.equals("right"))
            return Gravity.RIGHT;
        else
            return Gravity.CENTER;

    }

    /**
     * Chooses the open or closed style by isMenuShowing at the moment of the call.
     */
    private void _applyActionBarStyle() {


        if (customActionBar != null) {
            menuIcon.setColorFilter(_actionBarMenuIconColor);
            backIcon.setColorFilter(_actionBarCloseIconColor);

            Point screenSize = MdiUtils.getScreenSize(_mainActivity.getApplicationContext());
            float pctScreenSize = screenSize.y / 1400f;

            if (pctScreenSize < 1) {
            }

            // The open branch hides the menu icon but leaves the back icon's visibility as it is.
            if (this.isMenuShowing()) {
                customActionBar.setBackgroundDrawable(_actionBarColorOpen.getDrawable());
                customActionBarTextView.setTextColor(_actionBarFontColorOpen);
                customActionBarTextView.setTypeface(MdiUtils.fontNameToTypeFace(_actionBarFontNameOpen), MdiUtils.fontStyleNameToStyle(_actionBarFontStyleOpen));
                customActionBarTextView.setText(_actionBarTitleOpen);
                customActionBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, _actionBarFontSizeOpen);
                customActionBarTextView.setGravity(_alignmentToGravity(_actionBarFontAlignmentOpen));
                menuIcon.setVisibility(View.GONE);
            } else {
                customActionBar.setBackgroundDrawable(_actionBarColor.getDrawable());
                customActionBarTextView.setTextColor(_actionBarFontColor);
                customActionBarTextView.setTypeface(MdiUtils.fontNameToTypeFace(_actionBarFontName), MdiUtils.fontStyleNameToStyle(_actionBarFontStyle));
                customActionBarTextView.setText(_actionBarTitle);
                customActionBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, _actionBarFontSize);
                customActionBarTextView.setGravity(_alignmentToGravity(_actionBarFontAlignment));
                menuIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds the menu from a new configuration: it restyles the bar, creates the container once,
     * and swaps in a fresh root fragment.
     */
    public void updateMenuItems(XmlDom configuration, String filter) {
        _filter = filter;
        _xmlData = configuration;
        _parseConfigXml();
        _applyActionBarStyle();

        if (menuLayout == null) {
            menuLayout = new LinearLayout(_mainActivity.getBaseContext());

            // This fixed id also serves as the fragment container id used by findFragmentById and
            // add below.
            menuLayout.setId(49);
               menuLayout.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            menuLayout.setLayoutParams(layoutParams);
            this.setMenu(menuLayout);

        }



        // Pops, at once, the back-stack entry named RevealMenu and every entry above it, so no
        // stale submenu remains when the new root is added.
        _mainActivity.getFragmentManager().popBackStackImmediate("RevealMenu", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        MdiRevealMenuFragment newFragment = new MdiRevealMenuFragment();
        newFragment.init(this, _xmlData, _filter);

        // Replace any existing menu fragment inside menuLayout
        FragmentTransaction ft = _mainActivity.getFragmentManager().beginTransaction();
        // Finds whichever fragment currently sits in menuLayout so it can be replaced rather than
        // stacked.
        Fragment oldFrag = _mainActivity.getFragmentManager().findFragmentById(menuLayout.getId());
        if (oldFrag != null)
            ft.remove(oldFrag);

        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        try {
            ft.add(menuLayout.getId(), newFragment);
            // commitAllowingStateLoss lets the swap commit even after the activity has saved its
            // state.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {

            // On failure, topMenuFragment and currentMenuFragment keep pointing at the previous
            // fragment.
            return;

        }

        // The new fragment becomes both the root and the fragment now in view.
        topMenuFragment = newFragment;
        currentMenuFragment = newFragment;
    }

    public void toggle(boolean animate) {
        super.toggle(animate);
    }

    /**
     * The source is chosen by the flag given to the constructor, and the path is resolved by
     * MdiUtils for either case.
     */
    public Bitmap loadImage(String relativePath) {
        return _loadImagesFromRes ? _loadImageFromRes(relativePath) : _loadImageFromImageFolder(relativePath);
    }

    /**
     * It needs currentMenuFragment to be set by a successful updateMenuItems, and it uses that
     * fragment before clearing it. After this, methods that use _mainActivity, such as loading
     * images from resources, can no longer run.
     */
    public void Remove() {
        menuLayout.removeAllViews();
        currentMenuFragment.getFragmentManager().popBackStack();
        topMenuFragment = null; //Release memory back to the heap
        currentMenuFragment = null; //Release memory back to the heap
        _mainActivity = null; //Release memory back to the heap
    }

    private Bitmap _loadImageFromRes(String relativePath) {
        int resId = MdiUtils.getResIdFromImagePath(relativePath, this.getContext(), _mainActivity.getApplicationContext().getPackageName());
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    private Bitmap _loadImageFromImageFolder(String relativePath) {
        String path = MdiUtils.getImageFullPath(relativePath, _imageFolder, this.getContext().getApplicationContext());
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A submenu handles the step back itself. From the root, the menu toggles open or closed
     * instead.
     */
    public void navigateUp(boolean backButtonPressed) {

        if (currentMenuFragment != null && currentMenuFragment.isSubMenu) {
            currentMenuFragment.navigateUp(backButtonPressed);
        } else {
            this.toggle();
        }

    }

    /**
     * It restyles before telling the delegate, so the bar already shows the closed look when the
     * delegate hears of it. onOpen restyles but does not report to the delegate.
     */
    public void onClose() {
        _applyActionBarStyle();
        if (_delegate != null)
            _delegate.nativeShellMenuWillClose();
    }

    public void onClosed() {
        if (_delegate != null)
            _delegate.nativeShellMenuClosed();
    }

    public void onOpen() {
        _applyActionBarStyle();
    }

    public void onOpened() {
        if (_delegate != null)
            _delegate.nativeShellMenuOpened();
    }


    /**
     * The change lasts only until the next restyle or resetTitle, which puts back the configured
     * title.
     */
    public void setTitle(String newTitle) {
        customActionBarTextView.setText(newTitle);
    }

    /**
     * Restores the configured title that matches the current open or closed state.
     */
    public void resetTitle() {
        if (isMenuShowing()) {
            customActionBarTextView.setText(_actionBarTitleOpen);
        } else {
            customActionBarTextView.setText(_actionBarTitle);
        }
    }

    /**
     * The back icon acts at once. Taps on the bar, the title or the menu icon each cancel any
     * pending toggle and schedule a new one 150 ms later. Example: taps at 0, 100 and 200 ms give
     * one navigateUp at 350 ms.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            navigateUp(false);
        } else if (v.getId() == R.id.custom_actionbar || v.getId() == R.id.title_text || v.getId() == R.id.reveal_icon) {

            if(_toggleTimeout != null){
                _toggleTimeout.removeCallbacksAndMessages(null);
                _toggleTimeout = null;
            }
            _toggleTimeout = new Handler();

            _toggleTimeout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateUp(false);
                    _toggleTimeout = null;
                }
            }, 150);

            // _toggleTimeout was just set, so the check inside always passes for calls from here.
            _checkDebugMenuTaps();

        }
    }

    // Opens the debug menu after enough quick successive taps on the action bar
    private void _checkDebugMenuTaps(){

        // The very first tap only records its time. Each later tap within 1300 ms of the previous
        // one adds one, while a slower tap restarts the count at 1. Example: the first run needs
        // six quick taps (counts 0, 1, 2, 3, 4, 5) before firing. After a pause, or after firing,
        // which resets the count to 0, the next five quick taps reach 5 and fire again.
        if(_toggleTimeout != null){
            if(_lastDebugClickTime == null){
                _lastDebugClickTime = new Time();
                _lastDebugClickTime.setToNow();
            }
            else{
                Time current = new Time();
                current.setToNow();
                // Both times use toMillis(true), which ignores daylight-saving time, so the gap is
                // plain elapsed milliseconds.
                long delta = current.toMillis(true) - _lastDebugClickTime.toMillis(true);
                if(delta < _debugClickThreshold){
                    _debugClickCount++;
                    if(_debugClickCount >= _debugNumClicksNeeded){
                        if (_delegate != null)
                            _delegate.buttonEngaged(this, "showDebugMenu", "Debug Menu");
                        _debugClickCount = 0; //reset
                    }
                }
                else{
                    _debugClickCount = 1;
                }
                _lastDebugClickTime = current;
            }
        }


    }

    /**
     * Returns null when the debug_menu resource couldn't be loaded in the constructor.
     */
    public XmlDom getDebugMenu(){
        return _debugMenu;
    }
}
