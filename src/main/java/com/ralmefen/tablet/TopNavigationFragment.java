/*
 * Drives the tablet's floating top dialog: a horizontally scrolling strip of six lists whose
 * visible window, width and pointer arrow track the top-bar button under the user's finger. Static
 * helpers find the fragment by the tag TAG_FLOATING_FRAGMENT to create, show, slide or fade it.
 * onCreateView borrows the container from the activity, wires up the lists and positions
 * everything after the first layout pass. TopTouchListener interpolates scroll offset and width
 * between neighbouring button centers while dragging and snaps to the nearest button on release,
 * sharing the selection through the static selectedIndex. Adapter refreshes run on a background
 * thread that posts one list at a time to the UI thread, the selected list first.
 */
package com.ralmefen.tablet;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.tablet.customViews.TopBarButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * ToplistFragment is a subtype of this class: the static helpers create it and then handle it as a
 * TopNavigationFragment. Device refresh and data change callbacks keep the lists current while the
 * fragment is resumed.
 */
public class TopNavigationFragment extends BaseFragment implements DeviceUpdateListener, ChangeNotifier.ChangeListener
{
    /**
     * Index into adapters, listViews and the top and bottom item containers. It is static, so
     * every instance and the static show and hide helpers read the same selection.
     */
    public static int selectedIndex;
    /**
     * Overlay that onCreateAnimation fades together with the fragment. It must be assigned before
     * the fragment is added, as showFloatingDialog does, because both animation branches
     * dereference it.
     */
    public View floatingView = null;
    /**
     * Set once a move passes the touch slop. Until then a release neither snaps nor changes the
     * selection.
     */
    protected boolean dragging = false;
    int buttonPosition = 0;
    int unusedCounter = 0;
    /**
     * widthSettled and positionSettled become true when the drag-time catch-up animators reach
     * fraction 1. After that the dialog follows the finger by direct assignment instead of
     * animation. Both flags are cleared on every touch down.
     */
    boolean widthSettled = false;
    boolean positionSettled = false;
    /**
     * Raw screen coordinates of the gesture start, compared with the current point in the
     * touch-slop test.
     */
    float touchDownX = 0;
    float touchDownY = 0;
    /**
     * True while a gesture is in progress. An event that arrives while it is false is treated as
     * the start of a gesture, even if it is not ACTION_DOWN.
     */
    boolean touched = false;
    int unusedFlag = 0;
    private float marginLeft = 0;
    private float marginRight = 0;
    private float firstButtonOffset = 0;
    private float lastButtonOffset = 0;
    private ViewPropertyAnimator dialogXAnimator;
    private ViewPropertyAnimator arrowXAnimator;

    /**
     * Usable width in pixels, which is the screen width minus the left and right margins. It is
     * the right bound when clamping the dialog and arrow positions.
     */
    private int screenWidth;
    /**
     * arrowMinX and arrowMaxOffset keep the arrow this far in from the left and right ends of
     * screenWidth.
     */
    private int arrowMinX;
    private int arrowMaxOffset;
    protected int arrowWidth;

    /**
     * Returns true only when a visible dialog was found and its fade-out started, so callers can
     * tell whether anything was dismissed.
     */
    public static boolean hideIfVisible(MainActivity mainActivity) {
        return tryHideFloating(mainActivity);
    }

