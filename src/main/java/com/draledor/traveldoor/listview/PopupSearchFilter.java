package com.draledor.traveldoor.listview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

/**
 * Filter List PopupList to support filters
 */

public class PopupSearchFilter {
    private Context context;
    /**
     * filterType picks which third of the screen the arrow points at. Only the value 1 enables
     * sub-category lists.
     */
    private int filterType;
    private String title;
    /** Inflater used to inflate the layouts and list item views. */
    private LayoutInflater mInflater;
    /** List of Filter items. */
    private List<FilterItem> filterItems;
    /**
     * Non-null only while a sub list is open. It is reset to null by the back button.
     */
    private ArrayList<FilterItem> subCatList;
    /** Listener that will respond to Filter item clicks. */
    private OnItemSelectedListener mListener;

    /** The popup window which will be displayed containing the filter list. */
    private PopupWindow mPopupWindow;
    /** The view displayed to trigger allow a user to dismiss the menu. */
    private View mContentView;
    /** The listener for dismiss event*/
    private PopupWindow.OnDismissListener mDismissListener;

    /** The screen width and height of the device*/
    private int screenWidth, screenHeight;
    private int listViewWidth;
    /**
     * While true, taps cannot open a second sub list.
     */
    private boolean inSubList = false;

    private ListView filter_list, sub_cat_filter_list;
    private RelativeLayout list_layout;
    private ImageView search_filter_tip;
    private LinearLayout filter_content_layout;
    private RelativeLayout filter_back_layout;
    private TextView filter_back_text, filter_title;
    private DisplayMetrics metrics;
    private FilterListAdapter adapter;

    /**
     * Interface to allow clients to respond to selection of the filter
     * items.
     */
    public interface OnItemSelectedListener {

        /**
         * Use this method to respond to a selection of a filter item.
         *
         * @param item
         *            The selected filter item.
         */
        public void onItemSelected(FilterItem item);
    }

    public PopupSearchFilter(Context context, int filterType, String title) {
        this.context = context;
        this.filterType = filterType;
        this.title = title;

        metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        filterItems = new ArrayList<>();
        mPopupWindow = new PopupWindow(context);

        mInflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // This must follow the field assignments and metrics lookup above, because setContentView
        // reads title, filterType, screenWidth and metrics.
        setContentView(mInflater.inflate(R.layout.popup_list, new RelativeLayout(context), false));

        // A tap on the full-screen root dismisses the popup. Child views with their own click
        // handlers take their clicks first.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Set the content view. This is should be called
     * with the display view from inflating the popup_list.xml layout file.
     *
     * <p>When constructing the filter popup,
     * inflate the popup_list.xml layout file and pass it to this method.
     *
     * @param contentView The content view to display.
     */
    private void setContentView(View contentView) {
        mContentView = contentView;

        search_filter_tip = (ImageView)contentView.findViewById(R.id.search_filter_tip);
        filter_content_layout = (LinearLayout)contentView.findViewById(R.id.filter_content_layout);
        filter_back_text = (TextView)contentView.findViewById(R.id.filter_back_text);
        filter_back_layout = (RelativeLayout)contentView.findViewById(R.id.filter_back_layout);
        filter_title = (TextView)contentView.findViewById(R.id.filter_title);
        list_layout = (RelativeLayout)contentView.findViewById(R.id.list_layout);
        filter_list = (ListView)contentView.findViewById(R.id.filter_list);
        sub_cat_filter_list = (ListView)contentView.findViewById(R.id.sub_cat_filter_list);
        filter_back_text.setText("");
        filter_title.setText(title);
        filter_back_layout.setVisibility(View.INVISIBLE);

        //Arrow position =====================
        int searchFilterWidth = (screenWidth / 3);
        // The screen is split into three equal columns, and the arrow is centred on column
        // filterType, less 23 dp. For example, on a 1080 px screen each column is 360 px, so
        // arrowWidth is 180. Filter type 1 gives 180 * 3 = 540 px, the screen centre, minus 23 dp.
        int arrowWidth = searchFilterWidth / 2;
        int arrowPosX = (arrowWidth * (filterType * 2 + 1)) - (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 23, metrics);
        // The arrow's top sits three quarters of the way down the search filter bar, which lies
        // below the navigation bar.
        int arrowPosY = (int) (context.getResources().getDimension(R.dimen.navi_bar_height) + (context.getResources().getDimension(R.dimen.search_filter_height) / (float) 4 * 3));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) search_filter_tip.getLayoutParams();
        layoutParams.leftMargin = arrowPosX;
        layoutParams.topMargin = arrowPosY;
        search_filter_tip.setLayoutParams(layoutParams);
        //-------------------------------------

        // After arrow changed, the filter_content_layout position will be changed as well
        ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) filter_content_layout.getLayoutParams();
        // The list content starts 23 dp below the arrow's top so the arrow appears attached to it.
        contentLayoutParams.topMargin = arrowPosY + (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 23, metrics);
        filter_content_layout.setLayoutParams(contentLayoutParams);

