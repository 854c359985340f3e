/*
 * Builds and shows a list of home sections and their rooms that have energy devices, each row with
 * a slider and a consumption value. reload turns buildItems' rows into an EnergyRoomAdapter and
 * puts it on the ListView. On big screens this happens at once; otherwise it happens behind a
 * fade, after which the fragment's rooms panel is hidden. The adapter's getView reuses ViewHolders
 * and lets each item bind itself, so DeviceItem and RoomHeaderItem must each reset every view they
 * touch. setStateListener must be called before reload, which reads the EnergyFragment's flags.
 */
package com.ralmefen.tablet.customViews;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.EnergyFragment;

import java.util.ArrayList;

public class RoomEnergyListView extends RoomListController {
	private final String suffix = "W";
	/**
	 * Read by reload and the fade callbacks with no null check, so it must be set through
	 * setStateListener first.
	 */
	private EnergyFragment stateListener;

	public RoomEnergyListView(App2 activity, ListView listView) {
		super(activity, listView, 0);
	}
	
	@Override
	public void reload() {
		adapter = new EnergyRoomAdapter(buildItems());
		
		// Big screens swap the adapter at once; otherwise the list fades out, swaps while
		// invisible and fades back in.
		if (stateListener.isBigScreen) {
			collectCheckedRooms();
		}
		else {
			swapAdapterWithFade();
		}
	}

	@Override
	protected ArrayList<ListItem> buildItems() {
		// Counts every section that is not skipped, including those that end up with no rows, so a
		// section's colour index does not depend on its rooms. Example: if the first section has
		// no energy rooms and the second has one, the second's header and room both get index 1.
		int sectionIndex = 0;
		items = new ArrayList<ListItem>();
		for (Section section : HomeCenterState.getInstance().getRooms()) {
			// Sections whose id equals Integer.MAX_VALUE are left out entirely and do not advance
			// sectionIndex.
			if (section.getSectionId().equals(Integer.MAX_VALUE))
				continue;
			RoomHeaderItem sectionItem = new RoomHeaderItem(true, sectionIndex, section);
			// The header is added only just before the first room with an energy device, so a
			// section with no such room produces no rows at all.
			boolean headerAdded = false;
			for (Room room : section.rooms) {
				if (room.hasEnergyDevice()) {
					if (!headerAdded) {
						items.add(sectionItem);
						headerAdded = true;
					}
					// Every row starts checked.
					DeviceItem deviceItem = new DeviceItem(true, sectionIndex, room, section);
					items.add(deviceItem);
				}
			}
			sectionIndex++;
		}
		return items;
	}


	/**
	 * Installs the adapter built by reload; called directly on big screens or from the fade-out
	 * callback.
	 */
	private void collectCheckedRooms() {
		listView.setAdapter(adapter);
	}
	
