/*
 * Treats a ViewGroup as a checkable item. Its background switches between the checked and default
 * colors, and checking it disables the group's direct children while unchecking enables them
 * again.
 */
package com.utility;

import android.view.View;
import android.view.ViewGroup;

public class CheckableLayout
{
    ViewGroup root;
    boolean bChecked = false;
    int defaultColor = 0;
    int checkedColor = 0;

    public CheckableLayout(ViewGroup _root, int _defaultColor, int _checkedColor)
    {
        root = _root;

        defaultColor = _defaultColor;
        checkedColor = _checkedColor;

        // The layout starts unchecked, so the background matches bChecked being false.
        root.setBackgroundColor(defaultColor);
    }

    public void setChecked(boolean _b)
    {
        bChecked = _b;

        if( bChecked)
            root.setBackgroundColor( checkedColor);
        else
            root.setBackgroundColor( defaultColor);

        changeAllChildEnable( root, !bChecked);
    }


    private void changeAllChildEnable(ViewGroup viewGroup, boolean bEnable)
    {
        int child_count = viewGroup.getChildCount();
        // Only direct children are changed; views nested inside child groups keep their own
        // enabled state.
        for( int idx = 0; idx <child_count; idx++ )
        {
            View child = viewGroup.getChildAt( idx);
            child.setEnabled( bEnable);
        }
    }
}
