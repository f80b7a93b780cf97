package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the ResideMenu library's side menu, a small replacement written for this project.
 * attachToActivity puts this layout between the window's decor view and the activity's content,
 * so an activity that routes every touch through dispatchTouchEvent still reaches its own views.
 * Opening shrinks the content by the scale value and shows the items as a vertical list over the
 * menu background (setBackgroundResource); a tap outside the list closes it. There is no swipe
 * gesture, so setSwipeDirectionDisable has nothing to do.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private View content;
    private float scaleValue = 0.5f;
    private boolean opened;

    public ResideMenu(Context context) {
        super(context);
        leftMenu = newMenuList(Gravity.START | Gravity.CENTER_VERTICAL);
        rightMenu = newMenuList(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    private LinearLayout newMenuList(int gravity) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setVisibility(GONE);
        addView(list, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return list;
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        menu(direction).addView(item);
    }

    public void setSwipeDirectionDisable(int direction) {
        // Nothing to turn off: this menu opens only through openMenu.
    }

    public void openMenu(int direction) {
        opened = true;
        menu(direction).setVisibility(VISIBLE);
        menu(direction).bringToFront();
        if (content != null) {
            content.setPivotX(direction == DIRECTION_LEFT ? getWidth() : 0);
            content.setPivotY(getHeight() / 2f);
            content.setScaleX(scaleValue);
            content.setScaleY(scaleValue);
        }
    }

    public void closeMenu() {
        opened = false;
        leftMenu.setVisibility(GONE);
        rightMenu.setVisibility(GONE);
        if (content != null) {
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
    }

    private LinearLayout menu(int direction) {
        return direction == DIRECTION_RIGHT ? rightMenu : leftMenu;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While open, the scaled content takes no touches; only the menu list does.
        return opened && !insideOpenList(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (opened && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeMenu();
        }
        return opened || super.onTouchEvent(ev);
    }

    private boolean insideOpenList(MotionEvent ev) {
        LinearLayout list = leftMenu.getVisibility() == VISIBLE ? leftMenu : rightMenu;
        Rect r = new Rect();
        list.getHitRect(r);
        return r.contains((int) ev.getX(), (int) ev.getY());
    }
}