    public static boolean tryHideFloating(MainActivity activity) {
        ToplistFragment floatingFragment = getToplistFragment(activity);
        if (floatingFragment != null) {
            // Called whenever the fragment exists, even when the dialog is already hidden.
            floatingFragment.onBackFromZone();
            if (floatingFragment.container.getVisibility() == View.VISIBLE) {
                hideFloatingDialog(activity, floatingFragment);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is registered under the tag or the tagged fragment is of another
     * type.
     */
    public static ToplistFragment getToplistFragment(MainActivity activity) {
        Fragment floatingFragment = activity.getSupportFragmentManager().findFragmentByTag("TAG_FLOATING_FRAGMENT");
        if (floatingFragment instanceof ToplistFragment) {
            return (ToplistFragment)floatingFragment;
        }
        return null;
    }

    /**
     * Fades the dialog container and the activity overlay to transparent over 200 ms, and only
     * then sets them GONE so they stop taking touches. The top bar is told once the container is
     * gone.
     */
    public static void hideFloatingDialog(final MainActivity activity, final TopNavigationFragment fragment) {
        fragment.container.animate().alpha(0.f).setDuration(200).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fragment.container.setVisibility(View.GONE);
                TopBarButton.refreshAll(null, MainActivity.getInstance().topBarItems);
            }
        });
        activity.fragmentsOverlay.animate().alpha(0.f).setDuration(200).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.fragmentsOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Toggles the dialog for a top-bar button and moves it there. buttonPosition is the button's
     * center X and index is its list. The first call creates the fragment, whose views are
     * positioned later in onCreateView's layout callback. Later calls open a hidden dialog
     * straight at the button, slide a visible dialog to a different button, or hide it when the
     * same button is pressed again while it is visible.
     */
    static void showFloatingDialog(final MainActivity activity, int buttonPosition, int index) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("TAG_FLOATING_FRAGMENT");
        if (fragment == null) {
            ToplistFragment toplistFragment = ToplistFragment.newInstance();
            toplistFragment.setSelection(buttonPosition, index);
            // onCreateAnimation fades this overlay in and out with the fragment.
            toplistFragment.floatingView = activity.fragmentsOverlay;
            fm.beginTransaction().commitAllowingStateLoss();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.floatingDialogContainer, toplistFragment, "TAG_FLOATING_FRAGMENT");
            transaction.commitAllowingStateLoss();
        } else if (fragment instanceof TopNavigationFragment) {
            final TopNavigationFragment navigationFragment = (TopNavigationFragment) fragment;

            // The dialog opens when another button was chosen or when it is hidden. The same index
            // on a visible dialog falls through to hiding.
            if (index != selectedIndex || navigationFragment.container.getVisibility() != View.VISIBLE) {
                navigationFragment.setSelection(buttonPosition, index);
                // Reads the child for the index that setSelection just stored. Its X becomes the
                // scroll offset and its width becomes the dialog width.
                View currentButton = navigationFragment.listsContainer.getChildAt(selectedIndex);

                // A hidden dialog is placed instantly. Slide animations would start from wherever
                // it was last left while it fades back in.
                if (navigationFragment.container.getVisibility() != View.VISIBLE) {
                    navigationFragment.placeDialog(navigationFragment.buttonPosition, currentButton.getWidth());
                    navigationFragment.scrollDialogTo((int) currentButton.getX());
                    navigationFragment.setDialogWidth(currentButton.getWidth(), true);
                    navigationFragment.updateButtonVisibility(selectedIndex);
                } else {
                    // A visible dialog slides to the new button with the overshoot settle
                    // animations. animateScrollTo first cancels any running scroll animation.
                    navigationFragment.animateToPosition(navigationFragment.buttonPosition, currentButton.getWidth(), true);
                    navigationFragment.animateScrollTo((int) currentButton.getX(), true);
                    navigationFragment.animateWidthA(currentButton.getWidth());
                    navigationFragment.showButton(selectedIndex);
                }
                navigationFragment.logMessage("show");
                navigationFragment.refreshAllAdapters(true);
                // hideFloatingDialog left the container GONE at alpha 0, so it is made visible
                // before it fades back to full alpha.
                navigationFragment.container.setVisibility(View.VISIBLE);
                // The empty listener replaces the GONE-setting listener that hideFloatingDialog
                // left on this view's shared ViewPropertyAnimator. Without it, the end of this
                // fade-in would hide the view again. The overlay below is handled the same way.
                navigationFragment.container.animate().alpha(1.f).setDuration(200).setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });

