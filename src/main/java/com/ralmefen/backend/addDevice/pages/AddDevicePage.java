/*
 * Base of the add-device wizard pages. A page is made by the manager with its public no-argument
 * constructor and shown in the host's view: attachView puts the common page (picture, title,
 * description, banner, content, progress and the back and next buttons) into the host and lets the
 * page fill its content in buildContent. The control background is the picture above the title,
 * the page background the page's own background. Back goes to the page before; the host's keyboard
 * events go to the page shown.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.addDevice.AddDeviceContracts;
import com.ralmefen.backend.addDevice.AddDeviceManager;
import com.ralmefen.backend.addDevice.wizard.WizardPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AddDevicePage implements WizardPresenter {
    protected AddDeviceManager manager;
    protected ViewGroup container;
    protected ViewGroup dialogsContainer;
    protected View pageView;
    protected ImageView controlImage;
    protected TextView titleText;
    protected TextView descriptionText;
    protected TextView bannerText;
    protected ViewGroup content;
    protected ProgressBar progress;
    protected Button backButton;
    protected Button nextButton;

    private int controlBackground;
    private int pageBackground;

    public AddDevicePage() {
    }

    @Override
    public void attachView(ViewGroup root, ViewGroup dialogsContainer) {
        if (manager == null) manager = AddDevice.current();
        this.dialogsContainer = dialogsContainer;
        ViewGroup target = root.findViewById(R.id.addDeviceMainContainer);
        initView(target != null ? target : root, manager);
        onPageShown();
    }

    public void initView(ViewGroup container, AddDeviceManager manager) {
        this.manager = manager;
        this.container = container;
        container.removeAllViews();
        pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.add_device_page, container, false);
        container.addView(pageView);
        controlImage = pageView.findViewById(R.id.pageControlImage);
        titleText = pageView.findViewById(R.id.pageTitle);
        descriptionText = pageView.findViewById(R.id.pageDescription);
        bannerText = pageView.findViewById(R.id.pageBanner);
        content = pageView.findViewById(R.id.pageContent);
        progress = pageView.findViewById(R.id.pageProgress);
        backButton = pageView.findViewById(R.id.pageBackButton);
        nextButton = pageView.findViewById(R.id.pageNextButton);
        if (getTitleId() != 0) titleText.setText(getTitleId());
        updateControlBackground(controlBackground);
        updatePageBackground(pageBackground);
        refreshBanner();
        buildContent(content);
    }

    /**
     * Fills the page's content area and sets up its texts and buttons; a page that only passes
     * another one through leaves it empty.
     */
    protected void buildContent(ViewGroup content) {
    }

    public void setManager(AddDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Goes to the page before this one; false when there is none.
     */
    public boolean onBackPressed() {
        return manager.back();
    }

    @Override
    public void onKeyboardShown() {
        AddDevicePage shown = manager != null ? manager.getCurrentPage() : null;
        if (shown != null && shown != this) shown.onKeyboardShown();
    }

    @Override
    public void onKeyboardHidden() {
        AddDevicePage shown = manager != null ? manager.getCurrentPage() : null;
        if (shown != null && shown != this) shown.onKeyboardHidden();
    }

    @Override
    public Class<?> getPageClass() {
        AddDevicePage shown = manager != null ? manager.getCurrentPage() : null;
        return shown != null ? shown.getClass() : getClass();
    }

    public int getControlBackground() {
        return controlBackground;
    }

    public void setControlBackground(int controlBackground) {
        this.controlBackground = controlBackground;
    }

    public int getPageBackground() {
        return pageBackground;
    }

    public void setPageBackground(int pageBackground) {
        this.pageBackground = pageBackground;
    }

    public void updateControlBackground(int controlBackground) {
        this.controlBackground = controlBackground;
        if (controlImage == null) return;
        if (controlBackground != 0) {
            controlImage.setImageResource(controlBackground);
            controlImage.setVisibility(View.VISIBLE);
        } else {
            controlImage.setVisibility(View.GONE);
        }
    }

    public void updatePageBackground(int pageBackground) {
        this.pageBackground = pageBackground;
        if (pageView != null && pageBackground != 0) pageView.setBackgroundResource(pageBackground);
    }

    /**
     * The page after this one when the user goes on; null when the page decides itself.
     */
    public Class<?> getNextPageClass() {
        return null;
    }

    public int getTitleId() {
        return 0;
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    /**
     * Shows the manager's banner text, or hides the banner when there is none.
     */
    public void refreshBanner() {
        if (bannerText == null || manager == null) return;
        String text = manager.getBannerText();
        bannerText.setText(text == null ? "" : text);
        bannerText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    protected String getString(int resId, Object... args) {
        return manager.getActivity().getString(resId, args);
    }

    protected void setDescription(CharSequence text) {
        descriptionText.setText(text);
    }

    protected void showNext(int labelRes, View.OnClickListener listener) {
        nextButton.setText(labelRes);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(listener);
    }

    protected void showBack(int labelRes, View.OnClickListener listener) {
        backButton.setText(labelRes);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(listener);
    }

    protected void showProgress(boolean shown) {
        progress.setVisibility(shown ? View.VISIBLE : View.GONE);
        nextButton.setEnabled(!shown);
        backButton.setEnabled(!shown);
    }

    protected View inflateContent(int layoutRes) {
        return LayoutInflater.from(content.getContext()).inflate(layoutRes, content, true);
    }

    /**
     * The text field of the app's page layout, put into the content area.
     */
    protected EditText addEditText(CharSequence text) {
        View view = LayoutInflater.from(content.getContext()).inflate(
                manager.getLayoutConfig().getPlainPageLayout().getEditTextLayout(), content, false);
        EditText editText = view instanceof EditText ? (EditText) view : (EditText) view.findViewById(R.id.pageEditText);
        content.addView(view);
        editText.setText(text);
        return editText;
    }

    /**
     * A single-choice list of the items under the content area, the item with selectedId chosen.
     */
    protected ListView addChoiceList(List<? extends AddDeviceContracts.AddDeviceListItem> items, int selectedId) {
        List<String> texts = new ArrayList<>();
        int selected = -1;
        for (int i = 0; i < items.size(); i++) {
            texts.add(items.get(i).getAddDeviceListItemText());
            if (items.get(i).getAddDeviceListItemId() == selectedId) selected = i;
        }
        ListView list = new ListView(content.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(content.getContext(), android.R.layout.simple_list_item_single_choice, texts));
        if (selected >= 0) list.setItemChecked(selected, true);
        int rowHeight = (int) (48 * content.getResources().getDisplayMetrics().density);
        content.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * Math.min(Math.max(items.size(), 1), 6)));
        return list;
    }

    protected static <T> T checkedItem(ListView list, List<T> items) {
        int position = list.getCheckedItemPosition();
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }
}