	private void swapAdapterWithFade() {
		listView.animate().alpha(0).setListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				collectCheckedRooms();
				listView.animate().alpha(1).setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Runs after the fade-in ends, so the panel is hidden only once the new
						// list is fully visible.
						if (stateListener.panelVisible)
							stateListener.hideRoomsPanel();
					}
				});
			}
		});
	}
	
	public void setStateListener(EnergyFragment stateListener) {
		this.stateListener = stateListener;
	}
	
	protected class DeviceItem extends RoomItem {
		public DeviceItem(boolean checked, int index,
				Room room, Section section) {
			super(checked, index, room, section);
		}

		@Override
		public void bindView(RowHolder controlHolder) {
			// Row views are recycled between headers and rooms, so every visibility, background
			// and listener a header changes is set back here.
			ViewHolder viewHolder = (ViewHolder) controlHolder;
			viewHolder.container.setBackgroundResource(R.drawable.room_device_next_bg);
			viewHolder.roomColorImage.setVisibility(View.VISIBLE);
			viewHolder.roomColorImage.setImageResource(getBackgroundResource(position));
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.sectionTitle.setVisibility(View.GONE);
			viewHolder.sectionName.setVisibility(View.VISIBLE);
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MainActivity.getInstance().showRoomPage(room);
				}
			});
			viewHolder.title.setText(room.getName());
			viewHolder.sectionName.setText(section.getName());
			viewHolder.onOffSlider.setChecked(checked);
			viewHolder.onOffSlider.setOnCheckedChangeListener(new SlideCallbacks.CheckedChangeListener() {
				@Override
				public void onCheckedChange(Boolean isChecked) {
					// Slider changes are ignored while no selectionListener is set; otherwise the
					// item's own state is updated before the listener is told.
					if (selectionListener != null) {
						setChecked(isChecked);
						onRoomCheckChanged(isChecked, room);
						selectionListener.onGroupChanged(isChecked, room);
					}
				}
			});
			
			Icon.setRoomIcon(room.getIcon(), viewHolder.image, context);
			viewHolder.dailyConsumption.setText(room.getTotalEnergy() + " " + suffix);
		}
	}
	
	protected class RoomHeaderItem extends SectionItem {
		public RoomHeaderItem(boolean checked, int sectionIndex, Section section) {
			super(checked, sectionIndex, section);
		}
		
		@Override
		public void bindView(final RowHolder controlHolder) {
			ViewHolder viewHolder = (ViewHolder) controlHolder;
			viewHolder.container.setBackgroundResource(getBackgroundResource(position));
			viewHolder.roomColorImage.setVisibility(View.GONE);
			// INVISIBLE hides the icon but keeps its space in the row.
			viewHolder.image.setVisibility(View.INVISIBLE);
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.sectionTitle.setVisibility(View.VISIBLE);
			viewHolder.sectionName.setVisibility(View.GONE);
			// Cleared so a row recycled from a room no longer opens that room when tapped.
			viewHolder.image.setOnClickListener(null);
			viewHolder.sectionTitle.setText(section.getName());
			viewHolder.onOffSlider.setChecked(checked);
			viewHolder.onOffSlider.setOnCheckedChangeListener(new SlideCallbacks.CheckedChangeListener() {
				@Override
				public void onCheckedChange(Boolean isChecked) {
					if (selectionListener != null) {
						setSectionChecked(isChecked, section);
						selectionListener.onRoomChanged(isChecked, section);
					}
				}
			});
			viewHolder.dailyConsumption.setText(section.getDeviceCount() + " " + suffix);
		}		
	}
	
	public class EnergyRoomAdapter extends ArrayAdapter<ListItem> {
		private final ArrayList<ListItem> items;

		public EnergyRoomAdapter(ArrayList<ListItem> items) {
			super(context, R.layout.cell_list_energy_room, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the list has none to recycle.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_list_energy_room, parent, false);
			}
			ViewHolder viewHolder;
			// The instanceof check also catches a fresh view whose tag is still null; the holder
			// is built once and cached on the tag, so findViewById runs once per row view.
			if (convertView.getTag() instanceof ViewHolder) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else {
				viewHolder = new ViewHolder();
				viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.controlContainer);
				viewHolder.roomColorImage = (ImageView) convertView.findViewById(R.id.controlImageRoomColor);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.controlImage);
				viewHolder.title = (TextView) convertView.findViewById(R.id.controlTitle);
				viewHolder.sectionTitle = (TextView) convertView.findViewById(R.id.controlTitleSection);
				viewHolder.sectionName = (TextView) convertView.findViewById(R.id.controlSectionName);
				viewHolder.onOffSlider = (ControlBinarySlide) convertView.findViewById(R.id.controlOnOff);
				viewHolder.dailyConsumption = (TextView) convertView.findViewById(R.id.controlDailyConsumptionValue);
				convertView.setTag(viewHolder);
			}
			
			// The item at this position decides whether the row is drawn as a header or a room.
			items.get(position).bindView(viewHolder);
			return convertView;
			
		}
		
	}
	
	/**
	 * Holds one row's child views; static, so it keeps no reference to the enclosing controller.
	 */
	private static class ViewHolder implements RowHolder {
		RelativeLayout container = null;
		ImageView roomColorImage = null;
		ImageView image = null;
		TextView title = null;
		TextView sectionTitle = null;
		TextView sectionName = null;
		ControlBinarySlide onOffSlider = null;
		TextView dailyConsumption = null;
	}
	
}
