/*
 * Runs an RGB or RGBW colour picker screen for one device. The screen pairs a touchable colour
 * drop bitmap with red, green, blue, white and brightness seek bars, and each face has "Alt" twin
 * views. The subclass's setupLayout must bind every view, both drawables and dropBitmap before
 * initialize runs. A touch is mapped to a bitmap pixel, scaled by the brightness and written into
 * the channel sliders. A slider drag re-derives the brightness from the largest channel and
 * retints the drawables. On release the colour or brightness is sent to the device. Device updates
 * flow back through onDevicesUpdated, but only after the first layout pass has computed the
 * touch-to-bitmap scale.
 */
package com.ralmefen.backend.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.helpers.ColorSceneParser;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.RgbwAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsLabel;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.RgbwColor;
import com.ralmefen.backend.model.RgbwDevice;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

/**
 * Subclasses supply the layout; this class owns all picker state and listens for device updates
 * from the backend.
 */
public abstract class RgbwPicker implements DeviceUpdateListener {

    protected BaseApplication app;
    protected Resources resources;

    /**
     * Replaced in initialize by the instance held in the shared plugin map, so later reads see
     * that shared copy rather than the constructor argument.
     */
    protected RgbwDevice device;

    protected ViewGroup rootView;

    /**
     * Both drop drawables are retinted together with the current channel values and the brightness
     * factor; setupLayout must assign them.
     */
    protected Drawable mainDrawable;
    protected Drawable sliderDrawable;
    protected Vibrator vibrator;

    /**
     * Each channel's share of the brightness, captured when a brightness drag starts;
     * applyBrightness multiplies it by the new brightness.
     */
    protected float redRatio = 0;
    protected float greenRatio = 0;
    protected float blueRatio = 0;
    protected float whiteRatio = 0;
    /**
     * Brightness at the start of a brightness drag, used as the divisor for the four ratios.
     */
    protected int oldBrightness = 0;

    /**
     * Pixels of this bitmap supply picked colours; its width also sets radius and, through scale,
     * the mapping from touch points.
     */
    protected Bitmap dropBitmap;

    /**
     * Stays null until the first layout pass; refreshFromDevice does nothing while it is null, and
     * setupScale uses it as a run-once guard.
     */
    protected Integer dropWidthWithoutMargins = null;
    protected Integer lastSentValue = null;
    /**
     * Inset in view pixels trimmed from each side of the visible drop before mapping touches; set
     * in the same layout pass as dropWidthWithoutMargins.
     */
    protected Integer dropMargin = null;
    /**
     * Bitmap pixels per visible view pixel; handleTouch multiplies touch coordinates by it.
     */
    protected Float scale = null;
    /**
     * Half the bitmap width in bitmap pixels; handleTouch treats the drop as a circle of this
     * radius centred at (radius, radius).
     */
    protected int radius;
    /**
     * Six dp, subtracted from both marker coordinates in moveMarker.
     */
    int touchOffset;

    protected Integer deviceId;

    protected int bitmapWidth;
    protected int bitmapHeight;

    /**
     * While false, updatePercentLabels writes nothing, so the label views are only needed when it
     * is set.
     */
    protected boolean showPercentages = false;

    protected ViewGroup mainDropContainer;
    protected ViewGroup sliderDropContainer;
    /**
     * Parent shared by both drop containers; the face swap detaches one container from it and
     * attaches the other.
     */
    protected ViewGroup dropParent;

    protected ViewGroup touchArea;
    protected ViewGroup labelContainer;
    protected ViewGroup labelContainerAlt;

    protected ViewGroup whiteSliderContainer;

    /**
     * Slider progress is the only store of channel values; all maths here treats progress as 0-255
     * (percent and tint both divide by 255).
     */
    protected SeekBar redSlider;
    protected SeekBar greenSlider;
    protected SeekBar blueSlider;
    protected SeekBar whiteSlider;
    protected SeekBar brightnessSlider;
    /**
     * Mirror of brightnessSlider on the slider face; the two are kept equal by
     * setBrightnessProgress and by each other's stop callbacks.
     */
    protected SeekBar brightnessSliderAlt;

    protected ImageView sliderDropImage;
    protected ImageView rgbDropVisibleImage;
    protected ImageView pickerMarker;
    protected ImageView mainDropImage;

    /**
     * May be left null by the layout, so every use is null-checked; the same holds for the title
     * texts.
     */
    protected ImageView programIcon;
    protected ImageView programIconAlt;

