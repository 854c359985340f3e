/*
 * Feeds a camera list view: it builds the rows to show, binds each cell from the activity's image
 * cache, and keeps a background loop loading snapshots for rows on or near the screen. In NORMAL
 * and ROOMS modes the rows come from items, a flat list of header and camera entries; in TRIPLE
 * mode each row holds three consecutive entries of cameras. Every bound row is tagged with its
 * position, and the preloader reads those tags from listContainer to find which rows are attached,
 * loads their images on the executor and rebinds the matching rows on the UI thread. onResume
 * starts the preloader and onPause stops it; it does nothing until ready is set.
 */
package com.ralmefen.tablet.customViews;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.connection.ConnectionSettings.ConnectionMode;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.CameraListView;
import com.ralmefen.backend.helpers.DeviceLookup;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.imagecache.ImageLoader;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.IpCameraDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.CamerasFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

/**
 * Kontroler dla CameraListView
 */
@SuppressLint("UseSparseArrays")
public class CameraListController implements App2.BackendLifecycle {
    /**
     * Must be the view that holds the adapter's rows: the preloader reads each child's tag as an
     * Integer row position and rebinds children in place.
     */
    private final ViewGroup listContainer;
    public App2 activity;
    CameraListView.OnCameraClickListener clickListener;
    public final CameraListAdapter adapter = new CameraListAdapter();
    public LayoutInflater inflater;

    public int fixedRadius = 10; // cached images on both sides (not dynamic)
    public int localRadius = 2; // local preload
    public int remoteRadius = 0; // remote preload

    /**
     * Pixel size passed to the image cache for both lookups and loads; a cell shows a cached image
     * only when it was checked under this same size.
     */
    private int imageSize;
    public ImagePreloader preloader = null;
    /**
     * The preloader sleeps in 100 ms steps until this becomes true, so images load only after
     * something sets it.
     */
    public volatile boolean ready = false;
    public ViewMode viewMode = ViewMode.NORMAL;
    public ExecutorService executor;
    ViewGroup parentView = null;
    public enum ViewMode {NORMAL, ROOMS, TRIPLE};

    /**
     * Built only for NORMAL and ROOMS; TRIPLE rows index cameras directly and leave this null.
     */
    public ArrayList<ListItem> items;
    public ArrayList<Camera> cameras;


    /**
     * When nonzero, this layout replaces the mode's own row layout and makes a missing bitmap use
     * the plain novideo drawable.
     */
    private int layoutRes = 0;
    private boolean showRoomHeaders;
    /** When set, a clicked cell stays selected until another cell is clicked. */
    private boolean highlightSelection = true;
    private View selectedCell;

    public CameraListController(App2 activity, ViewGroup listContainer,
                                CameraListView.OnCameraClickListener clickListener, ViewGroup parentView,
                                ViewMode viewMode, ExecutorService executor) {
        this.executor = executor;
        this.listContainer = listContainer;
        this.activity = activity;
        this.clickListener = clickListener;
        this.parentView = parentView;
        this.viewMode = viewMode;
        // ROOMS uses smaller 150 px images; the other modes use 400.
        if (viewMode == ViewMode.TRIPLE) imageSize = 400;
        else if (viewMode == ViewMode.ROOMS) imageSize = 150;
        else imageSize = 400;

        // Every mode takes its cameras from getScenes; only NORMAL and ROOMS also build items, and
        // ROOMS lists each room's sensors rather than this cameras list.
        if (viewMode == ViewMode.ROOMS) {
            this.cameras = HomeCenterState.getInstance().getScenes();
            this.items = buildRoomItems();
        }
        else if (viewMode == ViewMode.NORMAL) {
            this.cameras = HomeCenterState.getInstance().getScenes();
            this.items = buildFilteredItems();
        }
        else if (viewMode == ViewMode.TRIPLE) {
            this.cameras = HomeCenterState.getInstance().getScenes();
        }
        else {
            this.cameras = HomeCenterState.getInstance().getScenes();
        }
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Emits one header per room that has sensors, then one camera entry per sensor, skipping the
     * section whose id is Integer.MAX_VALUE. The group index grows per emitted room, so with rooms
     * A (2 sensors) and B (1 sensor) the items are A, a1, a2 in group 0 and B, b1 in group 1.
     */
    private ArrayList<ListItem> buildRoomItems() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        int sectionBgIndex = 0;
        for (Section section : HomeCenterState.getInstance().getRooms()) {
            if (section.getSectionId().equals(Integer.MAX_VALUE)) {
                continue;
            }
            for (Room room : section.rooms) {
                if (room.getSensors().size() == 0) {
                    continue;
                }
                items.add(new ListItem(sectionBgIndex, room, null));
                for (Camera camera : room.getSensors()) {
                    items.add(new ListItem(sectionBgIndex, null, camera));
                }
                sectionBgIndex++;
            }
        }
        return items;
    }

