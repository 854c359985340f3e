/*
 * Static helpers for Android UI work: screen measurement and classification, dp/px conversion,
 * keyboard and dialog handling, view geometry, text formatting, reflection and small collection
 * utilities. Screen queries use the application context or the App2 instance rather than a passed
 * Context. Two results, the large-screen flag and the screen size class, are computed once and
 * kept in static fields for the life of the process. The device and room helpers read the shared
 * HomeCenterState singleton, so it must already be populated. The other methods hold no state and
 * may be called in any order.
 */
package com.ralmefen.backend.helpers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {
    /**
     * Null until isLargeScreen first runs; after that it holds the computed flag and is never
     * recomputed.
     */
    private static Boolean cachedLargeScreen;
    /**
     * Null until getCachedScreenSize first runs, then fixed for the rest of the process.
     */
    private static ScreenSize screenSize;

    /**
     * Classifies by the current display height in pixels, not dp, and ignores the context
     * argument. An 800x480 landscape screen has y = 480 and is SMALL_480; the same device in
     * portrait has y = 800 and is HIGH.
     */
    public static ScreenClass getScreenClass(Context context) {
        if (getScreenSize().y <= 480) {
            return ScreenClass.SMALL_480;
        } else {
            return ScreenClass.HIGH;
        }
    }

    /**
     * Returns a new Point on every call holding the default display's size in pixels, so callers
     * such as getScreenSizeDp may modify it. API 13 and later use Display.getSize; older releases
     * read the deprecated width and height getters.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();  // deprecated
            size.y = display.getHeight();  // deprecated
        }
        return size;
    }

    @Deprecated
    public static Boolean isLargeScreen() {
        // Computed lazily on the first call; later changes to the display are not reflected.
        if (cachedLargeScreen == null) {
            cachedLargeScreen = UiUtils.computeLargeScreen();
        }
        return cachedLargeScreen;
    }

    @Deprecated
    private static boolean computeLargeScreen() {
        App2 app = App2.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = app.getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;

        // Converting to dp and taking the shorter side gives the same result in both orientations.
        // For example, 1920x1080 pixels at density 3.0 gives 640x360 dp and a smallest width of
        // 360.
        float dpWidth = screenWidth / density;
        float dpHeight = screenHeight / density;
        float smallestWidth = Math.min(dpWidth, dpHeight);

        // Only a smallest width of 720 dp or more yields false. Every narrower screen, including
        // the 360 dp example, yields true, because both remaining branches return true.
        if (smallestWidth >= 720) {
            return false;
        } else if (smallestWidth > 600) {
            return true;
        } else {
            return true;
        }
    }

    public static enum ScreenSize {
        SMALL,
        MEDIUM,
        BIG
    }

    public static enum ScreenClass {
        SMALL_480,
        HIGH
    }

    public static ScreenSize getCachedScreenSize() {
        if (screenSize == null) {
            screenSize = UiUtils.computeScreenSize();
        }
        return screenSize;
    }

    /**
     * Reads the integer resource R.integer.sw, whose value Android picks through resource
     * qualifiers for the current device, and buckets it: 800 or more is BIG, 720 to 799 is MEDIUM,
     * anything lower is SMALL.
     */
    public static ScreenSize computeScreenSize() {
        App2 app = App2.getInstance();
        int sw = app.getResources().getInteger(R.integer.sw);
        BaseApplication.ignoreAlarmLog("sw " + sw);
        if (sw >= 800) {
            return ScreenSize.BIG;
        } else if (sw >= 720) {
            return ScreenSize.MEDIUM;
        } else {
            return ScreenSize.SMALL;
        }
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The scale is densityDpi divided by the 160 dpi baseline, and the product is truncated toward
     * zero. At 480 dpi the scale is 3, so 10.5 dp becomes 31 px.
     */
    public static int dpToPx(Context c, float dp) {

        final float scale = c.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) ((dp) * scale);

    }

    /**
     * Converts the pixel size from getScreenSize one component at a time, so 1080x1920 px at 480
     * dpi becomes 360x640 dp.
     */
    public static Point getScreenSizeDp(Context c) {
        Point size = UiUtils.getScreenSize();
        size.x = pxToDp(c, size.x);
        size.y = pxToDp(c, size.y);
        return size;
    }

    /**
     * Inverse of dpToPx using the same densityDpi/160 scale, with the quotient truncated: 100 px
     * at 480 dpi gives 33 dp.
     */
    public static int pxToDp(Context c, int px) {
        final float scale = c.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) ((px) / scale);
    }

    /**
     * Reads a list stored as a count under key + "_size" and items under key + index, so key
     * "recent" uses recent0, recent1 and so on. The target is cleared first, and a missing count
     * gives an empty list. A missing item still takes its slot with the default value, which keeps
     * positions aligned.
     */
    public static void loadList(Context ctx, String key, ArrayList<String> target) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        target.clear();

        int size = prefs.getInt(key + "_size", 0);

        for (int i = 0; i < size; i++) {
            String uri = prefs.getString(key + i, "");
            target.add(uri);
        }
    }


    /**
     * Returns the screen position of one relative to two. With one at (100, 200) and two at (40,
     * 50) on screen, the result is (60, 150).
     */
    public static Point getPositionDiff(View one, View two) {
        Point p1 = UiUtils.getScreenLocation(one);
        Point p2 = UiUtils.getScreenLocation(two);
        p1.x -= p2.x;
        p1.y -= p2.y;
        return p1;
    }

    /**
     * Absolute screen coordinates, which include window and status bar offsets, so the view must
     * be attached and laid out for the values to mean anything.
     */
    public static Point getScreenLocation(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];
        return p;
    }

    /**
     * The app must declare the VIBRATE permission; the duration is in milliseconds.
     */
    public static void vibrate(Context ctx, long millis) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millis);
    }

    /**
     * A null dialog is ignored, and any exception from dismiss is logged and swallowed so callers
     * never see it.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            BaseApplication.ignoreAlarmLog("Dismiss dialog before ");
            dialog.dismiss();
            BaseApplication.ignoreAlarmLog("Dismiss dialog after");
        } catch (Exception e) {
            BaseApplication.logException(e);
        }
    }

    /**
     * Unlike the Dialog overload there is no null check here, so a null argument surfaces as an
     * exception inside the try and is logged rather than thrown.
     */
    public static void dismissDialog(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            BaseApplication.logException(e);
        }
    }

    /**
     * Focus is cleared before the keyboard is hidden. A null view skips both steps, since
     * hideKeyboard also returns early on null.
     */
    public static void clearFocusAndHideKeyboard(Context context, View view) {
        if (view != null) {
            view.clearFocus();
        }
        hideKeyboard(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Uses the view's window token, so the view must be attached to a window for the request
        // to reach it.
        getInputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static String getLanguageCode() {
        String lang = getLanguage();
        // Only Polish is kept; every other locale language maps to "en".
        return lang.equals("pl") ? "pl" : "en";
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean hasApi14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }


    /**
     * Both the blur radius and the offset are 1 dp converted to pixels; the negative dy places the
     * black shadow above the text.
     */
    public static void applyTextShadow(Context context, TextView view) {
        int blurPixels = UiUtils.dpToPx(context, 1);
        int offset = UiUtils.dpToPx(context, 1);
        view.setShadowLayer(blurPixels, 0, -offset, Color.parseColor("#000000"));
    }

    /**
     * Each constant carries a preference key name, and toString returns that key, so using a
     * constant in string concatenation yields the key rather than the enum name.
     */
    public enum WidgetType {
        HOME("PREFS_WIDGETS_HOME"),
        ALARM("PREFS_WIDGETS_ALARM"),
        ROOM_DEVICES("PREFS_WIDGETS_ROOM_DEVICES"),
        ROOM_CAMERAS("PREFS_WIDGETS_ROOM_CAMERAS");

        String prefKey;

        WidgetType(String s) {
            this.prefKey = s;
        }

        @Override
        public String toString() {
            return this.prefKey;
        }
    }

    /**
     * int overload of the float version, with the same densityDpi/160 scale and truncation: 3 dp
     * at 240 dpi (scale 1.5) gives 4 px.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) ((dp) * scale);
    }

    /**
     * Tests each axis separately against half the slop instead of the straight-line distance. With
     * slop 16 the threshold is 8, so a 9 px move in x alone counts as beyond, while a 7 px move on
     * both axes does not.
     */
    public static boolean isDistanceBeyond(float slop, float x1, float y1, float x2, float y2) {
        return Math.abs(x1 - x2) > slop / 2 || Math.abs(y1 - y2) > slop / 2;
    }

    /**
     * An interrupt ends the sleep early, and the exception is printed, not rethrown. Thread.sleep
     * clears the thread's interrupted status when it throws.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the values, in the SparseArray's ascending key order. A null input returns null
     * rather than an empty list.
     */
    public static <C> List<C> toList(SparseArray<C> sparseArray) {
        if (sparseArray == null) return null;
        List<C> arrayList = new ArrayList<C>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
            arrayList.add(sparseArray.valueAt(i));
        return arrayList;
    }

    /**
     * Converts "nazwaPokoju" to "Nazwa Pokoju"
     */
    public static String toReadableName(String camelCaseText) {
        // The string must be non-null and non-empty because charAt(0) is read. "roomName2" becomes
        // "RoomName2" and then "Room Name 2"; the split before the digit comes from the
        // letter-to-non-letter rule in splitCamelCase.
        String firstLetterUppercase = Character.toString(camelCaseText.charAt(0)).toUpperCase();
        String elementsSplitBySpaces = splitCamelCase(firstLetterUppercase + camelCaseText.substring(1));
        return elementsSplitBySpaces;
    }

    /**
     * Inserts a space at three kinds of zero-width position. The first is inside an uppercase run,
     * just before an uppercase letter that starts a lowercase word ("HTMLParser" becomes "HTML
     * Parser"). The second is before any uppercase letter that follows a non-uppercase character.
     * The third is between a letter and a following non-letter. No characters are removed; spaces
     * are only added.
     */
    static String splitCamelCase(String s) {
        return s.replaceAll(
                String.format("%s|%s|%s",
                        "(?<=[A-Z])(?=[A-Z][a-z])",
                        "(?<=[^A-Z])(?=[A-Z])",
                        "(?<=[A-Za-z])(?=[^A-Za-z])"
                ),
                " "
        );
    }

    public static void openUrl(Activity activity, String href) {
        // If no installed activity handles the VIEW intent for this URI, startActivity throws
        // ActivityNotFoundException to the caller.
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(href)));
    }

    /** The tablet always shows the main page's bottom menu. */
    public static boolean shouldHideMenu() {
        return false;
    }

    /**
     * False when the system's animator duration scale is 0, that is when the user turned
     * animations off in the developer or accessibility settings.
     */
    public static boolean isAnimationEnabled() {
        return Settings.Global.getFloat(BaseApplication.getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /**
     * Scaled pixels to pixels with the display's font scale, so text follows the user's font size.
     */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static boolean isPointInView(float x, float y, View item) {
        Rect bounds = new Rect();
        // getDrawingRect is in the view's own coordinate space, shifted by its scroll, so x and y
        // must be local to the view, not screen or parent coordinates. Fractions are truncated by
        // the int casts.
        item.getDrawingRect(bounds);
        return bounds.contains((int) x, (int) y);
    }

    /**
     * @param i height in dp
     */
    public static void setLayoutHeight(View roomFrameLayout, int i) {
        // The cast requires the view's layout params to be AbsListView.LayoutParams, meaning the
        // view must be a child of an AbsListView; otherwise a ClassCastException is thrown. The dp
        // value is converted using the App2 instance's density.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) roomFrameLayout.getLayoutParams();
        layoutParams.height = dpToPx(App2.getInstance(), i);
    }

    public static int getTouchSlop(App2 app) {
        final ViewConfiguration vc = ViewConfiguration.get(app);
        // Touch slop is the distance a touch may travel before it counts as a scroll, already
        // scaled for the device density.
        return vc.getScaledTouchSlop();
    }

    /**
     * Builds the drawing cache, copies it into a bitmap of its own and then disables the cache. When
     * withBackdropOverlay is set, black at alpha 153 of 255 (60%) is painted over the result to
     * darken it.
     */
    public static Bitmap captureBitmap(ViewGroup view, boolean withBackdropOverlay) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap b = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        view.setDrawingCacheEnabled(false); // clear drawing cache
        if (withBackdropOverlay) new Canvas(b).drawARGB(153, 0, 0, 0);
        return b;
    }

    /**
     * Keeps elements whose runtime class is clazz or a subtype, in their original order; that test
     * backs the unchecked cast. Elements must be non-null because getClass is called on each one.
     */
    public static <E, F> List<F> filterByClass(List<E> list, Class<F> clazz) {
        List<F> filteredList = new ArrayList<F>();
        for (E object : list)
            if (clazz.isAssignableFrom(object.getClass()))
                filteredList.add((F) object);
        return filteredList;
    }

    /**
     * @param ids Some devices may already not exist
     */
    public static List<Device> getDevicesByIds(List<Integer> ids) {
        // Ids missing from HomeCenterState's plugin map are skipped, so the result can be shorter
        // than ids but keeps their order. Ids must be non-null because get unboxes them.
        List<Device> devices = new ArrayList<Device>();
        SparseArray<Device> deviceSparseArray = HomeCenterState.getInstance().getPluginsById();
        for (Integer deviceId : ids)
            if (deviceSparseArray.get(deviceId) != null)
                devices.add(deviceSparseArray.get(deviceId));
        return devices;
    }

    /**
     * The TreeMap orders its keys, so Room must have a natural ordering. Devices whose room id has
     * no entry in HomeCenterState's group map are left out. The first pass creates one empty list
     * per distinct room and the second appends each device to its room's list, so every list
     * exists before any append. Each list is then passed to DeviceQuery.sortByOrder.
     */
    public static Map<Room, List<Device>> groupDevicesByRoom(List<Device> devices) {
        SortedMap<Room, List<Device>> roomWithItsDevices = new TreeMap<Room, List<Device>>();
        SparseArray<Room> roomsSparseArray = HomeCenterState.getInstance().getGroupsById();
        List<Room> roomsContainingNeededDevices = new ArrayList<Room>();

        /* get rooms for needed devices and put them into map */
        for (Device device : devices) {
            Room roomWithDeviceFound = roomsSparseArray.get(device.getRoomId());
            if (roomWithDeviceFound == null) continue;
            if (roomWithItsDevices.containsKey(roomWithDeviceFound)) continue;
            roomWithItsDevices.put(roomWithDeviceFound, new ArrayList<Device>());
        }

        /* save devices into the list */
        for (Device device : devices) {
            Room roomWithDeviceFound = roomsSparseArray.get(device.getRoomId());
            if (roomWithDeviceFound == null) continue;
            roomWithItsDevices.get(roomWithDeviceFound).add(device);
        }

        /* sort devices in a room */
        for (Map.Entry<Room, List<Device>> entry : roomWithItsDevices.entrySet())
            DeviceQuery.sortByOrder(entry.getValue());

        return roomWithItsDevices;
    }

    public static class ReverseIterable<T> implements Iterable<T> {

        /**
         * Created once in the constructor and shared by every iterator this object returns, so an
         * instance can be traversed only once; a second iterator() call continues where the first
         * stopped.
         */
        private final ListIterator<T> listIterator;

        public ReverseIterable(final List<T> l) {
            listIterator = l.listIterator(l.size());
        }

        @Override
        public Iterator<T> iterator() {
            // hasNext and next walk the shared list iterator backwards, and remove deletes the
            // element last returned from the backing list.
            return new Iterator<T>() {

                @Override
                public boolean hasNext() {
                    return listIterator.hasPrevious();
                }

                @Override
                public T next() {
                    return listIterator.previous();
                }

                @Override
                public void remove() {
                    listIterator.remove();
                }
            };
        }
    }

    /**
     * Picks the first declared constructor with no parameters and makes it accessible, so a
     * private one also works. If no constructor has zero parameters, the loop ends on the last one
     * and calling it with no arguments fails. That failure, an empty constructor array and a
     * constructor that throws are all handled the same way: the exception is printed and null is
     * returned.
     */
    public static Object createInstance(Class<?> cls) {
        Constructor<?> constructor = null;
        Constructor<?>[] cons = cls.getDeclaredConstructors();
        for (int i = 0; i < cons.length; i++) {
            constructor = cons[i];
            Type[] type = constructor.getGenericParameterTypes();
            if (type.length == 0) {
                break;
            }
        }
        try {
            Object obj = null;
            constructor.setAccessible(true);
            obj = constructor.newInstance();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rejects null, text that starts with a space or tab, and text made only of whitespace. The
     * empty string counts as whitespace-only, since the pattern matches zero characters. Anything
     * else, such as "ab ", is valid.
     */
    public static boolean isValidText(CharSequence key) {
        if (key == null) return false;
        if (key.toString().startsWith(" ") || key.toString().startsWith("\t")) return false;
        Pattern p = Pattern.compile("^[\\s]*$");
        Matcher m = p.matcher(key);
        return !m.matches();
    }

    /**
     * A toast without a view is left as it is. Otherwise assumes the view contains the platform's standard message TextView. A custom
     * view without android.R.id.message yields null here and a NullPointerException on the next
     * line.
     */
    public static void centerToastMessage(Toast toast) {
        View toastView = toast.getView();
        if (toastView == null) return; // a text toast has no view of its own from target SDK 30; the system lays it out
        TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
        toastMessage.setGravity(Gravity.CENTER);
    }

    /**
     * Returns a new array holding c1 followed by c2, so {'a','b'} and {'c'} give {'a','b','c'}.
     * Neither input is modified.
     */
    public static char[] concat(char[] c1, char[] c2) {

        char[] c3 = new char[c1.length + c2.length];
        int i = 0;
        for (int j = 0; j < c1.length; j++, i++) {
            c3[i] = c1[j];
        }
        for (int j = 0; j < c2.length; j++, i++) {
            c3[i] = c2[j];
        }
        return c3;
    }

    private static Typeface appTypeface;

    /**
     * Loads the app's text typeface once, so the views that apply it share one instance.
     */
    public static void applyFonts(BaseApplication app) {
        if (appTypeface == null) appTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /**
     * Sets the app's text typeface on a view built in code (layouts get it from their style).
     */
    public static void applyFont(App2 activity, TextView view) {
        applyFonts(BaseApplication.getInstance());
        view.setTypeface(appTypeface);
    }
}
