/*
 * Shows an event timeline as a ListView whose rows each hold up to three event cards, followed by
 * a footer row with a progress bar, plus a slide-in banner that counts events added above the
 * visible part. The owning EventsFragment feeds the inner EventsAdapter through prependEvents for
 * newer events and appendEvents for older ones. getView asks the fragment for more events once the
 * last rows come into view, and clears the new-event count when the top row is drawn. The
 * adapter's notifyDataSetChanged then either scrolls to the top or shows the banner.
 * setEventsFragment must run before scrolling or refreshing, since scrollToTop and that refresh
 * call the fragment without a null check.
 */
package com.ralmefen.tablet.customViews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.ButtonAction;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.EventsFragment;

import java.util.ArrayList;
import java.util.List;

public class EventsList extends ListView {

	/**
	 * Banner view given by setNewEventsView; it stays null until then, and showing or hiding the
	 * banner does nothing while it is null.
	 */
	protected ViewGroup newEventsContainer;
	/**
	 * Text inside the banner that shows the count; its alpha pulses once setNewEventsView has run.
	 */
	protected TextView newEventsMessage;
	
	/**
	 * Progress bar found inside footerView.
	 */
	public View progressBar;
	/**
	 * Single footer instance inflated once in initView; getView returns it for the footer row
	 * instead of inflating a new one.
	 */
	public View footerView;
	
	/**
	 * Shared by all instances. scrollToTop smooth-scrolls only when the first visible row is at
	 * most this value, and isAtTop counts the list as at the top only while fewer new events than
	 * this are pending.
	 */
	public static int scrollThreshold = 8;
	
	/**
	 * Inflater for event rows, taken from the MainActivity instance in initView.
	 */
	LayoutInflater inflater;

	private EventsFragment eventsFragment;

	/**
	 * Removes the selector highlight and the dividers so that only the rows' own graphics show,
	 * and builds the footer before any adapter can ask for it.
	 */
	public void initView() {
		this.setSelector(android.R.color.transparent);
		this.setDivider(null);
		this.setDividerHeight(0);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerView = inflater.inflate(R.layout.events_footer, null, false);

		this.progressBar = footerView.findViewById(R.id.progressBarFooter);
		this.inflater = LayoutInflater.from(MainActivity.getInstance());
	}

	public EventsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Besides storing the fragment, sizes the list to the screen height less 104 dp. The cast
	 * needs LinearLayout params, so the list must already sit in a LinearLayout when this is
	 * called.
	 */
	public void setEventsFragment(EventsFragment eventsFragment) {
		this.eventsFragment = eventsFragment;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.height = BaseFragment.getScreenHeight() - UiUtils.dpToPx(MainActivity.getInstance(), 104);
		setLayoutParams(lp);
	}

	public void showScrollBars(){
		awakenScrollBars();
	}

	public EventsAdapter getNewAdapter(){
		return new EventsAdapter();
	}

	/**
	 * Near the top (first visible row 0 to scrollThreshold) a smooth scroll is short. Further
	 * down, the list fades out and jumps instead. Either way the fragment is then told to reset to
	 * now.
	 */
	public void scrollToTop(){
		if(getFirstVisiblePosition() <= scrollThreshold){
			this.smoothScrollToPosition(0);
		}
		else{
			fadeRefresh();
		}
		eventsFragment.resetToNow();
	}
	
