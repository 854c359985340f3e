/*
 * Shows cameras in a horizontal strip and fills each item with a snapshot fetched on a background
 * thread. CameraAdapter builds item views from the cameras list and the position-keyed
 * bitmapCache, showing a spinner until a position has an entry. ThumbnailLoader loops over the
 * visible positions plus a margin that depends on the connection mode. It fetches bitmaps, evicts
 * entries outside that range and rebinds visible items on the UI thread. The loader thread is
 * started in onResume and stopped in onPause, which window detach also triggers through the
 * registered lifecycle listener.
 */
package com.ralmefen.backend.customViews;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.api.connection.ConnectionNotifier;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CameraListView extends HorizontalListView implements App2.BackendLifecycle {

	private OnCameraClickListener clickListener;
	private CameraAdapter adapter;
	private LayoutInflater inflater;
	private List<Camera> cameras;

	/**
	 * Keyed by adapter position, not by camera. A key mapped to null means the fetch returned no
	 * image, so the item shows the novideo drawable. A missing key means nothing has been fetched
	 * yet, so the item shows the progress bar. The loader thread writes it and the adapter reads
	 * it on the UI thread, so every access goes through the synchronized map, and the loader
	 * holds its lock while it iterates.
	 */
	private final Map<Integer, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	private ThumbnailLoader thumbnailLoader;
	private App2 activity;

	/**
	 * Before its first pass the loader thread polls this every 100 ms, and starts loading only
	 * once it is true; a loader stopped while it waits ends.
	 */
	private boolean ready;

	private ViewGroup parentView;



	 /**
	  * Only one loader runs per view: a new thread is started only while no loader reference is
	  * held.
	  */
	 private void startThumbnailLoader(){


		if (thumbnailLoader == null){
			thumbnailLoader = new ThumbnailLoader();
			Thread t = new Thread(thumbnailLoader);
			t.start();
		}


	}

	@Override
	public void onResume() {
		if (thumbnailLoader == null){
			startThumbnailLoader();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		BaseApplication.ignoreHcTag("onAttachedToWindow");
		super.onAttachedToWindow();
		activity.addLifecycleListener(this);
	};

	@Override
	protected void onDetachedFromWindow() {
		BaseApplication.ignoreHcTag("onDetachedFromWindow");
		// Stops the loader before unregistering, so a detached view leaves no thread fetching
		// images.
		onPause();
		activity.removeLifecycleListener(this);
		super.onDetachedFromWindow();
	};

	@Override
	public void onPause() {
		if (thumbnailLoader != null){
			thumbnailLoader.stop();
		}
		// Clearing the reference lets the next onResume start a fresh thread. The stopped thread
		// only checks its flag at the top of its loop, so it may finish the pass in progress
		// first.
		thumbnailLoader = null;
 	}

	float touchDownX, touchDownY;

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		BaseApplication.ignoreHcTag("onVisibilityChanged: " + visibility);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// On touch down the parent is told not to intercept, so an enclosing scroller does not
		// take over a horizontal drag of this strip.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = ev.getRawX();
			touchDownY = ev.getRawY();
			if (parentView != null) {
				parentView.requestDisallowInterceptTouchEvent(true);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {

			if (parentView != null) {
				parentView.requestDisallowInterceptTouchEvent(false);
				if (parentView instanceof TouchForwardingLayout) {
					((TouchForwardingLayout)parentView).dispatchTouchEnd(ev);
				}
			}
			// A release farther than the touch slop from the down point is intercepted. The item
			// under the finger then gets a cancel instead of a click after a drag.
			if (ev.getAction() == MotionEvent.ACTION_UP) {

				int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
				if (UiUtils.isDistanceBeyond(touchSlop,
						touchDownX, touchDownY,
						ev.getRawX(), ev.getRawY())) {
					return true;
				}

			}

		}

		boolean intercept = false;
		return intercept;
	}

	protected CameraListView() {
		super(null);
	}

	/**
	 * Widens the on-screen range by a margin, clamped to the list bounds. With 10 cameras and
	 * items 3 to 5 visible, a remote connection gives 2 to 6, and a local one gives max(0, -2)=0
	 * to min(9, 10)=9.
	 */
	public VisiblePositions getActiveCamerasPositions() {

		VisiblePositions visiblePositions = getVisibleCamerasPositions();
		int first = visiblePositions.first, last = visiblePositions.last;

		if (cameras == null || cameras.size() == 0) {
			return new VisiblePositions(0, 0);
		}

		// local connections can afford preloading more cameras around the visible ones
		int camerasOffset = 1;
		if (ServiceLocator.getInstance().getNotifier().getConnectionMode() == ConnectionNotifier.ConnectionMode.LOCAL) {
			camerasOffset = 5;
		}

		first = Math.max(0, first - camerasOffset);
		last = Math.min(cameras.size() - 1, last + camerasOffset);

		return new VisiblePositions(first, last);
	}

	/**
	 * All data comes through owner: its cameras, inflater, bitmapCache, click listener and loader.
	 */
	class CameraAdapter extends BaseAdapter {
		CameraListView owner;

		@Override
		public int getCount() {
			return owner.cameras.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			return bindView(position, convertView, parent, true);
		}

		/**
		 * resumeThumbnailThread is true for adapter-driven binds, which restart the loader's cycle
		 * count. The loader passes false when rebinding after a fetch, so its own updates do not
		 * reset it.
		 */
		public View bindView(final int position, View convertView,
				ViewGroup parent, boolean resumeThumbnailThread) {

			View view = convertView;
			if (view == null) {
				view = this.owner.inflater.inflate(AppResources.Layouts.camera_list_item, null);
				// On the SMALL_480 screen class the item container is narrowed to 100 dp.
				if (UiUtils.getScreenClass(owner.activity) == UiUtils.ScreenClass.SMALL_480) {
					View sizeContainer = view
							.findViewById(AppResources.Ids.camera_list_item_size_container);
					ViewGroup.LayoutParams lp = sizeContainer.getLayoutParams();
					lp.width = UiUtils.dpToPx(this.owner.activity, 100);
					sizeContainer.setLayoutParams(lp);
				}
			}

			// getVisibleCamerasPositions and the loader's rebind use this tag to map child views
			// back to list positions.
			view.setTag(position);

			ImageView cameraImageView = (ImageView) view
					.findViewById(AppResources.Ids.cameraImage);
			TextView cameraNameTextView = (TextView) view
					.findViewById(AppResources.Ids.cameraTitle);
			ProgressBar progressBar = (ProgressBar) view
					.findViewById(AppResources.Ids.progressBar);

			Camera camera = owner.cameras.get(position);

			if (this.owner.bitmapCache.containsKey(position)) {
				Bitmap cameraBitmap = this.owner.bitmapCache.get(position);
				if (cameraBitmap == null) {
					cameraImageView.setImageResource(AppResources.Drawables.novideo);
				} else {
					cameraImageView.setImageBitmap(cameraBitmap);
				}
				cameraImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				cameraImageView.setImageBitmap(null);
				cameraImageView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}

			cameraNameTextView.setText(camera.getName());

			// The listener captures position, so a recycled view gets a new listener on every
			// bind.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					owner.clickListener.onCameraSelected(owner.cameras
							.get(position));
				}
			});

			if (resumeThumbnailThread && owner.thumbnailLoader != null) {
				// Setting the cycle to 0 ends the loader's current pass at the next loop check.
				// Its next pass then refreshes only visible cameras before prefetching resumes.
				owner.thumbnailLoader.resetCycle();
			}

			return view;
		}
	}

	public interface OnCameraClickListener {
		public abstract void onCameraSelected(Camera selectedCamera);
	}

	public class VisiblePositions {
		public final int	first, last;

		public VisiblePositions(int f, int l) {
			this.first = f;
			this.last = l;
		}
	}

	/**
	 * Collects the position tags of the current child views. With no children the list is empty
	 * and Collections.min throws NoSuchElementException. In the loader that lands in its catch
	 * block, which waits 250 ms and tries again.
	 */
	public VisiblePositions getVisibleCamerasPositions() {

		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			list.add((Integer) v.getTag());
		}

		int first = Collections.min(list);
		int last = Collections.max(list);

		return new VisiblePositions(first, last);
	}

	/**
	 * Each pass of the loop increments cycle. On cycle 1 only visible positions are fetched, back
	 * to back. From cycle 2 on, off-screen positions in the active range are also prefetched when
	 * not cached, and every position is followed by a 250 ms pause.
	 */
	public class ThumbnailLoader implements Runnable {

		private volatile boolean stopped = false;
		private volatile int cycle = 0;

		public void stop() {
			stopped = true;
		}

		public void resetCycle() {
			cycle = 0;
		}

		@Override
		public void run() {

			while (!ready && !stopped) {
				UiUtils.sleep(100L);
			}

			while (!stopped) {
				cycle++;
				try {

					// An empty list stops the thread. The field still refers to this loader, so
					// onResume starts no new one until onPause has cleared it.
					if (cameras == null || cameras.size() == 0) {
						stopped = true;
						break;
					}

					VisiblePositions activeCamerasPositions = getActiveCamerasPositions();
					VisiblePositions visibleCamerasPositions = getVisibleCamerasPositions();

					// remove unactive
					synchronized (bitmapCache) {
						Iterator<Map.Entry<Integer, Bitmap>> it = bitmapCache
								.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<Integer, Bitmap> entry = it.next();
							int key = entry.getKey();
							if (key < activeCamerasPositions.first
									|| key > activeCamerasPositions.last) {
								it.remove();
							}
						}
					}

					// The cycle != 0 check lets resetCycle cut a pass short.
					for (int i = activeCamerasPositions.first; i <= activeCamerasPositions.last
							&& cycle != 0; i++) {
						final int position = i;
						Camera camera = cameras.get(position);

						// Visible cameras are fetched again on every pass, so their snapshots keep
						// updating. Each result is rebound on the UI thread into whichever child
						// currently carries that position tag.
						if (i >= visibleCamerasPositions.first
								&& i <= visibleCamerasPositions.last) {
							Bitmap cameraBitmap = CameraImages
									.getCameraBitmap(camera);
							bitmapCache.put(position, cameraBitmap);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									for (int i = 0; i < getChildCount(); i++) {
										View v = getChildAt(i);
										if (((Integer) (v.getTag()))
												.intValue() == position) {
											adapter.bindView(position, v,
													CameraListView.this, false);
										}
									}
								}
							});

						} else if (cycle >= 2) {
							// Off-screen cameras are fetched only once and kept until they leave
							// the active range.
							if (!bitmapCache.containsKey(i)) {
								Bitmap cameraBitmap = CameraImages
										.getCameraBitmap(camera);
								bitmapCache.put(position, cameraBitmap);
							}
						}

						if (cycle >= 2) {
							Thread.sleep(250);
						}

					}

				} catch (Exception e) {
					// Any failure in a pass is printed, and unless stopped the loop retries after
					// 250 ms.
					UiUtils.sleep(250L);
					e.printStackTrace();
				}

			}
		}
	}

}