        // Only for type 1 are the two lists laid side by side, each the screen width minus 20 dp.
        // list_layout is twice that width, so shifting it left by one list width reveals the sub
        // list.
        if (filterType == 1) {
            listViewWidth = screenWidth - (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            filter_list.setLayoutParams(params);
            ViewGroup.LayoutParams layout = sub_cat_filter_list.getLayoutParams();
            layout.width = listViewWidth;
            sub_cat_filter_list.setLayoutParams(layout);
            list_layout.setLayoutParams(new LinearLayout.LayoutParams(listViewWidth * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mPopupWindow.setContentView(contentView);
    }

    /**
     * Add a new item to the filter list.
     *
     * @param itemId The id for referencing the item.
     * @param itemName The name of item to display.
     * @param checked The selected status.
     * @param subFilterItemList A sub category list.
     */
    public FilterItem add(int itemId, String itemName, Boolean checked, ArrayList<FilterItem> subFilterItemList) {
        FilterItem filterItem = new FilterItem();
        filterItem.setItemId(itemId);
        filterItem.setItemName(itemName);
        filterItem.setChecked(checked);
        filterItem.setSubFilterItemList(subFilterItemList);
        filterItems.add(filterItem);
        return filterItem;
    }

    /**
     * Dismiss the filter popup.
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
        mPopupWindow.setOnDismissListener(listener);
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
     * Show the popup_list.
     *
     * @param anchor
     *            The view used to show the popup window centered on screen.
     */
    public void show(View anchor) {

        // add must be called at least once before show.
        if (filterItems.size() == 0) {
            throw new IllegalStateException(
                    "No filter at this moment.");
        }

        // Set width, height & background of the content view.
        mPopupWindow.setHeight(screenHeight);
        // The popup covers the whole screen. The half-transparent black background dims what lies
        // behind it.
        mPopupWindow.setWidth(screenWidth);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Activity);
        ColorDrawable colorBg = new ColorDrawable(Color.parseColor("#80000000"));
        mPopupWindow.setBackgroundDrawable(colorBg);

        // Always open on the top-level list.
        filter_title.setText(title);
        filter_back_layout.setVisibility(View.INVISIBLE);
        list_layout.setTranslationX(0);
        subCatList = null;
        inSubList = false;

        // Create an adapter filled with menu items which will be displayed in the list.
        adapter = new FilterListAdapter(context, filterItems);

        // Make the adapter list all of the menu items.
        filter_list.setAdapter(adapter);

        // Set the on click listener for the menu items to
        // be the one you set through 'setOnItemSelectedListener'.
        filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A sub list opens only for type 1, for an item that has one, and only while no
                // sub list is already open.
                if (filterType == 1 && filterItems.get(position).getSubFilterItemList() != null && !inSubList) {
                    final FilterItem objectItem = filterItems.get(position);
                    subCatList = objectItem.getSubFilterItemList();
                    inSubList = true;

                    // This local adapter shadows the field. PopupSearchFilter.this.adapter below
                    // still refers to the top-level list.
                    final FilterListAdapter adapter = new FilterListAdapter(context, subCatList);
                    sub_cat_filter_list.setAdapter(adapter);
                    // Slides the pair of lists left by one list width over 200 ms, bringing the
                    // sub list into view.
                    ObjectAnimator inAnimation = ObjectAnimator.ofFloat(list_layout, "translationX", -listViewWidth);
                    inAnimation.setDuration(200);
                    inAnimation.start();
                    // The listener reads the subCatList field when the tap happens, not when the
                    // listener is set.
                    sub_cat_filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                        if (mListener != null)
                                mListener.onItemSelected(subCatList.get(position));
                        mPopupWindow.dismiss();
                        }
                    });

                    adapter.notifyDataSetChanged();

                    filter_title.setText(objectItem.getItemName());
                    filter_back_layout.setVisibility(View.VISIBLE);
                    filter_back_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Restores the top-level title and slides back to the original list.
                            filter_title.setText(title);
                            filter_back_layout.setVisibility(View.INVISIBLE);
                            ObjectAnimator outAnimation = ObjectAnimator.ofFloat(list_layout, "translationX", 0);
                            outAnimation.setDuration(200);
                            outAnimation.start();
                            PopupSearchFilter.this.adapter.notifyDataSetChanged();
                            // Both must be reset so that the next top-level tap takes the first
                            // branch again.
                            subCatList = null;
                            inSubList = false;
                        }
                    });
                }
                else if (filterType == 1 && subCatList != null) {
                    if (mListener != null)
                        mListener.onItemSelected(subCatList.get(position));
                    mPopupWindow.dismiss();
                }
                else {
                    // Reached for types other than 1, and for top-level items that have no sub
                    // list.
                    if (mListener != null)
                        mListener.onItemSelected(filterItems.get(position));
                    mPopupWindow.dismiss();
                }
            }
        });

        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The anchor only supplies the window. The popup is always centred, whatever the anchor's
        // position.
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Custom adapter used for displaying the Category filter item.
     */
    private class FilterListAdapter extends ArrayAdapter<FilterItem> {

        public FilterListAdapter(Context context, List<FilterItem> filterItems) {
            // The resource id is 0 because getView inflates its own layout.
            super(context, 0, filterItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.simple_text_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.text = (TextView)convertView.findViewById(R.id.simple_textview);
                viewHolder.checkImage = (ImageView)convertView.findViewById(R.id.simple_check_img);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final FilterItem item = getItem(position);

            viewHolder.text.setText(item.getItemName());
            // Reset on every bind, because a recycled row may still show the previous item's check
            // mark. A null checked value stays unchecked.
            viewHolder.checkImage.setVisibility(View.INVISIBLE);
            if (item.getChecked() != null && item.getChecked()) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

    /**
     * The filter list view holder.
     */
    static class ViewHolder {
        TextView text;
        ImageView checkImage;
    }
}