                activity.fragmentsOverlay.setVisibility(View.VISIBLE);
                activity.fragmentsOverlay.animate().alpha(1.f).setDuration(200).setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
            } else {
                hideFloatingDialog(activity, navigationFragment);
            }
        } else {
            // Thrown when the tag belongs to a fragment that is not a TopNavigationFragment.
            throw new UnsupportedOperationException("Nope");
        }
    }

    /**
     * Stores the pressed button's center X on this instance and the list index in the shared
     * static field.
     */
    protected void setSelection(int buttonPosition, int index) {
        this.buttonPosition = buttonPosition;
        TopNavigationFragment.selectedIndex = index;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitleText() {
        return 0;
    }

    /**
     * The view is not inflated here. It is the activity's top dialog view, obtained through
     * floatingDialogs, and onCreateAnimation detaches it from its parent when the fragment exits.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseApplication.logDebug("onCreateView - " + getTag());

        // Center X of each top-bar button, keyed by index from 0 to n-1. The touch code pairs key
        // i with the i-th child of listsContainer.
        buttonPositions = getMainActivity().buttonPositions;
        this.container = (ViewGroup) getMainActivity().floatingDialogs.getTopDialogView();
        this.container.setVisibility(View.VISIBLE);

        this.container.setOnClickListener(this::onDialogClick);
        dialogContainer = (ViewGroup) this.container.findViewById(R.id.dialogContainer);
        arrowView = this.container.findViewById(R.id.dziubek);
        dialogLayout = (ViewGroup) this.container.findViewById(R.id.dialogLayout);
        listsContainer = (ViewGroup) this.container.findViewById(R.id.dialogListsContainer);
        topItemContainer = (ViewGroup) this.container.findViewById(R.id.dialogTopItemContainer);
        bottomItemContainer = (ViewGroup) this.container.findViewById(R.id.dialogBottomItemContainer);

        marginLeft = UiUtils.dpToPx(getMainActivity(), 10);
        marginRight = UiUtils.dpToPx(getMainActivity(), 10);
        // With example numbers, a 1280 px screen where 10 dp equals 20 px gives 1280 - (20 + 20) =
        // 1240.
        screenWidth = UiUtils.getScreenSize().x;
        screenWidth = (int) (screenWidth - (marginLeft + marginRight));
        // Kept invisible until the first layout pass, when child widths are known and the dialog
        // can be sized and positioned.
        dialogLayout.setVisibility(View.INVISIBLE);

        firstButtonOffset = getMainActivity().buttonPositions.get(0);
        lastButtonOffset = screenWidth - getMainActivity().buttonPositions.get(getMainActivity().buttonPositions.size() - 1);
        arrowMinX = UiUtils.dpToPx(getMainActivity(), 50);
        arrowMaxOffset = UiUtils.dpToPx(getMainActivity(), 50);

        // One listener serves all four areas. Its gesture state lives in the fragment's fields, so
        // it is the same whichever area receives the touch.
        TopTouchListener touchListener = new TopTouchListener();
        dialogContainer.setOnTouchListener(touchListener);
        dialogLayout.setOnTouchListener(touchListener);
        topItemContainer.setOnTouchListener(touchListener);
        bottomItemContainer.setOnTouchListener(touchListener);

        adapters = new ArrayList<>();
        listViews = new ArrayList<>();
        // Fills adapters and listViews in the fixed order of setupListViews, which is the index
        // order used everywhere else.
        setupListViews(getMainActivity(), this.container, adapters, listViews);

        // Runs only once, because it removes itself on the first callback. By then the children of
        // listsContainer have real widths and X positions.
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateButtonVisibility(selectedIndex);

                dialogLayout.setVisibility(View.VISIBLE);
                dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                arrowWidth = arrowView.getWidth();
                View currentButton = listsContainer.getChildAt(selectedIndex);
                // The steps run in order: scroll so the selected list sits at the window's left
                // edge, fit the window to that list's width, then centre window and arrow on the
                // button.
                scrollDialogTo((int) currentButton.getX());
                setDialogWidth(currentButton.getWidth(), true);
                placeDialog(buttonPosition, currentButton.getWidth());
                logMessage("layout.getWidth(): " + currentButton.getWidth());
                logMessage("buttonPosition: " + buttonPosition);
            }
        });

        return this.container;
    }

    /**
     * Turns a horizontal drag over the dialog into a continuous move between top-bar buttons.
     * Every event computes two sets of targets from the raw X: interpolated values that follow the
     * finger, and the nearest button's values for snapping. It always returns true and consumes
     * every event, so the move and release events keep arriving here.
     */
    private final class TopTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Marks a release as part of a gesture. Otherwise the !touched test below would treat
            // a release with no recorded down as a new touch down, and it would never reach the
            // release branch.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                touched = true;

            // target values of the button the dialog snaps to on release
            float newPositionNearest = 0;
            float newWidthNearest = 0;
            float newScrollValueNearest = 0;
            // interpolated values that follow the finger while dragging
            float newWidth = 0;
            float newScrollValue = 0;
            int index = 0;
            // Left of the first center or right of the last, there is no neighbour to interpolate
            // with, so both the follow values and the snap values come from the end button.
            if (isOutsideButtons(event)) {
                if (event.getRawX() < buttonPositions.get(0)) {
                    index = 0;
                    newPositionNearest = buttonPositions.get(0);
                    newWidth = listsContainer.getChildAt(0).getWidth();
                    newWidthNearest = newWidth;
                    newScrollValueNearest = 0;
                } else if (event.getRawX() > buttonPositions.get(buttonPositions.size() - 1)) {
                    index = buttonPositions.size() - 1;
                    newPositionNearest = buttonPositions.get(buttonPositions.size() - 1);
                    // Scrolls by the full strip width, that is, as far right as the strip goes.
                    newScrollValue = listsContainer.getWidth();
                    newWidthNearest = listsContainer.getChildAt(listsContainer.getChildCount() - 1).getWidth();
                    newScrollValueNearest = newScrollValue;
                    newWidth = newWidthNearest;
                }
            } else {
                // Index of the first center right of the finger, so the finger lies between
                // buttons index - 1 and index.
                index = findButtonIndex(event);
                float leftButtonX = buttonPositions.get(index - 1);
                float rightButtonX = buttonPositions.get(index);
                View leftBox = listsContainer.getChildAt(index - 1);
                View rightBox = listsContainer.getChildAt(index);
                float centersWidth = rightButtonX - leftButtonX;
                float leftOffset = event.getRawX() - leftButtonX;
                // Worked example: centers at 100 and 300 with the finger at 180 give leftOffset 80
                // and progress 0.4. That is below 0.5, so the nearest button is the left one.
                float progress = leftOffset / centersWidth;
                index = leftOffset / centersWidth < 0.5f ? index - 1 : index;
                // The scroll moves through the left list in proportion to progress. A left list at
                // X 0 that is 120 px wide scrolls to 48 at progress 0.4.
                newScrollValue = leftBox.getX() + leftBox.getWidth() * progress;
                float widthDifference = Math.abs(leftBox.getWidth() - rightBox.getWidth());
                // Width blends linearly from the left list's width to the right one's. Lists 120
                // and 200 px wide at progress 0.4 give 120 + 80 * 0.4 = 152.
                newWidth = leftBox.getWidth() > rightBox.getWidth() ? leftBox.getWidth() - widthDifference * progress : leftBox.getWidth() + widthDifference * progress;
                newPositionNearest = leftOffset / centersWidth < 0.5f ? leftButtonX : rightButtonX;
                newScrollValueNearest = leftOffset / centersWidth < 0.5f ? leftBox.getX() : rightBox.getX();
                newWidthNearest = leftOffset / centersWidth < 0.5f ? leftBox.getWidth() : rightBox.getWidth();
            }

            // Start of a gesture: recompute the button centers and reset the drag state.
            if (event.getAction() == MotionEvent.ACTION_DOWN || !touched) {
                getMainActivity().computeTopBarCenters();
                touched = true;

                dragging = false;
                positionSettled = false;
                widthSettled = false;
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Nothing moves until the finger passes the system touch slop from the down point.
                // Once dragging has started, every move updates.
                if (UiUtils.isDistanceBeyond(ViewConfiguration.get(getMainActivity()).getScaledTouchSlop(), touchDownX, touchDownY, event.getRawX(), event.getRawY()) || dragging) {
                    // The first real drag slides all top and bottom items out of view.
                    if (!dragging)
                        hideButtons();
                    dragging = true;
                    selectedIndex = index;
                    // Until the catch-up animator has finished, the dialog animates toward the
                    // finger instead of jumping to it. After that it is placed directly at the
                    // finger with its current measured width.
                    if (positionSettled) {
                        placeDialog((int) event.getRawX(), dialogLayout.getWidth());
                    } else {
                        animateDialogAndArrow((int) event.getRawX(), (int) newWidth);
                    }
                    smoothScrollDialog((int) newScrollValue);
                    // Width follows the same pattern. It is animated until widthAnimatorB has
                    // completed once, then set directly, which also cancels widthAnimatorA.
                    if (widthSettled)
                        setDialogWidth((int) newWidth, true);
                    else
                        animateWidthB((int) newWidth);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // A tap without a drag changes nothing, because the release only snaps after a
                // drag.
                if (dragging) {
                    selectedIndex = index;


                    // The drag animators are stopped so they do not keep writing position and
                    // width while the snap animations run.
                    if (widthAnimatorB != null && widthAnimatorB.isRunning())
                        widthAnimatorB.cancel();
                    if (dialogXValueAnimator != null && dialogXValueAnimator.isRunning())
                        dialogXValueAnimator.cancel();
                    if (arrowXValueAnimator != null && arrowXValueAnimator.isRunning())
                        arrowXValueAnimator.cancel();

                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.GESTURE, Analytics.AnalyticsAction.SWIPE_TOP_DIALOG, "");

                    logMessages(new String[]{"newPositionNearest: " + newPositionNearest, "newWidthNearest: " + newWidthNearest, "newScrollValueNearest: " + newScrollValueNearest});
                    // Snaps to the nearest button with an overshoot. The scroll animator is
                    // cancelled and restarted from the current offset.
                    animateToPosition((int) newPositionNearest, (int) newWidthNearest, true);
                    animateScrollTo((int) newScrollValueNearest, true);
                    animateWidthA((int) newWidthNearest);
                    showButton(selectedIndex);
                }

                // Ends the gesture so the next event starts a new one.
                touched = false;
            }

            return true;
        }
    }

    /**
     * TopTouchListener consumes touches on its four areas, so this click fires only for the rest
     * of the container.
     */
    private void onDialogClick(View view) {
        hideFloating(getMainActivity());
    }

    /**
     * Does nothing when no TopNavigationFragment is registered under the tag.
     */
    static void hideFloating(final MainActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment floatingFragment = fm.findFragmentByTag("TAG_FLOATING_FRAGMENT");
        if (floatingFragment != null && floatingFragment instanceof TopNavigationFragment) {
            TopNavigationFragment floatingActivation = (TopNavigationFragment) floatingFragment;
            hideFloatingDialog(activity, floatingActivation);
        }
    }

    protected ViewGroup dialogLayout;
    protected ViewGroup dialogContainer;
    protected ViewGroup listsContainer;
    protected ViewGroup topItemContainer;
    protected ViewGroup bottomItemContainer;
    /**
     * widthAnimatorA drives the settle to a button's width, and setDialogWidth with true cancels
     * it. widthAnimatorB drives the catch-up during a drag and sets widthSettled when it finishes.
     */
    private ValueAnimator widthAnimatorA;
    private ValueAnimator widthAnimatorB;
    private ValueAnimator scrollAnimator;
    private View arrowView;
    private HashMap<Integer, Integer> buttonPositions;
    protected ArrayList<BaseAdapter> adapters;
    protected ArrayList<ListView> listViews;
    /**
     * Drag catch-up animators for the dialog X and the arrow X. Either one reaching fraction 1
     * sets positionSettled.
     */
    private ValueAnimator dialogXValueAnimator;
    private ValueAnimator arrowXValueAnimator;

    /**
     * Builds or refreshes the six lists under viewParent in a fixed order, and that order defines
     * each list's index. adapters and listViews may be null when the caller only wants the
     * refresh. A list without an adapter gets a new one. A list that already has one is refreshed,
     * but notified only if it is the selected list.
     */
    public static void setupListViews(MainActivity mainActivity, ViewGroup viewParent, ArrayList<BaseAdapter> adapters, ArrayList<ListView> listViews) {

        // Index order is 0 lights, 1 temperature, 2 scenes, 3 main menu, 4 blinds, 5 alarms.
        int[] listViewIds = { R.id.topLightsListView, R.id.topTemperatureListView, R.id.topSceneListView, R.id.topMainMenuListView, R.id.topBlindsListView, R.id.topAlarmsListView };
        List<Integer> listViewIdList = new ArrayList<Integer>(Arrays.asList(listViewIds[0], listViewIds[1], listViewIds[2], listViewIds[3], listViewIds[4], listViewIds[5]));
        for (int i = 0; i < listViewIdList.size(); i++) {
            int viewId = listViewIdList.get(i);
            final ListView listView = (ListView) viewParent.findViewById(listViewIdList.get(i));
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();

            if (adapter == null) {
                if (viewId == R.id.topLightsListView) {
                    adapter = ControlListAdapter.forLights();
                    ((ControlListAdapter) adapter).refresh();
                } else if (viewId == R.id.topSceneListView) {
                    adapter = ControlListAdapter.forScenes();
                    ((ControlListAdapter) adapter).refresh();
                } else if (viewId == R.id.topBlindsListView) {
                    adapter = ControlListAdapter.forBlinds();
                    ((ControlListAdapter) adapter).refresh();

                } else if (viewId == R.id.topTemperatureListView) {
                    BaseApplication.ignoreHcLog("TEST create adapter for topTemperatureListView");
                    adapter = ControlListAdapter.forClimate();
                    ((ControlListAdapter) adapter).refresh();
                } else if (viewId == R.id.topAlarmsListView) {
                    adapter = ControlListAdapter.forAlarms();
                    ((ControlListAdapter) adapter).refresh();
                } else {
                    adapter = new MainMenuAdapter(mainActivity);
                }
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                if (adapter instanceof ControlListAdapter)
                    ((ControlListAdapter) adapter).refresh();
                if (i == selectedIndex) {
                    adapter.notifyDataSetChanged();
                }
            }

            if (adapters != null)
                adapters.add(adapter);

            if (listViews != null)
                listViews.add(listView);

        }
    }

    /**
     * Moves every top item down by its container's height and every bottom item up by its
     * container's height. It then puts the item at buttonIndex back at 0, with no animation.
     * buttonIndex must be a valid child index in both containers.
     */
    public void updateButtonVisibility(int buttonIndex) {

        int button1_offset = topItemContainer.getHeight();
        for (int i = 0; i < topItemContainer.getChildCount(); i++) {
            topItemContainer.getChildAt(i).setY(button1_offset);
        }
        topItemContainer.getChildAt(buttonIndex).setY(0);

        int button2_offset = bottomItemContainer.getHeight() * -1;
        for (int i = 0; i < bottomItemContainer.getChildCount(); i++) {
            bottomItemContainer.getChildAt(i).setY(button2_offset);
        }
        bottomItemContainer.getChildAt(buttonIndex).setY(0);
    }

    public void scrollDialogTo(int newScrollPosition) {
        dialogLayout.scrollTo(newScrollPosition, newScrollPosition);
    }

    /**
     * Sets the window width directly. Passing true cancels widthAnimatorA, which would otherwise
     * overwrite the value on its next frame. The animator's own update callback passes false so it
     * does not cancel itself.
     */
    public void setDialogWidth(int width, boolean cancelOngoingWidthAnimator) {
        if (cancelOngoingWidthAnimator && widthAnimatorA != null)
            widthAnimatorA.cancel();

        LinearLayout.LayoutParams layoutParams = getDialogLayoutParams();
        layoutParams.width = width;
        dialogLayout.setLayoutParams(layoutParams);
    }

    /**
     * Places dialog and arrow immediately, centred on the clamped X given as buttonIndex, which
     * callers pass as a screen X. Running position animations are cancelled first so they cannot
     * move the views back.
     */
    public void placeDialog(int buttonIndex, int layoutWidth) {
        if (dialogXAnimator != null)
            dialogXAnimator.cancel();
        if (arrowXAnimator != null)
            arrowXAnimator.cancel();
        float finalX = clampDialogX(buttonIndex, layoutWidth);
        dialogContainer.setX(finalX - layoutWidth / 2);
        finalX = clampArrowX(buttonIndex);
        arrowView.setX(finalX - arrowWidth / 2);
    }

    public LinearLayout.LayoutParams getDialogLayoutParams() {
        return (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
    }

    /**
     * Returns a center X that keeps a dialog of the given width inside screenWidth. Half the width
     * is taken with integer division. With screenWidth 1240 and width 300 the half is 150, so 100
     * becomes 150, 1200 becomes 1090, and 600 stays 600.
     */
    public float clampDialogX(int xToClamp, int layoutWidth) {
        float clampedValue = 0;
        float width = layoutWidth / 2;
        if (xToClamp < width) {
            clampedValue = width;
        } else if (xToClamp > screenWidth - width) {
            clampedValue = screenWidth - width;
        } else
            clampedValue = xToClamp;
        return clampedValue;
    }

    /**
     * Keeps the arrow center between arrowMinX plus half the arrow's width and screenWidth minus
     * arrowMaxOffset.
     */
    public float clampArrowX(int xToClamp) {
        float clampedValue = 0;
        float minX = arrowMinX + arrowWidth / 2;
        float maxOffset = arrowMaxOffset;
        if (xToClamp < minX) {
            clampedValue = minX;
        } else if (xToClamp > screenWidth - maxOffset) {
            clampedValue = screenWidth - maxOffset;
        } else
            clampedValue = xToClamp;
        return clampedValue;
    }

    @Override
    public void onTick() {
        if (selectedIndex == 5 && container.getVisibility() == View.VISIBLE)
            adapters.get(5).notifyDataSetChanged();
        if (selectedIndex == 1 && container.getVisibility() == View.VISIBLE)
            adapters.get(1).notifyDataSetChanged();
    }

    private boolean isOutsideButtons(MotionEvent event) {
        return event.getRawX() < buttonPositions.get(0) || event.getRawX() > buttonPositions.get(buttonPositions.size() - 1);
    }

    /**
     * Returns the first index whose center lies right of the finger, or -1 when none does.
     */
    private int findButtonIndex(MotionEvent event) {
        int result = -1;
        for (int i = 0; i < buttonPositions.size(); i++) {
            if (event.getRawX() < buttonPositions.get(i)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the scroll view's own animated scroll to follow the finger. The release uses
     * animateScrollTo instead.
     */
    public void smoothScrollDialog(int newScrollPos) {
        ((HorizontalScrollView) dialogLayout).smoothScrollTo(newScrollPos, newScrollPos);
    }

    /**
     * Animates the scroll offset linearly over 300 ms. With cancelOngoing, a running animation is
     * cancelled and a new one starts from the current offset. Without it, a running animation is
     * retargeted from the current offset rather than adding a second animator that would compete
     * with it.
     */
    public void animateScrollTo(int newValue, boolean cancelOngoing) {
        HorizontalScrollView scrollView = (HorizontalScrollView) this.dialogLayout;
        logMessages(new String[]{"scrollViewX: " + scrollView.getScrollX(), "newValue: " + newValue});

        if (scrollAnimator != null && cancelOngoing)
            scrollAnimator.cancel();
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.setIntValues(scrollView.getScrollX(), newValue);
        } else {
            scrollAnimator = ValueAnimator.ofInt(scrollView.getScrollX(), newValue);
            scrollAnimator.addUpdateListener(it -> {
                int val = (Integer) it.getAnimatedValue();
                scrollView.scrollTo(val, val);
            });
            scrollAnimator.setDuration(300);
            scrollAnimator.setInterpolator(new LinearInterpolator());
            scrollAnimator.start();
        }
    }

    /**
     * Settles the window width over 300 ms, starting from the current layout width. A running
     * animation is retargeted instead of replaced, and each frame goes through setDialogWidth
     * without cancelling.
     */
    public void animateWidthA(int newValue) {
        final LinearLayout.LayoutParams layoutParams = getDialogLayoutParams();
        if (widthAnimatorA != null && widthAnimatorA.isRunning()) {
            widthAnimatorA.setIntValues(layoutParams.width, newValue);
        } else {
            widthAnimatorA = ValueAnimator.ofInt(layoutParams.width, newValue);
            widthAnimatorA.addUpdateListener(it -> onWidthAnimatorA(it));
            widthAnimatorA.setDuration(300);
            widthAnimatorA.start();
        }
    }

    private void onWidthAnimatorA(ValueAnimator it) {
        setDialogWidth((Integer) it.getAnimatedValue(), false);
    }

    /**
     * Same as animateWidthA but used while dragging. Its completion sets widthSettled.
     */
    public void animateWidthB(int newValue) {
        final LinearLayout.LayoutParams layoutParams = getDialogLayoutParams();
        if (widthAnimatorB != null && widthAnimatorB.isRunning()) {
            widthAnimatorB.setIntValues(layoutParams.width, newValue);
        } else {
            widthAnimatorB = ValueAnimator.ofInt(layoutParams.width, newValue);
            widthAnimatorB.addUpdateListener(it -> onWidthAnimatorB(it));
            widthAnimatorB.setDuration(300);
            widthAnimatorB.start();
        }
    }

    private void onWidthAnimatorB(ValueAnimator it) {
        applyWidth(it);
        // Only the last frame of a run that was not cancelled has fraction 1.
        if (it.getAnimatedFraction() == 1) {
            widthSettled = true;
        }
    }

    public void applyWidth(@NonNull ValueAnimator a) {
        int value = (Integer) a.getAnimatedValue();
        LinearLayout.LayoutParams layoutParams = getDialogLayoutParams();
        layoutParams.width = value;
        dialogLayout.setLayoutParams(layoutParams);
    }

    /**
     * Slides dialog and arrow to their clamped targets in 300 ms through the views'
     * ViewPropertyAnimators, with an overshoot when isBounce is true. The animators are stored so
     * placeDialog can cancel them.
     */
    public void animateToPosition(int position, int layoutWidth, boolean isBounce) {
        float finalX = clampDialogX(position, layoutWidth);
        dialogXAnimator = dialogContainer.animate().x(finalX - layoutWidth / 2).setDuration(300).setInterpolator(isBounce ? new OvershootInterpolator(2) : new AccelerateDecelerateInterpolator());
        finalX = clampArrowX(position);
        arrowXAnimator = arrowView.animate().x(finalX - arrowWidth / 2).setDuration(300).setInterpolator(isBounce ? new OvershootInterpolator(2) : new AccelerateDecelerateInterpolator());
    }

    /**
     * Catch-up animation during a drag. Value animators move dialog and arrow from their current X
     * toward the finger, and each move retargets a running animator instead of restarting it. When
     * either animator completes, positionSettled is set and later moves place the dialog directly.
     */
    public void animateDialogAndArrow(int position, int layoutWidth) {
        float dialogFinalX = clampDialogX(position, layoutWidth);
        if (dialogXValueAnimator != null && dialogXValueAnimator.isRunning()) {
            dialogXValueAnimator.setIntValues((int) (dialogContainer.getX()), (int) dialogFinalX - layoutWidth / 2);
        } else {
            dialogXValueAnimator = ValueAnimator.ofInt((int) (dialogContainer.getX()), (int) dialogFinalX - layoutWidth / 2);
            dialogXValueAnimator.addUpdateListener(it -> onDialogXAnimating(layoutWidth, it));
            dialogXValueAnimator.setDuration(300);
            dialogXValueAnimator.start();
        }

        float arrowFinalX = clampArrowX(position);
        if (arrowXValueAnimator != null && arrowXValueAnimator.isRunning()) {
            arrowXValueAnimator.setIntValues((int) (arrowView.getX()), (int) arrowFinalX - arrowWidth / 2);
        } else {
            arrowXValueAnimator = ValueAnimator.ofInt((int) (arrowView.getX()), (int) arrowFinalX - arrowWidth / 2);
            arrowXValueAnimator.addUpdateListener(it -> onArrowXAnimating(it));
            arrowXValueAnimator.setDuration(300);
            arrowXValueAnimator.start();
        }
    }

    private void onDialogXAnimating(int layoutWidth, ValueAnimator it) {
        setDialogX(layoutWidth, it);
        if (it.getAnimatedFraction() == 1) {
            positionSettled = true;
        }
    }

    private void onArrowXAnimating(ValueAnimator it) {
        setArrowX(it);
        if (it.getAnimatedFraction() == 1) {
            positionSettled = true;
        }
    }

    public void setDialogX(int layoutWidth, @NonNull ValueAnimator a) {
        int value = (Integer) a.getAnimatedValue();
        dialogContainer.setX(value);
    }

    public void setArrowX(@NonNull ValueAnimator a) {
        int value = (Integer) a.getAnimatedValue();
        arrowView.setX(value);
    }


    /**
     * On enter, the fragment fades in over 200 ms, all adapters are refreshed as the fade starts,
     * and floatingView fades in from alpha 0. On exit, floatingView fades out and is set GONE, and
     * the borrowed container is removed from its parent.
     */
    @Nullable
    @Override
    public android.view.animation.Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            android.view.animation.AlphaAnimation anim = new android.view.animation.AlphaAnimation(0.0f, 1.0f);

            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    refreshAllAdapters(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            floatingView.setVisibility(View.VISIBLE);
            floatingView.setAlpha(0.f);
            floatingView.animate().alpha(1.f).setDuration(200).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });

            return anim;
        } else {
            android.view.animation.AlphaAnimation anim = new android.view.animation.AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);

            floatingView.animate().alpha(0.f).setDuration(200).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    floatingView.setVisibility(View.GONE);
                }
            });
            ((ViewGroup) container.getParent()).removeView(container);
            return anim;
        }
    }

    /**
     * true loads each ControlListAdapter's data through its loader before notifying. false only
     * notifies.
     */
    public void refreshAllAdapters(boolean implementationType) {
        refreshInBackground(adapters, implementationType);
    }

    /**
     * The new thread exists only to pace the posts. The adapters themselves are touched only on
     * the UI thread, through container.post.
     */
    private void refreshInBackground(final ArrayList<BaseAdapter> adapters, final boolean implementationType) {

        Thread bg = new Thread(() -> {
            TopNavigationFragment.this.refreshAdaptersOnThread(adapters, implementationType);
        });
        bg.start();

    }

    /**
     * Posts the selected list first, then every other list, sleeping 40 ms after each post so the
     * refreshes spread across UI frames instead of queuing back to back. With six lists the posts
     * span about 6 × 40 = 240 ms. selectedIndex is read as each item is posted, so a selection
     * change during the loop affects the items still to come.
     */
    private void refreshAdaptersOnThread(final ArrayList adapters, final boolean implementationType) {
        this.container.post(() -> {
            TopNavigationFragment.this.refreshSelected(adapters, implementationType);
        });

        UiUtils.sleep(40);

        for (int i = 0; i < adapters.size(); i++) {
            if (i != TopNavigationFragment.selectedIndex) {
                final int adapterIndex = i;
                this.container.post(() -> {
                    TopNavigationFragment.this.refreshAdapterAt(implementationType, adapters, adapterIndex);
                });

                UiUtils.sleep(40);
            }
        }

    }

    /**
     * Reads selectedIndex when the posted task runs. The bounds check skips a selection past the
     * end of the list.
     */
    private void refreshSelected(final ArrayList adapters, final boolean implementationType) {
        if (selectedIndex < adapters.size()) {
            if (implementationType) {
                refreshAdapter(adapters, TopNavigationFragment.selectedIndex);
            } else {
                ((BaseAdapter) adapters.get(TopNavigationFragment.selectedIndex)).notifyDataSetChanged();
            }
        }
    }

    private void refreshAdapterAt(boolean implementationType, ArrayList adapters, int i) {
        if (implementationType) {
            refreshAdapter(adapters, i);
        } else {
            ((BaseAdapter) adapters.get(i)).notifyDataSetChanged();
        }
    }


    /**
     * The parameter hides the static selectedIndex and may be any list index.
     */
    public void refreshAdapter(@NonNull ArrayList<BaseAdapter> adapters, int selectedIndex) {
        BaseAdapter baseAdapter = adapters.get(selectedIndex);
        if (baseAdapter instanceof ControlListAdapter)
            ((ControlListAdapter) baseAdapter).loader.implementation();
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Animates every top item down by its container's height and every bottom item up by its
     * container's height over 300 ms, skipping items that are already there.
     */
    public void hideButtons() {
        for (int i = 0; i < topItemContainer.getChildCount(); i++) {
            View view = topItemContainer.getChildAt(i);
            if (view.getY() != topItemContainer.getHeight()) {
                view.animate().y(topItemContainer.getHeight()).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator());
            }
        }
        for (int i = 0; i < bottomItemContainer.getChildCount(); i++) {
            View view = bottomItemContainer.getChildAt(i);
            if (view.getY() != bottomItemContainer.getHeight() * -1) {
                view.animate().y(bottomItemContainer.getHeight() * -1).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator());
            }
        }
    }

    /**
     * Hides all items, then brings the pair at buttonIndex back to 0. An index outside the top
     * container's children only hides. Starting the y animation again on those two items replaces
     * their hide animation.
     */
    public void showButton(int buttonIndex) {
        hideButtons();
        logMessage("buttonIndex: " + buttonIndex);
        if (buttonIndex >= 0 && buttonIndex < topItemContainer.getChildCount()) {
            View topView = topItemContainer.getChildAt(buttonIndex);
            topView.animate().y(0).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
            View bottomView = bottomItemContainer.getChildAt(buttonIndex);
            bottomView.animate().y(0).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }


    /**
     * Registers with the refresh notifier, the change notifier and the app component only while
     * resumed. onPause removes all three.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().getApiManager().addListener(this);
        getMainActivity().changeNotifier.addListener(this);
        BaseApplication.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().getApiManager().removeListener(this);
        getMainActivity().changeNotifier.removeListener(this);
        BaseApplication.getEventBus().unregister(this);
    }

    @Override
    public void onDevicesUpdated(List<Integer> deviceIds) {
        logMessage("onDevicesUpdated");
        refreshAllAdapters(false);
    }

    @Override
    protected String getAnalyticsName() {
        return "Top navigation";
    }
}