    /**
     * Groups cameras by section in the order getRooms returns sections, adding the section header
     * before its first camera when headers are on. The group index grows for every section, even
     * one with no cameras, and a camera whose sectionId matches no section is left out.
     */
    private ArrayList<ListItem> buildFilteredItems() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        int sectionBgIndex = 0;
        for (Section section : HomeCenterState.getInstance().getRooms()) {
            if (section.getSectionId().equals(Integer.MAX_VALUE)) {
                continue;
            }
            boolean addedSection = false;
            for(Camera camera: cameras) {
                if(section.getSectionId().equals(camera.sectionId)) {
                    if(!addedSection && this.showRoomHeaders) {
                        items.add(new ListItem(sectionBgIndex, section, null));
                        addedSection = true;
                    }
                    items.add(new ListItem(sectionBgIndex, null, camera));
                }
            }
            sectionBgIndex++;
        }
        return items;
    }

    public void setLayoutResId(int id) {
        this.layoutRes = id;
    }

    public void setShowRoomHeaders(boolean showRoomHeaders) {
        this.showRoomHeaders = showRoomHeaders;
        if (viewMode == ViewMode.NORMAL) {
            this.items = buildFilteredItems();
            adapter.notifyDataSetChanged();
        }
    }

    public void setHighlightSelection(boolean highlightSelection) {
        this.highlightSelection = highlightSelection;
    }

    /**
     * stop only sets a flag, so the loop ends after its current step; clearing the field lets the
     * next onResume start a new preloader.
     */
    @Override
    public void onPause() {
        if (preloader != null)
            preloader.stop();
        preloader = null;
    }

    @Override
    public void onResume() {
        if (preloader == null) {
            startPreloader(executor);
        }
    }

    /**
     * The loop holds one executor thread for as long as it runs, and schedule sends its loads to
     * the same executor, so the executor needs spare threads for those loads to run.
     */
    private void startPreloader(ExecutorService executor) {
        if (preloader == null) {
            preloader = new ImagePreloader(executor);
            executor.execute(preloader);
        }
    }

    /**
     * data holds a Room or Section for header rows and is null for camera rows; camera is set only
     * for camera rows, and groupIndex picks the row's background.
     */
    public class ListItem {
        private final int groupIndex;
        private final Object data;
        private final Camera camera;

        public ListItem(int sectionBgIndex, Object data, Camera camera) {
            this.groupIndex = sectionBgIndex;
            this.data = data;
            this.camera = camera;
        }
    }

    /**
     * Inclusive range of adapter positions.
     */
    public class VisibleRange {
        public final int start;
        public final int end;

        public VisibleRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    // ADAPTER

    public class CameraListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rounds up, so 7 cameras give 3 rows, the last with one filled cell.
            if (viewMode == ViewMode.TRIPLE) {
                return (int) Math.ceil((float) cameras.size() / 3);
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView, parent, true);
        }

        /**
         * schedule is false when the preloader itself rebinds a row, so its own refreshes don't
         * restart its pass; a normal bind resets the pass count so the preloader starts over from
         * the newly visible rows.
         */
        public View getRowView(int position, View convertView, ViewGroup parent, boolean schedule) {
            View row = convertView;
            if (row == null) {
                if (layoutRes != 0) {
                    row = inflater.inflate(layoutRes, null);
                } else if (viewMode == ViewMode.TRIPLE) {
                    int layoutRes = UiUtils.isLargeScreen()
                            ? R.layout.camera_list_row_triple_7
                            : R.layout.camera_list_row_triple_10;
                    row = inflater.inflate(layoutRes, parent, false);
                } else {
                    row = inflater.inflate(R.layout.camera_list_item_single, parent, false);
                }
            }
            // Set again on every bind because recycled rows change position; getChildTagRange and
            // refreshCells rely on this tag.
            row.setTag(position);

            int cellsInRow = viewMode == ViewMode.TRIPLE ? 3 : 1;
            if (viewMode == ViewMode.TRIPLE) {
                int bottomPadding = UiUtils.isLargeScreen().booleanValue() ? 10 : 25;
                int padding = UiUtils.dpToPx(activity, bottomPadding);
                // The last row gets no bottom padding.
                if (position == getCount() - 1) {
                    padding = 0;
                }

                row.setPadding(row.getPaddingLeft(), row.getPaddingTop(),
                        row.getPaddingRight(), padding);
            }
            // Converts the row position to the first cell index: in TRIPLE, row 2 binds cameras 6,
            // 7 and 8.
            int index = position * cellsInRow;
            ViewGroup cameraContainer = (ViewGroup) row.findViewById(R.id.camera_list_item_1);
            bindCellSafe(index, cameraContainer);
            if (viewMode == ViewMode.TRIPLE) {
                int secondIndex = index + 1;
                ViewGroup camera2Container = (ViewGroup) row.findViewById(R.id.camera_list_item_2);
                bindCellSafe(secondIndex, camera2Container);
                int thirdIndex = index + 2;
                ViewGroup camera3Container = (ViewGroup) row.findViewById(R.id.camera_list_item_3);
                bindCellSafe(thirdIndex, camera3Container);
            }
            if (schedule && preloader != null)
                preloader.resetPassCount();
            return row;
        }

        /**
         * A failure in one cell is logged, and the row's other cells are still bound.
         */
        private void bindCellSafe(int index, ViewGroup container) {
            try {
                bindCell(index, container);
            } catch (Exception ex) {
                BaseApplication.logException(ex);
            }
        }

        private void bindCell(int index, ViewGroup container) {
            ListItem item = null;
            Camera camera = null;
            String sectionName = "";
            Object data = null;
            if (viewMode == ViewMode.TRIPLE) {
                // Cells past the end of cameras, as in a short last row, are hidden but keep their
                // space.
                if (cameras.size() <= index) {
                    container.setVisibility(View.INVISIBLE);
                    return;
                }
                camera = cameras.get(index);
                container.setVisibility(View.VISIBLE);
            } else {
                item = items.get(index);
                camera = item.camera;
                data = item.data;
                if (data instanceof Room) {
                    sectionName = ((Room) data).getName();
                } else if (data instanceof Section) {
                    sectionName = ((Section) data).getName();
                }
            }
            if (camera == null && item == null)
                return;
            // With images turned off the cell is left as it is, texts and buttons included.
            if (activity == null || !activity.imageLoaderReady)
                return;
            ImageView cameraImage = (ImageView) container.findViewById(R.id.cameraImage);
            TextView cameraTitleText = (TextView) container.findViewById(R.id.cameraTitle);
            TextView cameraRoomNameText = (TextView) container.findViewById(R.id.cameraRoomName);
            ProgressBar cameraProgressBar = (ProgressBar) container.findViewById(R.id.cameraProgressBar);
            TextView cameraSectionText = (TextView) container.findViewById(R.id.sectionName);
            View videogateButton = container.findViewById(R.id.videogateOpen);
            if (videogateButton != null)
                videogateButton.setVisibility(View.INVISIBLE);

            ImageLoader imageLoader = activity.imageLoader;
            if (camera != null) {
                // A cached camera shows its bitmap, or the novideo placeholder when the cache
                // returns null; an uncached one shows a spinner until the preloader loads the
                // image and rebinds the row.
                if (imageLoader.isCached(camera, imageSize)) {
                    cameraImage.setVisibility(View.VISIBLE);
                    cameraProgressBar.setVisibility(View.VISIBLE);
                    if (cameraSectionText != null)
                        cameraSectionText.setVisibility(View.INVISIBLE);
                    Bitmap camBitmap = imageLoader.getCachedBitmap(camera, imageSize);
                    BaseApplication.log("timer get from cache LIST", camera.getSnapshotUrl(imageSize));
                    if (camBitmap == null) {
                        if (viewMode == ViewMode.TRIPLE || layoutRes != 0) {
                            cameraImage.setImageResource(R.drawable.novideo);
                        } else {
                            cameraImage
                                    .setImageResource(R.drawable.novideo_centered);
                        }
                    } else {
                        cameraImage.setImageBitmap(camBitmap);
                    }
                    cameraImage.setVisibility(View.VISIBLE);
                    cameraProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    cameraImage.setImageBitmap(null);
                    cameraImage.setVisibility(View.INVISIBLE);
                    cameraProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                // Header entries have no picture, so both the image and the spinner are hidden.
                if (data != null) {
                    cameraImage.setVisibility(View.INVISIBLE);
                    cameraProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            final ImageView makeScreenButton = (ImageView) container.findViewById(R.id.makeScreenButton);
            final ToggleButton nestToggleButton = (ToggleButton) container.findViewById(R.id.nestButton);
            if (camera != null) {

                cameraTitleText.setVisibility(View.VISIBLE);
                cameraRoomNameText.setVisibility(View.VISIBLE);
                cameraTitleText.setText(camera.getName());
                cameraRoomNameText.setText(camera.getRoom().getName());

                final Camera buttonCamera = camera;
                if (makeScreenButton != null) {
                    makeScreenButton.setVisibility(View.VISIBLE);
                    // Listeners are set on every bind because a recycled cell may have held
                    // another camera.
                    makeScreenButton.setOnClickListener(view -> onMakeScreenClick(buttonCamera, view));
                }

                if (videogateButton != null) {
                    GateDevice gate = DeviceLookup.findGateForCamera(camera);
                    if (gate != null) {
                        gate.bindTouch(videogateButton);
                    }
                }
                // Must run after the screenshot button is made visible: for an IpCameraDevice it
                // shows the toggle and hides the screenshot and videogate buttons.
                bindNestButton(nestToggleButton, camera, videogateButton, makeScreenButton);
                bindClick(container, camera);
            } else {

                // Header branch: hides the camera texts and buttons and shows the room or section
                // name.
                if (data != null) {
                    cameraTitleText.setVisibility(View.INVISIBLE);
                    cameraRoomNameText.setVisibility(View.INVISIBLE);
                    nestToggleButton.setVisibility(View.INVISIBLE);
                    cameraSectionText.setVisibility(View.VISIBLE);
                    makeScreenButton.setVisibility(View.INVISIBLE);
                    makeScreenButton.setOnClickListener(null);
                    container.setOnClickListener(null);
                    cameraSectionText.setText(sectionName);
                }
            }
            // TRIPLE has no list item, so it gets no section background.
            if (viewMode != ViewMode.TRIPLE) {
                bindBackground(container, item);
            }
        }

        private void onMakeScreenClick(Camera buttonCamera, View view) {
            CamerasFragment.makeScreenshot(buttonCamera);
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CAMERA, Analytics.AnalyticsAction.MAKE_SCREEN, "");
        }
    private void bindNestButton(ToggleButton nestToggleButton, Camera camera, View videogateButton, ImageView makeScreenButton) {
        // Only IP cameras get the toggle; its checked state mirrors isActive, and a click writes
        // the new state back through setActive.
        if (camera instanceof IpCameraDevice) {
            if (nestToggleButton != null) {
                nestToggleButton.setVisibility(View.VISIBLE);
                makeScreenButton.setVisibility(View.GONE);
                videogateButton.setVisibility(View.GONE);
                IpCameraDevice ipCamera = (IpCameraDevice) camera;
                nestToggleButton.setChecked(ipCamera.isActive());
                nestToggleButton.setOnClickListener(view -> onNestToggled(camera, nestToggleButton, view));
            }
        } else if (nestToggleButton != null) {
            nestToggleButton.setVisibility(View.INVISIBLE);
            nestToggleButton.setOnClickListener(null);
        }
    }

    private void onNestToggled(Camera camera, ToggleButton nestToggleButton, View view) {
        IpCameraDevice ipCamera = (IpCameraDevice) camera;
        ipCamera.setActive(nestToggleButton.isChecked());
    }

    private void bindClick(ViewGroup container, Camera camera) {
        container.setOnClickListener(v -> onCameraClick(camera, v));
    }

    private void onCameraClick(Camera camera, View v) {
        if (highlightSelection) {
            if (selectedCell != null) selectedCell.setSelected(false);
            v.setSelected(true);
            selectedCell = v;
        }
        clickListener.onCameraSelected(camera);
    }

    /**
     * Headers paint the whole cell with the section background; camera cells show a left bar in
     * the room background. Backgrounds are looked up with groupIndex % 10 + 1, so they cycle
     * through keys 1 to 10; group 13 uses key 4.
     */
    private void bindBackground(ViewGroup container, ListItem data) {
        View leftBar = container.findViewById(R.id.backgroundLeftBar);
        if (leftBar != null) {
            RoomListController.initBackgrounds();
            if (data.data != null) {
                leftBar.setVisibility(View.INVISIBLE);
                int index = data.groupIndex % 10;
                container.setBackgroundResource(RoomListController.sectionBackgrounds.get(index + 1));
            } else {
                leftBar.setVisibility(View.VISIBLE);
                int index = data.groupIndex % 10;
                leftBar.setBackgroundResource(RoomListController.roomBackgrounds.get(index + 1));
                container.setBackgroundResource(R.drawable.room_device_next_bg);
            }
        }
    }
}

    /**
     * Wątek pobierający obrazki z aparatów
     */
    public class ImagePreloader implements Runnable {
        /**
         * 100 ms on a local connection and 250 ms otherwise; used as the pause between rows once
         * the pass count reaches 2, and after any error.
         */
        private int sleepMs = 250;
        private volatile boolean stopped = false;

        /**
         * Written by the UI thread through resetPassCount and read by the loop, hence volatile.
         */
        private volatile int passCount = 0;

        public ImagePreloader(ExecutorService executor) {
            this.executor = executor;
            if (ServiceLocator.getInstance().getHcSession().getConnectionMode() == ConnectionMode.LOCAL)
                sleepMs = 100;
            else
                sleepMs = 250;
        }

        /**
         * Zatrzymaj preloader
         */
        public void stop() {
            stopped = true;
        }

        /**
         * Resetuje iteracje
         */
        public void resetPassCount() {
            passCount = 0;
        }

        private final ExecutorService executor;
        /**
         * Holds cameras whose load is queued or running, so one camera is not loaded twice at
         * once; an entry is removed once its rows have been refreshed.
         */
        ArrayList<Camera> pending = new ArrayList<Camera>();

        @Override
        public void run() {
            while (!ready && !stopped)
                UiUtils.sleep(100L);
            while (!stopped) {
                passCount++;
                try {
                    // With no cameras the loop ends for good; onResume starts a new one only after
                    // onPause has cleared the field.
                    if (cameras == null || cameras.size() == 0) {
                        stopped = true;
                        break;
                    }
                    // visibleRange is the attached rows widened by the local or remote radius;
                    // cacheRange is the attached rows only.
                    VisibleRange visibleRange = getVisibleRange();
                    VisibleRange cacheRange = getChildTagRange();
                    int step = viewMode == ViewMode.TRIPLE? 3 : 1;
                    for (int i = visibleRange.start; i <= visibleRange.end; i++) {
                        // A bind on the UI thread has reset the count, so this pass is dropped and
                        // the next one starts at the new range with the count at 1.
                        if (passCount == 0)
                            break;
                        Camera camera = null;
                        Camera camera2 = null;
                        Camera camera3 = null;
                        if (viewMode == ViewMode.TRIPLE) {
                            // In TRIPLE, i is a row, so its cameras are at i*3 and up to two after
                            // it.
                            camera = cameras.get(i * step);
                            camera2 = null;
                            if (cameras.size() > i * step + 1) {
                                camera2 = cameras.get(i * step + 1);
                            }
                            camera3 = null;
                            if (cameras.size() > i * step + 2) {
                                camera3 = cameras.get(i * step + 2);
                            }
                        } else {
                            camera = items.get(i).camera;
                        }
                        // Attached rows load on the executor and are redrawn when done; rows that
                        // are only in the radius are loaded here, synchronously, from the second
                        // pass on, because nothing on screen needs redrawing.
                        if (i >= cacheRange.start && i <= cacheRange.end) {
                            if (camera != null)
                                schedule(i, camera);
                            if (camera2 != null)
                                schedule(i, camera2);
                            if (camera3 != null)
                                schedule(i, camera3);
                        } else if (passCount >= 2) {
                            ImageLoader imageLoader = CameraListController.this.activity.imageLoader;
                            if (camera != null && !imageLoader.isCached(camera, imageSize)) {
                                imageLoader.loadAndCacheBitmap(camera, imageSize);
                            }
                            if (viewMode == ViewMode.TRIPLE) {
                                if (camera2 != null && !imageLoader.isCached(camera2, imageSize)) {
                                    imageLoader.loadAndCacheBitmap(camera2, imageSize);
                                }
                                if (camera3 != null && !imageLoader.isCached(camera3, imageSize)) {
                                    imageLoader.loadAndCacheBitmap(camera3, imageSize);
                                }
                            }
                        }
                        // The first pass after a reset schedules all attached rows without delay;
                        // later passes pace themselves.
                        if (passCount >= 2)
                            Thread.sleep(sleepMs);
                    }
                } catch (Exception e) {
                    // Errors such as an empty child list during layout only pause the loop, which
                    // retries on its next iteration.
                    UiUtils.sleep(sleepMs);
                    e.printStackTrace();
                }
            }
        }

        public void schedule(final int cellTag, final Camera camera) {
            // Relies on Camera.equals; a camera already pending is skipped until its refresh
            // removes it.
            synchronized (pending) {
                if (pending.contains(camera))
                    return;
                pending.add(camera);
            }
            executor.execute(() -> loadImage(camera, cellTag));
        }

        private void loadImage(Camera camera, int cellTag) {
            CameraListController.this.activity.imageLoader
                    .loadAndCacheBitmap(camera, imageSize);
            // Views may only be touched on the UI thread, so the rebind is posted there.
            CameraListController.this.activity.runOnUiThread(() -> refreshCells(cellTag, camera));
        }

        /**
         * Rebinds only the children still tagged with the loaded row's position; if that row has
         * scrolled away, nothing is redrawn.
         */
        private void refreshCells(int matchTag, Camera camera) {
            for (int i = 0; i < listContainer.getChildCount(); i++) {
                View row = listContainer.getChildAt(i);
                int tag = (Integer) row.getTag();
                if (tag == matchTag) {
                    adapter.getRowView(matchTag, row, listContainer, false);
                }
            }
            synchronized (pending) {
                pending.remove(camera);
            }
        }
    }
    public VisibleRange getVisibleRange() {
        return getPreloadRange(true);
    }

    /**
     * Widens the attached rows by a radius and clamps the result to the adapter: attached rows 5
     * to 9 with radius 2 and 20 rows give 3 to 11, and radius 0 gives 5 to 9. dynamicRadius picks
     * the local or remote radius by connection mode; false uses fixedRadius.
     */
    public VisibleRange getPreloadRange(boolean dynamicRadius) {
        VisibleRange visibleRange = getChildTagRange();
        int first = visibleRange.start;
        int last = visibleRange.end;
        if (cameras == null || cameras.size() == 0)
            return new VisibleRange(0, 0);
        int radius = 0;
        if (dynamicRadius) {
            ConnectionMode mode = ServiceLocator.getInstance().getHcSession().getConnectionMode();
            if(mode == ConnectionMode.LOCAL) {
                radius = localRadius;
            } else {
                radius = remoteRadius;
            }
        } else {
            radius = fixedRadius;
        }
        int startPos = Math.max(0, first - radius);
        int endPos = Math.min(adapter.getCount() - 1, last
                + radius);
        return new VisibleRange(startPos, endPos);
    }

    /**
     * Collections.min and max throw NoSuchElementException when there are no children, and every
     * child needs an Integer tag; the preloader's catch absorbs such failures.
     */
    public VisibleRange getChildTagRange() {
        ArrayList<Integer> tags = new ArrayList<Integer>();
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            tags.add((Integer) listContainer.getChildAt(i).getTag());
        }
        int first = Collections.min(tags);
        int last = Collections.max(tags);
        return new VisibleRange(first, last);
    }
}