    protected ImageView mainFlipButton;
    protected ImageView sliderFlipButton;

    protected ImageView whiteImage;
    protected ImageView whiteImageAlt;


    protected TextView programNameView;
    protected TextView programNameViewAlt;
    protected TextView titleText;
    protected TextView titleTextAlt;
    /**
     * Shows either the hex colour or the active preset's name, depending on updateProgramInfo.
     */
    protected TextView hexColorView;
    protected TextView hexColorViewAlt;

    protected TextView brightnessLabel;
    protected TextView brightnessLabelAlt;
    protected TextView redLabel;
    protected TextView greenLabel;
    protected TextView blueLabel;
    protected TextView whiteLabel;


    /**
     * Called from the constructor before initialize, which dereferences the views right away, so
     * all used views must be assigned here; subclass field initialisers have not run yet at this
     * point.
     */
    public abstract void setupLayout();

    /**
     * The order is fixed: setupLayout binds views, then initialize wires listeners and loads state
     * into them.
     */
    public RgbwPicker(RgbwDevice device, ViewGroup rootView) {
        this.rootView = rootView;
        this.device = device;
        app = BaseApplication.getInstance();
        resources = app.getResources();
        setupLayout();
        initialize();
    }

    /**
     * Channel getters and setters read and write slider progress directly, so setting a slider is
     * how a colour is stored.
     */
    private int getRed() {
        return redSlider.getProgress();
    }

    private void setRed(int val) {
        redSlider.setProgress(val);
    }

    private int getGreen() {
        return greenSlider.getProgress();
    }

    private void setGreen(int val) {
        greenSlider.setProgress(val);
    }

    private int getBlue() {
        return blueSlider.getProgress();
    }

    private void setBlue(int val) {
        blueSlider.setProgress(val);
    }

    private int getWhite() {
        return whiteSlider.getProgress();
    }

    /**
     * On RGB-only devices any value is replaced by 0, keeping white out of the sent colour.
     */
    private void setWhite(int val) {
        if(device.isRgbw()) {
            whiteSlider.setProgress(val);
        }
        else {
            whiteSlider.setProgress(0);
        }
    }

    private int getBrightness() {
        return brightnessSlider.getProgress();
    }

    /**
     * Setup order matters: setupFlipButtons needs mainDropContainer attached to read its parent,
     * and setupScale registers the layout listener. On a first run the final refreshFromDevice is
     * skipped because dropWidthWithoutMargins is still null; the layout listener then performs it.
     */
    public void initialize() {
        //analytics
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, AnalyticsAction.RGBW_VIEW_ENTERED,"");

        deviceId = device.getId();
        // The id must resolve to an RgbwDevice in the plugin map; otherwise the cast fails or
        // device becomes null for everything after.
        this.device = (RgbwDevice) HomeCenterState.getInstance().getPluginsById().get(deviceId);
        this.vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        touchOffset = UiUtils.dpToPx(app, 6);
        setupDropViews();
        setupSliders();
        setupFlipButtons();
        setupScale();

