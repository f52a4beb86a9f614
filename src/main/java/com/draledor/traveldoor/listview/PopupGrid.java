package com.draledor.traveldoor.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

/**
 * Custom PopupMenu to support custom actions
 */
public class PopupGrid {

    /** Context used for retrieving resources and layout inflater. */
    private Context context;
    /** Inflater used to inflate menu item view. */
    private LayoutInflater mInflater;
    /** List of menu items. */
    private List<CategoryItem> categoryItems;
    /** Listener that will respond to PopupGrid item clicks. */
    private OnItemSelectedListener mListener;
    /** The x offset from the menu view. */
    int xOffset;
    /** The height padding of the popup */
    private int heightPadding = 190;

    /** The popup window which will be displayed containing the PopupGrid. */
    private PopupWindow mPopupWindow;
    /** The content view shown in the popup window. */
    private View mContentView;
    /** The listener for dismiss event*/
    private PopupWindow.OnDismissListener mDismissListener;

    /** The screen width and height of the device*/
    private int screenWidth, screenHeight;
    private GridView gridview;
    private DisplayMetrics metrics;

    /**
     * Interface to allow clients to respond to selection of the PopupGrid's
     * MenuItems.
     */
    public interface OnItemSelectedListener {

        /**
         * Use this method to respond to a selection of a PopupGrid's MenuItem.
         *
         * @param item
         *            The selected MenuItem.
         */
        public void onItemSelected(CategoryItem item);
    }

    /**
     * The screen size is read once here, and every later size calculation uses these stored
     * values. Tablets raise the height padding from 190 to 270 dp.
     */
    public PopupGrid(Context context) {
        this.context = context;

        metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            heightPadding = 270;
        }

        categoryItems = new ArrayList<>();
        mPopupWindow = new PopupWindow(context);
        // mDismissListener is read at dismiss time, so setOnDismissListener works whether it is
        // called before or after show.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null)
                    mDismissListener.onDismiss();
            }
        });

        mInflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Passing a throwaway parent with attach false lets the root's layout attributes be
        // resolved without attaching the view anywhere.
        setContentView(mInflater.inflate(R.layout.popup_grid, new RelativeLayout(context), false));
    }

    /**
     * Set the content view. This is should be called
     * with the display view from inflating the popup_grid.xml layout file.
     *
     * <p>When constructing the popup grid,
     * inflate the popup_grid.xml layout file and pass it to this method.
     *
     * @param contentView The content view to display.
     */
    private void setContentView(View contentView) {
        mContentView = contentView;
        gridview = (GridView)contentView.findViewById(R.id.gridview);
        mPopupWindow.setContentView(contentView);
    }

    /**
     * Width is 305 dp. With exactly one item it is 115 dp with a single column. Either way it is
     * capped at the screen width.
     */
    private void setWindowSize() {
        int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 305, metrics);
        if (categoryItems.size() == 1) {
            popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, metrics);
            gridview.setNumColumns(1);
        } else {
            gridview.setNumColumns(3);
        }

        if (screenWidth < popupWidth) {
            mPopupWindow.setWidth(screenWidth);
        } else {
            mPopupWindow.setWidth(popupWidth);
        }

        int desiredHeight = screenHeight - (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, heightPadding, metrics);
        // Each row of three items adds 100 dp, and a partial row counts as a full row. The 25 is
        // raw pixels, not dp. For example, 7 items make ceil(7/3) = 3 rows, which is 300 dp; at
        // density 2 that gives 600 + 25 = 625 px.
        int popupHeight = 25 + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)((100d * Math.ceil(categoryItems.size() / 3d))), metrics);
        // The height is capped at the screen height minus the padding in dp. When the two values
        // are equal, the else branch gives the same number.
        if (desiredHeight > popupHeight) {
            mPopupWindow.setHeight(popupHeight);
        } else {
            mPopupWindow.setHeight(screenHeight - (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, heightPadding, metrics));
        }

        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.panel_background));
    }

    /**
     * Add a new item to the popup grid.
     *
     * @param itemId The id for referencing the item.
     * @param title  The text to display for the item.
     */
    public CategoryItem add(int itemId, String title) {
        CategoryItem item = new CategoryItem();
        item.setItemId(itemId);
        item.setTitle(title);
        categoryItems.add(item);
        return item;
    }

    /**
     * Dismiss the PopupGrid.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    /**
     * Listener will be called when user has dismissed the menu.
     *
     * @param listener
     *            The dismiss listener.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * Listener will be called once user has selected a menu item.
     *
     * @param listener
     *            The menu item listener.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Show the popup grid.
     *
     * @param anchor
     *            The view on which to pin the popup window. Or set to null if pin on full screen.
     */
    public void show(View anchor) {

        // add must be called at least once before show.
        if (categoryItems.size() == 0) {
            throw new IllegalStateException(
                    "PopupMenu #add was not called with a menu item to display.");
        }

        // Get 18dp for default padding
        xOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

        // Set width, height & background of the content view.
        setWindowSize();

        // Create an adapter filled with menu items which will be displayed in the list.
        MenuItemAdapter adapter = new MenuItemAdapter(context, categoryItems);

        // Make the adapter list all of the menu items.
        gridview.setAdapter(adapter);

        // Set the on click listener for the menu items to
        // be the one you set through 'setOnItemSelectedListener'.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes categoryItems, the same list that backs the adapter. It
                // stays valid only if the list is not changed while the popup is showing.
                if (mListener != null)
                    mListener.onItemSelected(categoryItems.get(position));
                mPopupWindow.dismiss();
            }
        });

        // Set popup window to anchor to a view for positioning.
        if (anchor == null) {
            // With a null anchor the context must be an Activity. Otherwise this cast throws
            // ClassCastException.
            View parentView = ((Activity) context).getWindow().getDecorView();
            mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
        else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            int x = xOffset;
            // Subtracting the popup height puts the popup's bottom edge at the anchor's top edge.
            // With RIGHT gravity, x is an 18 dp inset from the right edge.
            int y = location[1] - mPopupWindow.getHeight();

            mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, x, y);
        }
    }

    /**
     * Custom adapter used for displaying the MenuItems.
     */
    private class MenuItemAdapter extends ArrayAdapter<CategoryItem> {

        public MenuItemAdapter(Context context, List<CategoryItem> categoryItems) {
            // The resource id is 0 because getView inflates its own layout.
            super(context, 0, categoryItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A new cell view is inflated only when there is nothing to recycle. Recycled views
            // bring their holder back through the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.category_grid_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
                viewHolder.title = (TextView)convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            CategoryItem item = getItem(position);

            // A recycled view may still carry another item's icon, so both branches must set
            // visibility. GONE lets the title take the freed space.
            if (item.getIcon() != null) {
                viewHolder.icon.setImageDrawable(item.getIcon());
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }

            viewHolder.title.setText(item.getTitle());
            // The title colour is set to black in code rather than taken from the layout.
            viewHolder.title.setTextColor(Color.parseColor("#000000"));

            return convertView;
        }

    }

    /**
     * The grid view holder.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
