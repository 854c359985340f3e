/*
 * Shows a scrolling list of recent device events for a room or section, sized in slots of 136 dp.
 * Construction binds the views, then loadDevices posts a request for the latest 100 events; its
 * callback builds a fresh WhatsUpAdapter and fades it in. Later device updates go through update,
 * which asks for events newer than the top item and prepends them, either keeping the visible row
 * in place or scrolling to the top. The volatile loading flag is set before each request and
 * cleared by its callback on success or failure, so at most one request is in flight. The inner
 * adapter counts fresh items in newCount, which drives auto-scroll and the fade-in of new rows.
 */
package com.ralmefen.tablet.customViews;

import android.animation.Animator;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.dispatch.requests.GetLatestEventsRequest;
import com.ralmefen.dispatch.requests.GetNewerEventsRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class WhatsUpWidget extends BaseControl {

    /**
     * While this is true, updateTitle leaves the title text untouched.
     */
    public boolean hideTitle = true;
    private TextView titleView;
    private ListView listView;
    /**
     * Both loadDevices and update return early while this is set; each request's callback clears
     * it.
     */
    volatile boolean loading = false;
    private Room room;
    private ControlRange range;
    private BaseControl.Placement placement;
    private Section section;
    private WhatsUpAdapter adapter;
    /**
     * Width in 136 dp slots; it is also passed to the event description methods when rows are
     * bound.
     */
    private int slotCount = 2;

    private ApiClient apiClient = ServiceLocator.getInstance().getApiClient();
    /**
     * Callback for the initial load: it replaces the whole list with a new adapter instead of
     * adding to the current one. It clears loading whether the request succeeds or fails.
     */
    private ApiCallback<List<BaseEvent>, ApiError> loadCallback = new ApiCallback<List<BaseEvent>, ApiError>() {
        @Override
        public void onFailure(ApiError apiError) {
            onError(apiError);
        }

        @Override
        public void onSuccess(List<BaseEvent> baseEvents) {
            onLoaded(baseEvents);
        }

        public void onLoaded(List<BaseEvent> events) {
            WhatsUpAdapter adapter = new WhatsUpAdapter();
            adapter.appendItems(events, true);
            setAdapterWithFade(adapter);
            loading = false;
        }

        public void onError(ApiError e) {
            loading = false;
        }
    };

    /**
     * The room and section constructors differ only in range and device set; both then run
     * initView, which starts the first load.
     */
    public WhatsUpWidget(App2 activity, View view, ViewGroup root, Room room, BaseControl.Placement placement, ControlType controlType) {
        super(activity);
        this.room = room;
        this.range = ControlRange.ROOM;
        setDevices(room.devices);
        initView(view, root, placement, controlType);
    }

    public WhatsUpWidget(App2 activity, View view, ViewGroup root, Section section, BaseControl.Placement placement, ControlType controlType) {
        super(activity);
        this.section = section;
        this.range = ControlRange.SECTION;
        setDevices(section.devices);
        initView(view, root, placement, controlType);
    }

    /**
     * The order matters: the root view must exist before its width is set, refresh must find
     * titleView before updateTitle writes to it, and listView must be bound before the load
     * callback fades an adapter into it.
     */
    private void initView(View view, ViewGroup root, BaseControl.Placement placement, ControlType controlType) {
        if (view == null) {
            convertView = (ViewGroup) inflateView(layoutInflater, root, placement, range, controlType);
        } else {
            convertView = (ViewGroup) view;
        }
        applySlotSize(controlType);
        this.placement = placement;
        super.bindViews(convertView);
        setLayoutVisibility(placement);
        refresh();
        updateTitle();
        loadDevices();       
    }

    /**
     * Uses the widget layout for WIDGET placement and a list cell layout for any other placement;
     * range and type play no part here.
     */
    public static View inflateView(LayoutInflater inflater, ViewGroup root, Placement placement, ControlRange range, ControlType type) {
        switch (placement) {
            case WIDGET:
                return inflater.inflate(R.layout.widget_whatsup, root, false);
            default:
                return inflater.inflate(R.layout.cell_toplist_scenes_sections, root, false);
        }
    }

    protected void applySlotSize(ControlType controlType) {
        setSlotSize(slotCountOf(controlType));
    }

    private void setLayoutVisibility(Placement placement) {
    }

    @Override
    public void refresh() {
        // Reuses the views cached in the tag of a recycled convertView, or finds them once and
        // caches them in a new ViewHolder.
        Object tag = convertView.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            titleView = holder.titleView;
            listView = holder.listView;
        } else {
            ViewHolder holder = new ViewHolder();
            titleView = (TextView) convertView.findViewById(R.id.controlTitle);
            listView = (ListView) convertView.findViewById(R.id.controlListView);
            holder.titleView = titleView;
            holder.listView = listView;
            convertView.setTag(holder);
        }
    }

    @Override
    public int getItemId() {
        return -1;
    }

    /**
     * Writes the name of the room or section, matching the range set by the constructor, and does
     * so only when hideTitle is false.
     */
    protected void updateTitle() {
        switch (range) {
            case SECTION:
                if (!hideTitle)
                    titleView.setText(section.getName());
                break;
            case ROOM:
                if (!hideTitle)
                    titleView.setText(room.getName());
                break;

        }
    }

    /**
     * The loading guard means repeated calls start a single request. A Handler built with no
     * arguments uses the calling thread's looper, so the request is sent on a later pass of that
     * loop, not inside the constructor.
     */
    public void loadDevices() {
        if (loading) {
            return;
        }
        loading = true;
        Handler mainHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            public void run() {
                apiClient.execute(new GetLatestEventsRequest(100, roomIds()), loadCallback);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Width is 136 dp times the slot count; for example 3 slots give 408 dp, converted to pixels.
     * convertView must already have layout params.
     */
    public void setSlotSize(int slots) {
        this.slotCount = slots;
        int px = UiUtils.dpToPx(activity, 136) * slots;
        android.view.ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = px;
        convertView.setLayoutParams(params);
    }

    /**
     * Maps WHATSUP_2 through WHATSUP_5 to 2-5 slots, and any other type falls back to 2;
     * controlTypeOf is the inverse, with WHATSUP_2 as its fallback.
     */
    public static int slotCountOf(ControlType controlType) {
        if (controlType == ControlType.WHATSUP_2)
            return 2;
        if (controlType == ControlType.WHATSUP_3)
            return 3;
        if (controlType == ControlType.WHATSUP_4)
            return 4;
        if (controlType == ControlType.WHATSUP_5)
            return 5;

        return 2;
    }

    public static ControlType controlTypeOf(int slots) {
        if (slots == 2)
            return ControlType.WHATSUP_2;
        if (slots == 3)
            return ControlType.WHATSUP_3;
        if (slots == 4)
            return ControlType.WHATSUP_4;
        if (slots == 5)
            return ControlType.WHATSUP_5;

        return ControlType.WHATSUP_2;
    }

    public static class ViewHolder {
        public TextView titleView;
        public ListView listView;
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    /**
     * Fades the list out, swaps the adapter once it is hidden, then fades it back in so the
     * replaced rows do not pop in.
     */
    public void setAdapterWithFade(final WhatsUpAdapter adapter) {
        listView.animate().alpha(0.0f).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAdapter(adapter);
                listView.animate().alpha(1.0f).setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        // Storing the adapter lets update see that an initial load has finished; the cast throws
        // for any other adapter type.
        this.adapter = (WhatsUpAdapter) adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public void onDevicesUpdated(List<Integer> devices) {
        update();
    }

    @Override
    public void update() {
        // Does nothing until the first load has set an adapter, or while a request is still in
        // flight.
        if (adapter == null || loading)
            return;

        loading = true;
        ArrayList<BaseEvent> adapterItems = ((WhatsUpAdapter) listView.getAdapter()).items;
        // When the list has items, asks for events newer than the top item's priority and prepends
        // them; when it is empty, calls loadDevices instead.
        if (adapterItems.size() > 0) {
            BaseEvent firstEvent = adapterItems.get(0);
            apiClient.execute(new GetNewerEventsRequest(firstEvent.priority, roomIds()), new ApiCallback<List<BaseEvent>, ApiError>() {
                @Override
                public void onFailure(ApiError error) {
                    onError(error);
                }

                @Override
                public void onSuccess(List<BaseEvent> baseEvents) {
                    onLoaded(baseEvents);
                }

                public void onLoaded(List<BaseEvent> events) {
                	((WhatsUpAdapter)listView.getAdapter()).prependItems(events);
                    loading = false;
                }

                public void onError(ApiError e) {
                    loading = false;
                }
            });
        } else {
            loading = false;
            loadDevices();
        }
    }

    /**
     * The rooms whose events are shown: the room, or every room of the section.
     */
    private String roomIds() {
        return range == ControlRange.SECTION ? ChartWebView.joinIds(section.rooms) : room.getRoomId() + "";
    }

    /**
     * items holds events newest first and backs the list; allItems and newItems keep the appended
     * and prepended events. newCount counts events prepended since row 0 was last drawn and feeds
     * shouldAutoScroll and fadeInRow.
     */
    public class WhatsUpAdapter extends BaseAdapter {

        public ArrayList<BaseEvent> items = new ArrayList<>();
        protected ArrayList<BaseEvent> allItems = new ArrayList<>();
        protected ArrayList<BaseEvent> newItems = new ArrayList<>();
        int newCount = 0;
        int loadCount = 0;

        /**
         * Keeps the user's place: notes the first visible position plus one and the top offset of
         * child 1, inserts the events at the head, then selects that position shifted by the
         * number added. Inserting from last to first keeps the events in their received order at
         * the head. For example, first visible 4 with 3 events added gives scrollTo = 5 + 3 = 8.
         */
        public void prependItems(List<BaseEvent> events) {
    	    int oldCount = getCount();
    	    int scrollBy = listView.getFirstVisiblePosition() + 1;        	    
    	    View firstVisibleView = listView.getChildAt(1);
            int topOfView = (firstVisibleView==null)?0:firstVisibleView.getTop();        	    

            for(int i=events.size() - 1; i >= 0; --i){
        	    items.add(0, events.get(i));
        	    newItems.add(0, events.get(i));
        	    ++newCount;
        	    ++loadCount;
            }
          	// The overridden notifyDataSetChanged may also start a smooth scroll to the top when
          	// the list is already there.
          	notifyDataSetChanged();     	    
            int scrollTo = scrollBy + ( getCount() - oldCount );        	    
        	// setSelectionFromTop can throw IllegalStateException here; the exception is logged
        	// and the position is left as it is.
        	try {	//sometimes crash
        	    listView.setSelectionFromTop(scrollTo, topOfView);
        	} catch (IllegalStateException e) {
        		BaseApplication.logException(e);
        	}                  
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * getItem and getItemId return fixed values; rows are bound straight from items by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Scrolls to the top only when new items arrived and shouldAutoScroll agrees.
            if (newCount > 0 && shouldAutoScroll()) {
                listView.smoothScrollToPosition(0);
            }
        }

        /**
         * True when the top row is the first visible one and fewer than 3 new items arrived; for
         * example, 2 new items at the top scroll, 3 do not.
         */
        public boolean shouldAutoScroll() {
            int lastVisible = listView.getFirstVisiblePosition();
            return lastVisible == 0 && newCount < 3;
        }

        /**
         * Adds the events at the tail; passing notify as false lets callers make several appends
         * before one refresh.
         */
        public void appendItems(List<BaseEvent> events, boolean notify) {
            items.addAll(events);
            allItems.addAll(events);
            ++loadCount;
            if (notify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.whatsup_list_row, parent, false);
            }

            // Drawing row 0 resets the new-item count, so fadeInRow and shouldAutoScroll see zero
            // from then on.
            if (position == 0) {
                newCount = 0;
            }

            bindRow(position, convertView);
            return convertView;
        }

        /**
         * Looks the device up by the event's deviceId. If none is found, the three TextViews keep
         * whatever a recycled row last held, while fade and colour are still applied.
         */
        public void bindRow(int position, View v) {
            TextView nameTextView = (TextView) v.findViewById(R.id.whatsupDeviceName);
            TextView changeTextView = (TextView) v.findViewById(R.id.whatsupChange);
            TextView timeTextView = (TextView) v.findViewById(R.id.whatsupDate);
            MainActivity mainActivity = MainActivity.getInstance();
            BaseEvent event = items.get(position);
            Device d = HomeCenterState.getInstance().getPluginsById().get(event.deviceId);
            if (d != null) {
                nameTextView.setText(d.getName() + ":");
                changeTextView.setText(event.describeChanged(mainActivity, slotCount));
                timeTextView.setText(event.describeHtml(slotCount));
            }
            fadeInRow(position, nameTextView, changeTextView, timeTextView);
            colorRow(position, v);
        }

        private void fadeInRow(int position, TextView nameTextView, TextView changeTextView, TextView timeTextView) {
            // Only new items among the first three rows fade in.
            if (position < newCount && position < 3) {
                fadeIn(nameTextView);
                fadeIn(changeTextView);
                fadeIn(timeTextView);
            }
        }

        /**
         * Alternates two dark backgrounds by even and odd position so that neighbouring rows stand
         * apart.
         */
        private void colorRow(int position, View v) {
            if (position % 2 == 0)
                v.setBackgroundColor(0xFF212121);
            else
                v.setBackgroundColor(0xFF272727);
        }

        /**
         * Starts the view fully transparent, then fades it in over 400 ms after a 200 ms delay.
         */
        public void fadeIn(TextView textView) {
        	textView.setAlpha(0.0f);
        	textView.animate()
                .alpha(1.0f)
        		.setDuration(400)
        		.setStartDelay(200);
        }
    }


}