        refreshFromDevice();
    }

    private void setupDropViews() {
        ColorSceneParser.setViewAlpha(whiteImage, 0);
        ColorSceneParser.setViewAlpha(whiteImageAlt, 0);

        // Both drops start with all channels at zero and a brightness factor of 1 until device
        // data arrives.
        ColorSceneParser.applyColorFilter(mainDrawable, 0, 0, 0, 1);
        ColorSceneParser.applyColorFilter(sliderDrawable, 0, 0, 0, 1);

        mainDropImage.setImageDrawable(mainDrawable);
        sliderDropImage.setImageDrawable(sliderDrawable);

        if (titleText != null) {
            titleText.setText(device.getName());
        }

        if (titleTextAlt != null) {
            titleTextAlt.setText(device.getName());
        }

        // Returning true for every action keeps this view receiving MOVE and UP after DOWN;
        // actions other than these three, such as a cancel, send nothing.
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onTouchDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onTouchMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchUp(event);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void setupSliders() {
        UiUtils.applyFonts(app);
        // Brightness drag protocol: start captures the channel ratios, each change rescales the
        // channel sliders, and stop mirrors the value and sends only the brightness, not the
        // colour.
        brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //analytics
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_ADVANCED_VIEW, AnalyticsLabel.BY_BRIGHTNESS_SLIDER_IN_PICKER_VIEW.name());

                // A programmatic setProgress reports fromUser false, so the Alt listener only
                // refreshes labels and does not rescale again.
                brightnessSliderAlt.setProgress(seekBar.getProgress());
                sendBrightness();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                captureRatios();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePercentLabels();
                if (fromUser) {
                    // The channel sliders are set from code here, so their listeners see fromUser
                    // false and skip syncSliders, which would otherwise reset brightness to the
                    // largest channel during the drag.
                    applyBrightness(progress);
                    updateDrawables();
                }
            }
        });
        brightnessSliderAlt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //analytics
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_ADVANCED_VIEW, AnalyticsLabel.BY_BRIGHTNESS_SLIDER_IN_SLIDER_VIEW.name());

                brightnessSlider.setProgress(seekBar.getProgress());
                sendBrightness();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                captureRatios();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePercentLabels();
                if (fromUser) {
                    applyBrightness(progress);
                    updateDrawables();
                }
            }
        });

        redSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //analytics
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_ADVANCED_VIEW, AnalyticsLabel.BY_RED_SLIDER.name());

                // Sends all four channels, then places the marker from device.getColor() rather
                // than from the slider values.
                notifyColorChanged();
                placeMarkerForColor(device.getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePercentLabels();
                if (fromUser) {
                    // Brightness follows the largest channel, so raising one channel above the
                    // rest also moves both brightness sliders.
                    syncSliders();
                    updateDrawables();
                }
            }
        });
        greenSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //analytics
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_ADVANCED_VIEW, AnalyticsLabel.BY_GREEN_SLIDER.name());

                notifyColorChanged();
                placeMarkerForColor(device.getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePercentLabels();
                if (fromUser) {
                    syncSliders();
                    updateDrawables();
                }
            }
        });
        blueSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //analytics
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_ADVANCED_VIEW, AnalyticsLabel.BY_BLUE_SLIDER.name());

                notifyColorChanged();
                placeMarkerForColor(device.getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePercentLabels();
                if (fromUser) {
                    syncSliders();
                    updateDrawables();
                }
            }
        });

        // Only RGBW devices get a white listener. Its stop leaves the marker alone, since the
        // marker encodes only RGB. RGB-only devices have the white row hidden.
        if(device.isRgbw()) {
            whiteSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //analytics
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_ADVANCED_VIEW, AnalyticsLabel.BY_WHITE_SLIDER.name());

                    notifyColorChanged();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updatePercentLabels();
                    if(fromUser) {
                        syncSliders();
                        updateDrawables();
                    }
                }
            });
        }
        else {
            whiteSliderContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Runs once: after the first layout, the visible width minus margins gives scale. Example: a
     * 400 px wide image gives dropMargin (int)46.32 = 46 and a visible width of 308; with a 616 px
     * bitmap, scale = 616 / 308 = 2.0.
     */
    private void setupScale() {
        if (dropWidthWithoutMargins == null) {
            bitmapWidth = dropBitmap.getWidth();
            bitmapHeight = dropBitmap.getHeight();
            radius = bitmapWidth / 2;

            BaseApplication.ignoreHcLog("RGB mainDropOriginalBitmap.getWidth(): " + bitmapWidth);
            BaseApplication.ignoreHcLog("RGB mainDropOriginalBitmap.getHeight() " + bitmapHeight);
            BaseApplication.ignoreHcLog("RGB mainDropOriginalBitmap > radius: " + radius);

            rgbDropVisibleImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    BaseApplication.ignoreHcLog("RGB rgbDropVisibleImage WIDTH: " + rgbDropVisibleImage.getWidth());
                    BaseApplication.ignoreHcLog("RGB rgbDropVisibleImage HEIGHT: " + rgbDropVisibleImage.getHeight());

                    // A fixed fraction of the visible width is trimmed from each side.
                    dropMargin = (int) (0.1158f * rgbDropVisibleImage.getWidth());

                    dropWidthWithoutMargins = rgbDropVisibleImage.getWidth() - dropMargin * 2;

                    BaseApplication.ignoreHcLog("RGB DROP CONTAINER WIDTH - margins: " + dropWidthWithoutMargins);
                    BaseApplication.ignoreHcLog("RGB DROP CONTAINER MARGIN: " + dropMargin);

                    float originalDropWidth = bitmapWidth;
                    float visibleDropWidth = dropWidthWithoutMargins;
                    scale = originalDropWidth / visibleDropWidth;

                    BaseApplication.ignoreHcLog("RGB scale: " + scale);

                    // The refresh skipped in initialize can run now that scale and margins exist.
                    refreshFromDevice();

                    // Removing the listener keeps later layouts from recomputing scale and
                    // re-running the refresh.
                    rgbDropVisibleImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Hiding detaches the container from dropParent. Show methods re-attach with addView, which
     * throws if the view already has a parent, so each show must follow the matching hide.
     */
    private void hideMainDrop() {
        dropParent.removeView(mainDropContainer);
        mainDropContainer.setVisibility(View.GONE);
    }

    private void showMainDrop() {
        dropParent.addView(mainDropContainer);
        mainDropContainer.setVisibility(View.VISIBLE);
    }

    private void hideSliderDrop() {
        dropParent.removeView(sliderDropContainer);
        sliderDropContainer.setVisibility(View.GONE);
    }

    private void showSliderDrop() {
        dropParent.addView(sliderDropContainer);
        sliderDropContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Guards the tablet flip: clicks during the two 150 ms phases are ignored, and only the final
     * end listener clears it.
     */
    boolean animating = false;

    /**
     * The screen starts on the main face, with the slider drop detached at once; the slider
     * container is re-added to the same parent as the main one.
     */
    private void setupFlipButtons() {
        dropParent = (ViewGroup) mainDropContainer.getParent();

        hideSliderDrop();
        // Tablet flip runs in two phases. The outgoing face turns to 60 degrees while fading and
        // shrinking to 0.75. It is then swapped out, and the incoming face starts at -60 degrees
        // and animates back to 0 degrees, full scale and full alpha. This also undoes any shrink
        // left from its own earlier exit.
        if (UiUtils.isLargeScreen()) {
            mainFlipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (animating) {
                        return;
                    } else {
                        animating = true;
                    }

                    ViewPropertyAnimator.animate(mainDropContainer)
                            .setDuration(150)
                            .rotationY(60)
                            .alpha(0f)
                            .scaleX(0.75f)
                            .scaleY(0.75f)
                            .setListener(new AnimationEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hideMainDrop();
                                    ViewHelper.setRotationY(sliderDropContainer, -60f);
                                    showSliderDrop();

                                    ViewPropertyAnimator.animate(sliderDropContainer)
                                            .setDuration(150)
                                            .rotationY(0)
                                            .scaleX(1.0f)
                                            .scaleY(1.0f)
                                            .alpha(1.0f)
                                            .setListener(new AnimationEndListener() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    animating = false;
                                                }
                                            });
                                }
                            });
                }
            });

            sliderFlipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (animating) {
                        return;
                    } else {
                        animating = true;
                    }

                    ViewPropertyAnimator.animate(sliderDropContainer)
                            .setDuration(150)
                            .rotationY(60)
                            .alpha(0f)
                            .scaleX(0.75f)
                            .scaleY(0.75f)
                            .setListener(new AnimationEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hideSliderDrop();
                                    ViewHelper.setRotationY(mainDropContainer, -60f);
                                    showMainDrop();
                                    // The main drop is retinted on return so it shows changes made
                                    // on the slider face.
                                    updateDrawables();

                                    ViewPropertyAnimator.animate(mainDropContainer)
                                            .setDuration(150)
                                            .rotationY(0)
                                            .scaleX(1.0f)
                                            .scaleY(1.0f)
                                            .alpha(1.0f)
                                            .setListener(new AnimationEndListener() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    animating = false;
                                                }
                                            });
                                }
                            });
                }
            });
        } else {
            // Phones swap faces instantly, with no animation and no guard.
            mainFlipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMainDrop();
                    showSliderDrop();
                }
            });

            sliderFlipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSliderDrop();
                    showMainDrop();
                }
            });
        }
    }

    int spareCounter = 0;
    int spareIndex = 0;
    long spareTimestamp = 0;
    boolean spareFlagA = false;
    boolean spareFlagB = false;

    @Override
    public void onDevicesUpdated(List<Integer> devices) {
        // Only updates that list this device's id trigger a refresh.
        if (devices.contains(deviceId)) {
            refreshFromDevice();
        }
    }

    /**
     * Pushes the device's current colour into the marker, sliders, drawables and labels; it does
     * nothing until the layout pass has set the scale.
     */
    private void refreshFromDevice() {
        if (dropWidthWithoutMargins != null) {
            BaseApplication.ignoreHcLog("-=+++_+_+_+_+ update +_+ _+ _+_ +_+ _ ");
            BaseApplication.ignoreHcLog("name: " + device.getName() + "value: " + device.getValue() + " program: " + device.getCurrentProgramId() + " RGB:" + device.getColor().red + " " + device.getColor().green + " " + device.getColor().blue);
            BaseApplication.ignoreHcLog("-=+++_+_+_+_+ update +_+ _+ _+_ +_+ _ ");

            BaseApplication.ignoreHcLog("___________rgb: " + getRed() + " " + getGreen() + " " + getBlue());
            // The check runs before the sliders are overwritten so it compares against the old
            // values. The marker keeps its place for brightness or white-only updates, but is
            // always repositioned while the main drop is not visible.
            if (getRed() != device.getColor().red || getGreen() != device.getColor().green || getBlue() != device.getColor().blue || mainDropContainer.getVisibility() != View.VISIBLE) {
                placeMarkerForColor(device.getColor());
            }

            setRed(device.getColor().red);
            setGreen(device.getColor().green);
            setBlue(device.getColor().blue);
            if(device.isRgbw()) {
                setWhite(device.getColor().white);
            }else{
                setWhite(0);
            }
            // The channel setters run from code, so brightness has to be re-derived here as the
            // largest channel.
            syncSliders();
            updateDrawables();
            updateProgramInfo();
        }
    }

    /**
     * A program id above zero means a preset is active: the preset name goes in the hex view and
     * its formatted count in the program view. Otherwise the hex text is shown; the id must
     * resolve to a preset.
     */
    private void updateProgramInfo() {
        if (device.getCurrentProgramId() > 0) {

            if (programIcon != null) {
                programIcon.setVisibility(View.VISIBLE);
            }
            if (programIconAlt != null) {
                programIconAlt.setVisibility(View.VISIBLE);
            }

            ColorPreset preset = ColorSceneParser.findPresetById(device.getCurrentProgramId());
            this.hexColorView.setText(preset.name);
            this.hexColorViewAlt.setText(preset.name);
            String countStr = ChangeNotifier.formatCount(preset.count);
            this.programNameView.setText(countStr);
            this.programNameViewAlt.setText(countStr);

        } else {
            updateHexText();
        }
    }

    private void updateHexText() {
        // While a preset is active, slider and touch changes leave the preset text in place.
        if (device.getCurrentProgramId() > 0) {
            return;
        }
        if (programIcon != null) {
            programIcon.setVisibility(View.INVISIBLE);
        }
        if (programIconAlt != null) {
            programIconAlt.setVisibility(View.INVISIBLE);
        }
        // Example: sliders 255, 128, 0 give "#ff8000"; white is not part of the text.
        String hex = String.format("#%02x%02x%02x", getRed(), getGreen(), getBlue());
        this.hexColorView.setText(hex);
        this.hexColorViewAlt.setText(hex);
        this.programNameView.setText(AppResources.StringRes.current_color);
        this.programNameViewAlt.setText(AppResources.StringRes.current_color);
    }


    /**
     * Brightness is defined as the largest of the four channels. Example: 200, 50, 0, 120 gives
     * 200, and all zeros give 0.
     */
    private void syncSliders() {

        int rgbwBrightness = 0;

        if (getRed() > rgbwBrightness) {
            rgbwBrightness = getRed();
        }
        if (getGreen() > rgbwBrightness) {
            rgbwBrightness = getGreen();
        }
        if (getBlue() > rgbwBrightness) {
            rgbwBrightness = getBlue();
        }
        if (getWhite() > rgbwBrightness) {
            rgbwBrightness = getWhite();
        }


        setBrightnessProgress(rgbwBrightness);
    }

    private void setBrightnessProgress(int rgbwBrightness) {
        brightnessSlider.setProgress(rgbwBrightness);
        brightnessSliderAlt.setProgress(rgbwBrightness);
    }

    private void updatePercentLabels() {
        if (showPercentages) {
            // Integer maths truncates: progress 128 gives 12800 / 255 = 50%, and 255 gives 100%.
            brightnessLabel.setText((brightnessSlider.getProgress() * 100 / 255) + "%");
            brightnessLabelAlt.setText((brightnessSliderAlt.getProgress() * 100 / 255) + "%");
            redLabel.setText((redSlider.getProgress() * 100 / 255) + "%");
            greenLabel.setText((greenSlider.getProgress() * 100 / 255) + "%");
            blueLabel.setText((blueSlider.getProgress() * 100 / 255) + "%");

            whiteLabel.setText((whiteSlider.getProgress() * 100 / 255) + "%");
        }

    }

    /**
     * Example: ratios 1.0, 0.5, 0.0 with progress 100 give channels 100, 50, 0; the int cast
     * truncates, and white is changed only on RGBW devices.
     */
    private void applyBrightness(int progress) {

        BaseApplication.ignoreHcLog("updateSeeksAfterBrightness");
        BaseApplication.ignoreHcLog("brightness: " + progress);
        BaseApplication.ignoreHcLog("new progress: " + (int) (redRatio * progress));

        redSlider.setProgress((int) (redRatio * progress));
        greenSlider.setProgress((int) (greenRatio * progress));
        blueSlider.setProgress((int) (blueRatio * progress));
        if(device.isRgbw()) {
            whiteSlider.setProgress((int) (whiteRatio * progress));
        }

    }


    /**
     * Captures each channel as a fraction of the current brightness so a drag keeps the hue.
     * Example: channels 200, 100, 0 with brightness 200 give ratios 1.0, 0.5, 0.0.
     */
    private void captureRatios() {

        int r = getRed();
        int g = getGreen();
        int b = getBlue();
        int w = getWhite();

        oldBrightness = brightnessSlider.getProgress();
        // When the colour is all zero and the device remembers colours, the ratios come from the
        // last colour set, so raising brightness from off restores that colour.
        if (device.isRgbw() && device.getRememberColor() && r == 0 && g == 0 && b == 0 && w == 0) {
            r = device.getLastColorSet().red;
            g = device.getLastColorSet().green;
            b = device.getLastColorSet().blue;
            w = device.getLastColorSet().white;
            oldBrightness = ColorSceneParser.clampMax(r, g, b, w);
        }
        if (!device.isRgbw() && device.getRememberColor() && r == 0 && g == 0 && b == 0) {
            r = device.getLastColorSet().red;
            g = device.getLastColorSet().green;
            b = device.getLastColorSet().blue;
            oldBrightness = ColorSceneParser.clampMax(r, g, b, 0);
        }


        redRatio = (float) r / (float) oldBrightness;
        // With zero brightness and zero channel, 0/0 is NaN and becomes 1, so dragging up from
        // black with no remembered colour raises all channels equally.
        redRatio = Float.isNaN(redRatio) ? 1 : redRatio;

        BaseApplication.ignoreHcLog("r ratio: " + redRatio);
        BaseApplication.ignoreHcLog("old brightness: " + oldBrightness);

        greenRatio = (float) g / (float) oldBrightness;
        greenRatio = Float.isNaN(greenRatio) ? 1 : greenRatio;
        blueRatio = (float) b / (float) oldBrightness;
        blueRatio = Float.isNaN(blueRatio) ? 1 : blueRatio;

        // On RGB-only devices whiteRatio keeps its previous value; applyBrightness never uses it
        // for them.
        if(device.isRgbw()) {
            whiteRatio = (float) w / (float) oldBrightness;
            whiteRatio = Float.isNaN(whiteRatio) ? 1 : whiteRatio;
        }

    }

    private void updateDrawables() {
        // Tint factor is brightness / 255, so 255 draws at full strength and 0 at none.
        ColorSceneParser.applyColorFilter(mainDrawable, getRed(), getGreen(), getBlue(), brightnessSlider.getProgress() / 255.0f);
        ColorSceneParser.applyColorFilter(sliderDrawable, getRed(), getGreen(), getBlue(), brightnessSlider.getProgress() / 255.0f);
        ColorSceneParser.setViewAlpha(whiteImage, getWhite());
        ColorSceneParser.setViewAlpha(whiteImageAlt, getWhite());
        updateHexText();
    }

    /**
     * Like updateDrawables, but with explicit RGB values before they are written to the sliders;
     * the white images are left as they are.
     */
    private void applyColor(int red, int green, int blue) {
        ColorSceneParser.applyColorFilter(mainDrawable, red, green, blue, brightnessSlider.getProgress() / 255.0f);
        ColorSceneParser.applyColorFilter(sliderDrawable, red, green, blue, brightnessSlider.getProgress() / 255.0f);
        updateHexText();
    }

    // Sends the brightness slider value scaled to the device range 0-99
    private void sendBrightness() {
        // Example: 255 gives 99, and 128 gives 12672 / 255 = 49.
        int value = brightnessSlider.getProgress() * 99 / 255;
        device.setValue(value);
    }

    @SuppressLint("NewApi")
    private void moveMarker(int x, int y) {

        Log.v("TOUCH", "MOVE: " + x + " " + y);

        // API 11 and above moves the marker by translation; older versions use margins, so
        // pickerMarker must then sit in a RelativeLayout.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            pickerMarker.setX(x - touchOffset);
            pickerMarker.setY(y - touchOffset);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pickerMarker.getLayoutParams();
            params.leftMargin = x - touchOffset;
            params.topMargin = y - touchOffset;
            pickerMarker.setLayoutParams(params);
        }
    }

    /**
     * Only logs; picking starts on the first MOVE, and a tap without movement is handled entirely
     * by UP.
     */
    private void onTouchDown(MotionEvent event) {
        BaseApplication.ignoreHcLog("EVENT DOWN");
    }

    private void onTouchUp(MotionEvent event) {
        //analytics
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_ADVANCED_VIEW, AnalyticsLabel.BY_PICKER.name());

        BaseApplication.ignoreHcLog("EVENT UP");
        handleTouch(event, true);
    }

    private void notifyColorChanged() {
        // Sends the four slider values; white is whatever the slider holds, which setWhite keeps
        // at 0 on RGB-only devices.
        device.sendColor(getRed(), getGreen(), getBlue(), getWhite());
    }

    private void onTouchMove(MotionEvent event) {
        BaseApplication.ignoreHcLog("EVENT MOVE");
        handleTouch(event, false);
    }

    /**
     * Needs dropMargin and scale from the layout pass, since unboxing them happens before the try
     * block. Moves update only the UI; a release also sends the colour.
     */
    private void handleTouch(MotionEvent event, Boolean touchUp) {

        BaseApplication.ignoreHcLog("main drop bitmap dimens: " + dropBitmap.getWidth() + " " + dropBitmap.getHeight());

        // Map the touch position onto the original bitmap coordinates
        int x = (int) ((event.getX() - dropMargin) * scale);
        // Example: a touch at (100, 100) with margin 46 and scale 2.0 maps to bitmap point (108,
        // 108).
        int y = (int) ((event.getY() - dropMargin) * scale);


        BaseApplication.ignoreHcLog("Touch coordinates : " + String.valueOf(event.getX()) + "x" + String.valueOf(event.getY()));
        BaseApplication.ignoreHcLog("calculated coordinates: " + String.valueOf(x) + "x" + String.valueOf(y));

        // Squared distance from the drop centre is compared with radius squared minus 5. Example:
        // radius 308 and point (108, 108) give 200² + 200² = 80000, which is below 94859, so the
        // point is inside.
        int xa = Math.abs(radius - x);
        int ya = Math.abs(radius - y);

        if ((xa * xa + ya * ya) > (radius * radius) - 5) {
            BaseApplication.ignoreHcLog("NOT IN CIRCLE !!!");
            // A drag that ends outside the drop still commits the last colour picked inside it.
            if (touchUp) {
                notifyColorChanged();
            }
            return;
        } else if (x > bitmapWidth) {
            BaseApplication.ignoreHcLog("X > REAL");
            return;
        } else if (y > bitmapHeight) {
            BaseApplication.ignoreHcLog("Y > REAL");
            return;
        }

        // The marker follows the raw touch point, not the mapped bitmap point.
        moveMarker((int)event.getX(), (int)event.getY());

        final int MIN_BRIGHTNESS = 50;
        try {
            // A zero brightness is lifted to 255 first, otherwise every picked colour would scale
            // to black.
            if (getBrightness() == 0) {
                setBrightnessProgress(255);
            }
            int brightness = getBrightness();

            // Any exception from reading the pixel or anything after it is printed and the touch
            // is dropped.
            int c = dropBitmap.getPixel(x, y);
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);

            int max = ColorSceneParser.clampMax(r, g, b, 0);

            // Pixels whose brightest channel is below 50 are ignored; on release the existing colour
            // is sent.
            if (max < MIN_BRIGHTNESS) {
                if (touchUp) {
                    notifyColorChanged();
                }
                return;
            } else if (max != 255) {
                BaseApplication.ignoreHcLog("MAX != 255 !!! --------------------------------");
                // Channels pass through scaleToByte with the pixel's brightest channel before
                // brightness is applied.
                r = ColorSceneParser.scaleToByte(r, max);
                g = ColorSceneParser.scaleToByte(g, max);
                b = ColorSceneParser.scaleToByte(b, max);
            }

            BaseApplication.ignoreHcLog("RGB RGB RGB: " + r + " " + g + " " + b);
            // Example: 255, 128, 0 at brightness 200 give 200, 100 (25600 / 255 truncated), and 0.
            r = (r * brightness) / 255;
            g = (g * brightness) / 255;
            b = (b * brightness) / 255;
            BaseApplication.ignoreHcLog("RGB SCALED !!! : " + r + " " + g + " " + b);

            float[] hsv = new float[3];
            Color.RGBToHSV(r, g, b, hsv);

            int h = (int) hsv[0];
            float s = hsv[1];
            float v = hsv[2];

            BaseApplication.ignoreHcLog("SENDING --------------------------------");
            BaseApplication.ignoreHcLog("SENDING --------------------------------");
            BaseApplication.ignoreHcLog("SENDING --------------------------------");
            BaseApplication.ignoreHcLog("WIDTH without margins " + dropWidthWithoutMargins);
            BaseApplication.ignoreHcLog("X " + event.getX());
            BaseApplication.ignoreHcLog("Y " + event.getY());
            BaseApplication.ignoreHcLog("H " + h);
            BaseApplication.ignoreHcLog("S " + s);
            BaseApplication.ignoreHcLog("V " + v);
            BaseApplication.ignoreHcLog("R " + r);
            BaseApplication.ignoreHcLog("G " + g);
            BaseApplication.ignoreHcLog("B " + b);


            // The drops are tinted first; the setters below run from code, so their listeners only
            // refresh labels, and syncSliders then re-derives brightness from the new channels.
            applyColor(r, g, b);

            setRed(r);
            setGreen(g);
            setBlue(b);
            syncSliders();

            if (touchUp) {
                notifyColorChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the marker for a colour using hue and saturation only, ignoring value. The hue sets
     * the angle turned by 180 degrees, and saturation times half the visible width sets the
     * distance. It needs dropWidthWithoutMargins and dropMargin from the layout pass.
     */
    private void placeMarkerForColor(RgbwColor color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(color.red, color.green, color.blue, hsv);

        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];


        float r = dropWidthWithoutMargins / 2;
        float rad = r * s;
        float angle = h + 180;
        // Hue lies in [0, 360), so one subtraction is enough to bring the angle back to 360 or
        // below.
        if (angle > 360) {
            angle -= 360;
        }

        double sinAlfa = Math.sin(Math.toRadians(angle));
        double cosAlfa = Math.cos(Math.toRadians(angle));

        // Polar offset of the hue/saturation point from the drop centre
        double x = rad * cosAlfa;
        double y = rad * sinAlfa;

        // Screen y grows downward, hence r minus y. Example: pure red gives hue 0 and saturation
        // 1, so the angle is 180. With a visible width of 308, r is 154, x is -154 and y is about
        // 0, so X = 46 and Y = 200: the left edge at mid height. Grey has saturation 0 and lands
        // at the centre.
        int X = (int) (x + r + dropMargin);
        int Y = (int) (r - y + dropMargin);

        BaseApplication.ignoreHcLog("MARK COLOR: MARK ON BIG DROP--------------------------------");
        BaseApplication.ignoreHcLog("MARK COLOR: R, G, B: " + color.red + " " + color.green + "  " + color.blue);
        BaseApplication.ignoreHcLog("MARK COLOR: H " + h);
        BaseApplication.ignoreHcLog("MARK COLOR: S " + s);
        BaseApplication.ignoreHcLog("MARK COLOR: V " + v);
        BaseApplication.ignoreHcLog("MARK COLOR: R " + r);
        BaseApplication.ignoreHcLog("MARK COLOR: r " + rad);
        BaseApplication.ignoreHcLog("MARK COLOR: alfa " + angle);
        BaseApplication.ignoreHcLog("MARK COLOR: sinAlfa " + sinAlfa);
        BaseApplication.ignoreHcLog("MARK COLOR: cosAlfa " + cosAlfa);
        BaseApplication.ignoreHcLog("MARK COLOR: x " + x);
        BaseApplication.ignoreHcLog("MARK COLOR: y " + y);
        BaseApplication.ignoreHcLog("MARK COLOR: X " + X);
        BaseApplication.ignoreHcLog("MARK COLOR: Y " + Y);

        moveMarker(X, Y);
    }
}