	/**
	 * Fades to transparent, refreshes the adapter and jumps to row 0 while the list is invisible,
	 * then fades back in, so the jump is not seen. The refresh also runs the adapter's new-event
	 * handling.
	 */
	public void fadeRefresh(){
		this.animate().alpha(0).setListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				adapter.notifyDataSetChanged();
				setSelection(0);
				animate().alpha(1).setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animator) {
					}
				});
			}
		});
	}
	
	/**
	 * Swaps adapters while the list is faded out. Once the list is visible again, the fragment
	 * restores its rooms panel if it has a reload pending.
	 */
	public void setAdapterWithFade(final EventsAdapter adapter){
		this.animate().alpha(0).setListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				EventsList.this.adapter = adapter;
				setAdapter(EventsList.this.adapter);
				animate().alpha(1).setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animator) {
						if(eventsFragment.pendingReload){
							eventsFragment.restoreRoomsPanel();

						}
					}
				});
			}
		});
	};

	/**
	 * Typed copy of the adapter, kept in step with the list by setAdapter.
	 */
	public EventsAdapter adapter;
	
	/**
	 * Every adapter passed here must be an EventsAdapter; any other type fails the cast.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (EventsAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public EventsAdapter getAdapter() {
		return this.adapter;
	}
	
	/**
	 * The message pulses between 25% and full opacity every 700 ms, reversing without end. The
	 * layout listener hides the banner once it has a height, since hiding uses getHeight. The
	 * listener then removes itself, so later layouts don't hide the banner again.
	 */
	public void setNewEventsView(final View newEventsView) { 
		newEventsContainer = (ViewGroup) newEventsView;
		newEventsMessage = (TextView) newEventsView.findViewById(R.id.newEventsMessageTextView);
		
		ObjectAnimator opaqueAnimator = ObjectAnimator.ofFloat(newEventsMessage, View.ALPHA, 0.25f, 1);      
		opaqueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());        
		opaqueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		opaqueAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		opaqueAnimator.setDuration(700).start();
		
		ViewTreeObserver observer = newEventsView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				hideNewEventsMessage();
				newEventsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Moving y to minus the height puts the banner's bottom edge at its parent's top edge, fully
	 * out of view.
	 */
	public void hideNewEventsMessage() {
		if(newEventsContainer != null)
			newEventsContainer.animate().y(newEventsContainer.getHeight() * -1); 
	} 
	
	/**
	 * Maps a flat event list onto rows of three card slots. With alignLeft true, row p binds
	 * events 2p-2, 2p-1 and 2p; with it false, it binds 2p-1, 2p and 2p+1. Neighbouring rows share
	 * an event: the third card of one row and the first card of the next show the same index.
	 * Example with alignLeft true: row 0 shows only event 0, in its third card, and row 1 shows
	 * events 0, 1 and 2.
	 */
	public class EventsAdapter extends BaseAdapter {

		/**
		 * When true, the last row is the footer view.
		 */
		public boolean showFooter = true;

		/**
		 * Flipped once per prepended event, so older events keep their card slot after their
		 * indices shift.
		 */
		public boolean alignLeft = true;
		/**
		 * When false, cards get their text but no room or device icons are set.
		 */
		public boolean iconsEnabled = true;
		
		/**
		 * Events in display order; index 0 is the top card.
		 */
		public ArrayList<BaseEvent> events = new ArrayList<BaseEvent>();

		/**
		 * Every event passed to appendEvents, in arrival order.
		 */
		protected ArrayList<BaseEvent> loadedEvents = new ArrayList<BaseEvent>();

		/**
		 * Every prepended event, with the latest batch first.
		 */
		protected ArrayList<BaseEvent> newEvents = new ArrayList<BaseEvent>();

		int hiddenVisibility = View.GONE; // GONE or INVISIBLE

		/**
		 * Prepended events not yet seen. It is reset to 0 when row 0 is bound, and it drives the
		 * banner count and the fade-ins.
		 */
		int newEventCount = 0;

		/**
		 * Raised once per prepended event and once per appendEvents call.
		 */
		int batchCount = 0;

		/**
		 * Card height and margins used by computeRowHeight, converted to pixels once per adapter.
		 */
		protected final float rectHeight = getContext().getResources().getDimension(R.dimen.event_rect_height);
		protected final int smallMargin = UiUtils.dpToPx(getContext(), 15);
		protected final int mediumMargin = UiUtils.dpToPx(getContext(), 25);
		protected final int largeMargin = UiUtils.dpToPx(getContext(), 50);

		/**
		 * Inserts events at the top while keeping the visible content in place. Walking backwards
		 * with add(0, …) leaves the new events at the front in their given order. The second
		 * visible child is the anchor: its row index plus the number of added rows, together with
		 * its old top offset, goes to setSelectionFromTop. Example: anchor row 5 and 10 rows
		 * growing to 12, so row 7 is placed at the old offset.
		 */
		public void prependEvents(List<BaseEvent> events) {
			int oldCount = getCount();
			int firstVisible = getFirstVisiblePosition() + 1;
			
			View topChild = getChildAt(1);
			int topOffset = (topChild == null) ? 0 : topChild.getTop();

			for (int i = events.size() -1; i>=0; i--) {
				this.events.add(0, events.get(i));
				this.newEvents.add(0, events.get(i));
				alignLeft = !alignLeft;
				
				newEventCount++;
				batchCount++;
			} 
			notifyDataSetChanged();

			int position = firstVisible + (getCount() - oldCount);
			try{
				setSelectionFromTop(position, topOffset);
			}
			catch (IllegalStateException ise){
				BaseApplication.logException(ise);
			}
		}

		/**
		 * One row per pair of events, one extra row so the last even-indexed event can appear as a
		 * first card, plus the footer. Example: 5 events give ceil(2.5)+1 = 4 rows with alignLeft
		 * true and floor(2.5)+1 = 3 rows with it false. An empty list still has one row.
		 */
		@Override
		public int getCount() {
			if (alignLeft) {
				return (int) Math.ceil(events.size() / 2f) + 1 + (showFooter ? 1 : 0);
			} else {
				return (int) Math.floor(events.size() / 2f) + 1 + (showFooter ? 1 : 0);
			}
		}

		/**
		 * Returns placeholders; rows are bound by position in getView.
		 */
		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		/**
		 * After the base refresh, pending new events either scroll the list to the top (when
		 * isAtTop is true) or raise the banner. With no pending events, nothing more happens.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			if(newEventCount > 0){
				if(isAtTop())
				{
					// Smoothly scroll to the first element to show it.
					smoothScrollToPosition(0);
					eventsFragment.resetToNow();
				}
				else
					showNewEventsMessage();
			}
		}
		
		/**
		 * True only on the first row with fewer than scrollThreshold unseen events. With 8 or
		 * more, the banner is shown instead, even at the top.
		 */
		public boolean isAtTop() {
			return getFirstVisiblePosition() == 0 && newEventCount < scrollThreshold;
		}

		/**
		 * Adds the count after the localized message, slides the banner down to y 0 and makes a
		 * tap scroll the list to the top.
		 */
		public void showNewEventsMessage() {
			if (newEventsContainer != null && newEventsMessage != null) {
				String text = getContext().getResources().getString(R.string.new_events_message);
				newEventsMessage.setText(text + " ("+newEventCount+")");

				newEventsContainer.animate().y(0); 
				newEventsContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollToTop();
					}
				});
			}
		}

		/**
		 * Adds older events at the bottom. With instant false the list is not refreshed here, so
		 * the events appear only after a later notifyDataSetChanged.
		 */
		public void appendEvents(List<BaseEvent> events, boolean instant) {
			this.events.addAll(events);
			this.loadedEvents.addAll(events);
			batchCount++;
			
			if (instant) {
				notifyDataSetChanged();
				showScrollBars();
			}
		}

		/**
		 * Views of the row being bound. bindRowViews looks them up again for each row, and
		 * bindTimeLabel and computeRowHeight read them.
		 */
		protected TextView firstTimeText;
		protected TextView secondTimeText;
		protected View internalContainer;
		protected View firstRect;
		protected View secondRect;
		protected View thirdRect;
		
		/**
		 * Type 0 is an event row and type 1 is the footer, so a recycled footer is never rebound
		 * as a row.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (getCount() - 1 == position && showFooter) {
				return 1;
			} else {
				return 0;
			}
		}

		/**
		 * getView stores the current row and position here, and bindRowViews reads them;
		 * bindRowViews is only valid right after getView sets them.
		 */
		private View rowView;
		private int position;

		/**
		 * Drawing row 0 counts as seeing the new events: the banner hides and the count is
		 * cleared. Drawing any of the last three rows asks the fragment for older events. For
		 * example, with 12 rows, each draw of row 9, 10 or 11 asks again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			rowView = convertView;
			this.position = position;
			
			if (rowView == null) {
				if (getItemViewType(this.position) == 0) {
					rowView = inflater.inflate(R.layout.events_list_row_10, parent, false);
				} else {
					rowView = footerView;
				}
			}

			if (getItemViewType(this.position) == 0) {
				rowView = bindRowViews();
			}

			if (this.position == 0) {
				hideNewEventsMessage();
				newEventCount = 0;
			}

			// When to load more events
			if (this.events.size() > 0 && this.position >= getCount() - 3)
				if(eventsFragment != null)
					eventsFragment.loadOlderEvents();

			return rowView;
		}

		/**
		 * Binds the three cards of this row. firstTimeText shows the second card's time label and
		 * secondTimeText the third card's. The row height is reassigned only when it changed, to
		 * avoid needless layout passes.
		 */
		public View bindRowViews() {
			int defaultVisibility = View.VISIBLE;

			int i = position * 2;
			// Cleared before binding so a recycled row doesn't keep its old labels; bindTimeLabel
			// sets them again.
			showSecondTime = false;
			showThirdTime = false;

			firstRect = rowView.findViewById(R.id.firstRect);
			secondRect = rowView.findViewById(R.id.secondRect);
			thirdRect = rowView.findViewById(R.id.thirdRect);

			firstTimeText = (TextView) rowView.findViewById(R.id.firstTimeRect);
			secondTimeText = (TextView) rowView.findViewById(R.id.secondTimeRect);
			internalContainer = rowView.findViewById(R.id.internalContainer);

			if (alignLeft) {	
				int firstIndex = i - 2;
				int secondIndex = i - 1;
				int thirdIndex = i;
				bindRect(firstRect, firstIndex);
				bindRect(secondRect, secondIndex);
				bindRect(thirdRect, thirdIndex);
			} else {	
				int firstIndex = i - 1;
				int secondIndex = i;
				int thirdIndex = i + 1;
				bindRect(firstRect, firstIndex);
				bindRect(secondRect, secondIndex);
				bindRect(thirdRect, thirdIndex);
			}

			firstTimeText.setVisibility(showSecondTime ? defaultVisibility  : hiddenVisibility);
			secondTimeText.setVisibility(showThirdTime ? defaultVisibility  : hiddenVisibility);

			ViewGroup.LayoutParams lp = rowView.getLayoutParams();
			int rowHeight = computeRowHeight();
			if (lp.height != rowHeight) {
				lp.height = rowHeight;
				rowView.setLayoutParams(lp);
			}

			return rowView;
		}

		/**
		 * Sums the visible parts. A row with no middle card and no labels gets 0.7 of a card
		 * height. Each shown label adds its background height plus margins, and the middle card
		 * adds its height plus margins. Example: a row with only a middle card is rectHeight plus
		 * that card's margins.
		 */
		public int computeRowHeight() {
			int height = 0;
			if (secondRect.getVisibility() != View.VISIBLE && firstTimeText.getVisibility() != View.VISIBLE && secondTimeText.getVisibility() != View.VISIBLE) {
				height += rectHeight * 0.7;
			}
			if (showSecondTime) {
				height += firstTimeText.getBackground().getIntrinsicHeight();
				LinearLayout.LayoutParams firstTextLp = (LinearLayout.LayoutParams) firstTimeText.getLayoutParams();
				height += firstTextLp.topMargin + firstTextLp.bottomMargin; 
			}
			if (secondRect.getVisibility() == View.VISIBLE) {
				height += rectHeight;
				LinearLayout.LayoutParams secondLp = (LinearLayout.LayoutParams) secondRect.getLayoutParams();
				height += secondLp.topMargin + secondLp.bottomMargin;
			}
			if (showThirdTime) {
				height += secondTimeText.getBackground().getIntrinsicHeight();
				LinearLayout.LayoutParams secondTextLp = (LinearLayout.LayoutParams) secondTimeText.getLayoutParams();
				height += secondTextLp.topMargin + secondTextLp.bottomMargin;
			}

			RelativeLayout.LayoutParams internalContainerlp = (RelativeLayout.LayoutParams) internalContainer.getLayoutParams();
			// The container's top margin is large, or small when the first card is hidden, and 0
			// without a middle-card label. Its bottom margin is large only when the third card has
			// a label.
			int topMargin = firstRect.getVisibility() != View.VISIBLE ? smallMargin : largeMargin;
			topMargin = showSecondTime ? topMargin : 0;
			int bottomMargin = showThirdTime ? largeMargin : 0;
			if (internalContainerlp.topMargin != topMargin || internalContainerlp.bottomMargin != bottomMargin) {
				internalContainerlp.topMargin = topMargin;
				internalContainerlp.bottomMargin = bottomMargin;
				internalContainer.setLayoutParams(internalContainerlp);
			}
			height += internalContainerlp.topMargin + internalContainerlp.bottomMargin;

			//top rect offset
			ImageView img = (ImageView)firstRect.findViewById(R.id.backgroundImageView);
			// The first card is pulled up by half its background drawable's height less one pixel;
			// this margin is not counted in the returned height. Example: a 41 px drawable halves
			// to 20 by integer division, giving a top margin of -19.
			final int intrinsicHeight = img.getDrawable().getIntrinsicHeight();
			RelativeLayout.LayoutParams firstRectLp = (RelativeLayout.LayoutParams) firstRect.getLayoutParams();
			int offset = (int) (Math.floor(intrinsicHeight / 2) * -1 + 1);
			if(offset != firstRectLp.topMargin){
				firstRectLp.topMargin = offset;
				firstRect.setLayoutParams(firstRectLp);
			}
			return height;
		}

		/**
		 * Set by bindTimeLabel for the second and third cards; read by bindRowViews and
		 * computeRowHeight.
		 */
		protected boolean showSecondTime = false;
		protected boolean showThirdTime = false;

		/**
		 * An index outside the list hides the card using hiddenVisibility. The device and room
		 * come from HomeCenterState, and texts and icons are filled only when both are found;
		 * otherwise the card's texts and icons are cleared.
		 */
		private void bindRect(View rect, int index) {
			if(index < events.size() && index >= 0){
				rect.setVisibility(View.VISIBLE);

				TextView deviceName = (TextView) rect.findViewById(R.id.deviceName);
				TextView eventTimestamp = (TextView) rect.findViewById(R.id.eventTimestamp);
				TextView eventValue = (TextView) rect.findViewById(R.id.eventValue);
				TextView eventRoomName = (TextView) rect.findViewById(R.id.eventRoomName);
				ImageView colorBar = (ImageView) rect.findViewById(R.id.event_color_bar);
				ImageView eventRoomIcon = (ImageView) rect.findViewById(R.id.event_room_icon);
				ImageView deviceIcon = (ImageView) rect.findViewById(R.id.event_device_icon);
				TextView deviceBadge = (TextView) rect.findViewById(R.id.event_device_badge);

				final MainActivity activity = MainActivity.getInstance();

				BaseEvent event = events.get(index);
				Device device = HomeCenterState.getInstance().getPluginsById().get(event.deviceId);
				Room room = null;
				if (device != null)
					room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());

				if (device != null && room != null) {
					deviceName.setText(event.label + device.getName());

					eventTimestamp.setText(event.getTitle());
					eventValue.setText(event.getDescription(activity));
					eventRoomName.setText(room.getName());

					// Reset on every bind because only the virtual device branch sets the badge
					// and the padding.
					deviceBadge.setVisibility(View.GONE);
					deviceIcon.setPadding(0, 0, 0, 0);

					// The icon is chosen in this order: dimmable binary switch, custom device
					// icon, RGBW, custom type, virtual device, then the default icon found by id
					// and name.
					if (iconsEnabled) {
						Icon.setRoomIcon(room.getIcon(), eventRoomIcon, activity);

						if (device.isDimmable() && device instanceof BinarySwitchDevice) {
							bindPlugIcon(deviceIcon, activity, device, event);
						} else if(device.getIcon() instanceof CustomIcon){
							bindIcon(deviceIcon, event);
						} else if (device.isRgbw()){ 
							deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.rgb_circus));
						} else if (Device.isCustomIcon(device.getType(), device.getSubType())){ 
							bindIcon(deviceIcon, event);
						} else if (Device.isVirtualDevice(device.getType())){ 
							deviceBadge.setText(String.valueOf(event.getSecondaryRoundedValue()));
							deviceBadge.setVisibility(View.VISIBLE);
							deviceIcon.setPadding(0, 0, 0, UiUtils.dpToPx(activity, 20));
							IconDevice.setSceneControllerIcon(((ButtonAction)event).getJsonText(), deviceIcon);
						} else {
							IconDevice.setIcon(device.getIconId(), device.getIconName(), event.getSecondaryRoundedValue(), deviceIcon, activity, false); 
						}
					}
				} else {
					deviceName.setText("");
					eventTimestamp.setText("");
					eventValue.setText("");
					eventRoomName.setText("");
					deviceBadge.setVisibility(View.GONE);
					deviceIcon.setPadding(0, 0, 0, 0);
					deviceIcon.setImageDrawable(null);
					eventRoomIcon.setImageDrawable(null);
				}

				// Only the first 10 unseen events fade in. First cards skip the name and timestamp
				// fades, and third cards skip the value and room fades.
				if (index < newEventCount && index < 10 ) { // Do not fade-in all events
					if (rect.getId() != R.id.firstRect) { 
						fadeInText(deviceName);
						fadeInText(eventTimestamp);
					}

					if (rect.getId() != R.id.thirdRect) {
						fadeInText(eventValue); 
						fadeInText(eventRoomName);
					}
				} 
				bindTimeLabel(rect.getId(), event, index); 
			} else {
				rect.setVisibility(hiddenVisibility);
			}
		}

		/**
		 * Prefers the event's own icon, then the device's custom icon, then the plug icon.
		 */
		private void bindPlugIcon(ImageView deviceIcon, MainActivity activity, Device d, BaseEvent event) {
			if (hasIcon(event)) {
				deviceIcon.setImageDrawable(event.getIcon().getDrawable());
			} else if(d.getIcon() instanceof CustomIcon){
				deviceIcon.setImageDrawable(d.getIcon().getDrawable());
			} else {
				IconDevice.setPlugIcon(activity, (BinarySwitchDevice)d, deviceIcon);
			}
		}

		@SuppressWarnings("deprecation")
		private void bindIcon(ImageView deviceIcon, BaseEvent event) {
			if (hasIcon(event)) {
				deviceIcon.setImageDrawable(event.getIcon().getDrawable());
			} else {
				deviceIcon.setImageBitmap(null);
			}
		}

		/**
		 * Starts transparent and fades in over 400 ms after a 200 ms delay.
		 */
		public void fadeInText(TextView tv) {
			tv.setAlpha(0);
			tv.animate().alpha(1).setDuration(400).setStartDelay(200);
		}

		/**
		 * Compares the event with the one above it. If both share a day of month and are at most
		 * 24 h apart, a label appears only when the hour changed or more than 1 h passed: 10:05
		 * then 10:50 gives none, and 10:50 then 11:02 gives one. Otherwise the label shows the
		 * short date. Index 0 gets a label only when its event label starts with TIME, and then it
		 * keeps the default text. Only the second and third cards set the flags.
		 */
		private void bindTimeLabel(int rectId, BaseEvent event, int index) {
			DateFormatter currentDateFormatter;
			DateFormatter previousDateFormatter;
			String timeLabelText = "12:00";
			boolean showTimeLabel = false;

			if(index > 0){
				BaseEvent previousEvent = events.get(index -1);
				currentDateFormatter = DateFormatter.fromSeconds(event.timestamp);
				previousDateFormatter = DateFormatter.fromSeconds(previousEvent.timestamp);
				if (currentDateFormatter.getDayOfMonth().equals(previousDateFormatter.getDayOfMonth()) && Math.abs(event.timestamp - previousEvent.timestamp) <= 60*60*24) {
					if (!currentDateFormatter.getHour().equals(previousDateFormatter.getHour()) || Math.abs(event.timestamp - previousEvent.timestamp) > 60*60) {
						showTimeLabel = true;
						timeLabelText = currentDateFormatter.getHourLabel();
					}
				}
				else{
					showTimeLabel = true;
					int currentMonth = currentDateFormatter.getMonth() + 1;
					String month = currentMonth + "";
					if(month.length() == 1)
						month = "0" + month;
					timeLabelText = currentDateFormatter.getShortDate();
				}
			}
			if(event.label.startsWith("TIME"))
				showTimeLabel = true;

			if(rectId == R.id.secondRect){
				showSecondTime = showTimeLabel;
				if(showSecondTime)
					firstTimeText.setText(timeLabelText);
			}

			else if(rectId == R.id.thirdRect){
				showThirdTime = showTimeLabel;
				if(showThirdTime)
					secondTimeText.setText(timeLabelText);
			}
		}

		/**
		 * Needs both the icon and its drawable.
		 */
		private boolean hasIcon(BaseEvent event) {
			return event.getIcon() != null && event.getIcon().getDrawable() != null;
		}
	}
}
