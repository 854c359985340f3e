/*
 * Feeds a list view with either the current or the history popups, choosing the backing list by
 * section and re-pointing to it on every data change. Each row binds through an abstract view
 * holder. Tapping the row or its close button only marks that popup selected and redraws, while
 * the info button on history rows forwards the popup to the click listener. Selection is kept per
 * section, so switching sections keeps each section's choice.
 */
package com.ralmefen.backend.homeNotifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.time.ChangeNotifier;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupListAdapter extends ArrayAdapter<Popup> {

	private App2 backendContext;
	private List<Popup> visiblePopups = new ArrayList<>();
	/**
	 * The adapter holds the caller's list objects rather than copies, so the owner's changes to
	 * them show up on the next notify.
	 */
	private List<Popup> currentPopups;
	private List<Popup> historyPopups;

	/**
	 * -1 marks that no popup is selected in that section.
	 */
	private int selectedCurrentId = -1;
	private int selectedHistoryId = -1;

	public PopupSection section;
	private OnPopupClickListener clickListener;
	private LayoutInflater inflater;
	
	public PopupListAdapter(
			App2 backendContext,
			int layoutResourceId,
			List<Popup> currentList,
			List<Popup> historyList,
			List<Popup> visibleList,
			PopupSection section,
			OnPopupClickListener clickListener) {
        // getCount and getView read visiblePopups, not the visibleList handed to the superclass.
        super(backendContext, layoutResourceId, visibleList);
		this.backendContext = backendContext;
		this.clickListener = clickListener;
		this.section = section;

		this.currentPopups = currentList;
		this.historyPopups = historyList;

		updateVisiblePopups();
		initInflater();
	}

	private void updateVisiblePopups() {
		// section must be non-null here, or equals throws NullPointerException.
		this.visiblePopups = section.equals(PopupSection.CURRENT) ? currentPopups : historyPopups;
	}

	private void initInflater() {
		inflater = (LayoutInflater) this.backendContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getSelectedId() {
		return section == PopupSection.CURRENT ? selectedCurrentId : selectedHistoryId;
	}

	public enum PopupSection { CURRENT, HISTORY }

	protected abstract View createItemView(LayoutInflater inflater, ViewGroup parent);
	protected abstract PopupViewHolder createViewHolder(ViewGroup root);
	protected abstract int getBackground(Popup popup);
	protected abstract int getSelectedBackground(Popup popup);
	protected abstract int getIconResource(Popup popup);

	public List<Popup> getVisiblePopups() {
		return this.visiblePopups;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Popup popup = visiblePopups.get(position);
		BaseApplication.logCustom("POPUP", "getView: "+ popup.id);

		// Recycled rows are reused; only a null convertView builds a new item view, and getHolder
		// caches its holder in the view tag.
		if (convertView == null) {
			convertView = createItemView(inflater, parent);
		}

		PopupViewHolder holder = getHolder((ViewGroup)convertView);
		holder.popup = popup;
		// Both the background and onBindItem depend on whether the popup matches the selected id
		// of the active section.
		if (!isSelected(popup)) {
			holder.root.setBackgroundResource(getBackground(popup));
			onBindItem(holder, false, popup);
		}
		else {
			holder.root.setBackgroundResource(getSelectedBackground(popup));
			onBindItem(holder, true, popup);
		}
		holder.iconView.setImageResource(getIconResource(popup));
		holder.titleView.setText(popup.title);
		// Listeners are reset on every bind, so a recycled row acts on the popup it now shows.
		holder.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				onPopupClicked(popup);
			}
		});

		holder.root.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			onPopupClicked(popup);
		}});

		// The popup's historyEntry flag, not the adapter's section, decides which binding runs.
		if (popup.historyEntry)
			bindHistoryItem(popup, holder);
		else bindCurrentItem(popup, holder);

		return convertView;
	}

	private PopupViewHolder getHolder(ViewGroup root) {
		PopupViewHolder holder = (root.getTag() instanceof PopupViewHolder)
				? (PopupViewHolder)root.getTag()
				: createViewHolder(root);
		
		root.setTag(holder); 
		return holder;
	}

	protected void onBindItem(PopupViewHolder holder, boolean isSelected, Popup popup) {}

	private boolean isSelected(Popup popup) {
		boolean isCurrent = section.equals(PopupSection.CURRENT);
		return isCurrent 
				? selectedCurrentId == popup.id
				: selectedHistoryId == popup.id;
	}

	public void onPopupClicked(Popup popup) {
		setSelectedId(popup);
		notifyDataSetChanged();
	}

	private void bindHistoryItem(final Popup popup, PopupViewHolder holder) {
		holder.infoButton.setVisibility(View.VISIBLE);
		holder.infoButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			clickListener.onPopupAction(popup);
		}});

		// Multiplying by 1000L makes the product a long, so a value of 2,000,000 becomes
		// 2,000,000,000 without int overflow.
		String time = ChangeNotifier.formatTime(popup.created * 1000L);
		holder.timeView.setText(time);
	}

	private void bindCurrentItem(final Popup popup, PopupViewHolder holder) {
		// Current rows hide the info button and reuse the time view for the subtitle.
		holder.infoButton.setVisibility(View.GONE);
		holder.timeView.setText(popup.subtitle);
	}

	private void setSelectedId(Popup popup) {
		if (section.equals(PopupSection.CURRENT)) {
			selectedCurrentId = popup.id;
		}
		else {
			selectedHistoryId = popup.id;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-pointing before the base notify keeps visiblePopups on the active section's list.
		updateVisiblePopups();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visiblePopups.size();
	}
	
	public void setSection(PopupSection section) {
		this.section = section;
		updateVisiblePopups();
		// The view is invalidated rather than told of a change, because the whole data set
		// switches to another list.
		notifyDataSetInvalidated();
	}

	public interface OnPopupClickListener {
		void onPopupAction(Popup popup);
	}

	public boolean hasItems() {
        // Checks the active section's backing list directly.
        return getSection().equals(PopupListAdapter.PopupSection.CURRENT)
                ? currentPopups.size() > 0
                : historyPopups.size() > 0;
    }

	public PopupSection getSection() {
		return section;
	}
}
