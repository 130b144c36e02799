/*
 * Each instance renders one level of the menu tree as a vertical list of text rows, holding its
 * XmlDom node, the shared MdiRevealMenu and the filter. init must run before the view is created,
 * since onCreateView reads the node, filter and menu. Opening a submenu creates a child fragment
 * linked back to this one. It replaces this one in the same container on the back stack and
 * becomes the menu's current fragment. navigateUp pops that entry and makes the parent current
 * again.
 */
package com.teldefen.mdimobilelib.views.revealmenu;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;

/**
 * Lists the item children of the element it was given. An item with item children opens a
 * submenu, any other item is reported to the menu's delegate.
 */
public class MdiRevealMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * True only for fragments created by onClick. navigateUp checks the parent's flag to choose
     * between showing a title and resetting to the root state.
     */
    public boolean isSubMenu = false;
    private MdiRevealMenu _menu;
    private XmlDom _xmlData;
    private String _filter;
    /**
     * Set only on submenus, by the parent's onClick; navigateUp reads it to restore the menu's
     * current fragment and title.
     */
    private MdiRevealMenuFragment _parentFragment;

    public void init(MdiRevealMenu menu, XmlDom xml, String filter) {
        _menu = menu;
        _xmlData = xml;
        _filter = filter;
    }

    /**
     * An item with a filter element is listed only when it equals the menu's filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        for (XmlDom item : _xmlData.children("item")) {
            XmlDom filter = item.child("filter");
            // No filter element means the item is always listed. With menu filter "guest", an item
            // with filter staff is skipped and one with filter guest is kept. A null menu filter
            // skips every item that has a filter element.
            if (filter != null && !filter.text().equals(_filter))
                continue;

            TextView row = new TextView(getActivity());
            row.setText(item.text("title"));
            row.setTextColor(Color.WHITE);
            row.setPadding(20, 20, 20, 20);
            XmlDom image = item.child("image");
            if (image != null) {
                // loadImage may give null, and then the row simply has no icon.
                Bitmap bitmap = _menu.loadImage(image.text());
                if (bitmap != null)
                    row.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
            }
            // The tag carries the item node so onClick can recover it from the tapped row.
            row.setTag(item);
            row.setOnClickListener(this);
            list.addView(row);
        }
        return list;
    }

    public void onClick(View v) {
        XmlDom item = (XmlDom) v.getTag();
        String title = item.text("title");
        // Any item child makes this a branch; its own title and action are then not reported.
        if (item.child("item") != null) {
            MdiRevealMenuFragment subMenu = new MdiRevealMenuFragment();
            subMenu.init(_menu, item, _filter);
            subMenu.isSubMenu = true;
            subMenu._parentFragment = this;
            // Replacing in this fragment's container keeps one list on screen. The back-stack
            // entry is what navigateUp's popBackStack undoes to bring this list back.
            getFragmentManager().beginTransaction().replace(getId(), subMenu).addToBackStack("RevealMenu").commit();
            _menu.currentMenuFragment = subMenu;
            _menu.backIcon.setVisibility(View.VISIBLE);
            _menu.setTitle(title);
        } else {
            if (_menu._delegate != null)
                _menu._delegate.buttonEngaged(_menu, item.text("action"), title);
            // After a leaf is reported, an open menu is closed.
            if (_menu.isMenuShowing())
                _menu.toggle();
        }
    }

    /**
     * Steps back to the parent list. Back at the root the back icon hides and the title resets.
     */
    public void navigateUp(boolean backButtonPressed) {
        // popBackStack runs asynchronously; the fields below are updated at once, before the
        // parent's view returns.
        getFragmentManager().popBackStack();
        _menu.currentMenuFragment = _parentFragment;
        if (_parentFragment.isSubMenu) {
            _menu.setTitle(_parentFragment._xmlData.text("title"));
        } else {
            _menu.backIcon.setVisibility(View.GONE);
            _menu.resetTitle();
        }
    }
}
