/*
 * A message dialog in the app's style: an optional title, a message and a row of buttons, each of
 * which runs its listener and closes the dialog. Built through AlertDialogBuilder; a dialog given
 * no button gets an OK button that only closes it. build refuses with DialogException when there
 * is no screen to show the dialog on (no context, or an activity that is finishing).
 */
package com.ralmefen.commons.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog extends Dialog {

    /**
     * Private, so dialogs come only from AlertDialogBuilder.build; themeRes goes straight to
     * Dialog as its window theme.
     */
    private ConfirmDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    public static class AlertDialogBuilder {

        private final Context context;
        private final int themeRes;
        /**
         * Read only when message is null; build then resolves it with context.getString.
         */
        private final int messageRes;
        private final String message;
        /**
         * Stays 0 unless setTitle is called, and 0 means the title line is left out.
         */
        private int titleRes;
        /**
         * Buttons appear in the order they were added, left to right, with the row pushed to the
         * end edge by Gravity.END.
         */
        private final List<DialogButton> buttons = new ArrayList<>();

        public AlertDialogBuilder(Context context, int themeRes, int messageRes) {
            this(context, themeRes, messageRes, null);
        }

        public AlertDialogBuilder(Context context, int themeRes, String message) {
            this(context, themeRes, 0, message);
        }

        private AlertDialogBuilder(Context context, int themeRes, int messageRes, String message) {
            this.context = context;
            this.themeRes = themeRes;
            this.messageRes = messageRes;
            this.message = message;
        }

        public AlertDialogBuilder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public AlertDialogBuilder addButton(DialogButton button) {
            buttons.add(button);
            return this;
        }

        public ConfirmDialog build() throws DialogException {
            if (context == null) {
                throw new DialogException("no context to show the dialog in");
            }
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                throw new DialogException("the activity is finishing");
            }
            final ConfirmDialog dialog = new ConfirmDialog(context, themeRes);
            // Dialog needs window features requested before setContentView, which comes last in
            // build; the title shown is a TextView inside the content, not the window title.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 16 dp turned into pixels, e.g. density 2.0 gives round(32.0) = 32 px; used for the
            // outer padding and for the gaps under the title and above the buttons.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding);

            if (titleRes != 0) {
                TextView title = new TextView(context);
                title.setText(titleRes);
                // The plain setTextSize(float) counts in sp, so the title scales with the user's
                // font size.
                title.setTextSize(20);
                title.setPadding(0, 0, 0, padding);
                content.addView(title);
            }
            TextView messageView = new TextView(context);
            messageView.setText(message != null ? message : context.getString(messageRes));
            content.addView(messageView);

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.END);
            buttonRow.setPadding(0, padding, 0, 0);
            // Copy, so the default OK button never enters the builder's own list and a second
            // build of the same builder adds nothing twice.
            List<DialogButton> shown = new ArrayList<>(buttons);
            if (shown.isEmpty()) {
                shown.add(new DialogButton(context.getString(android.R.string.ok), () -> {
                }));
            }
            for (final DialogButton dialogButton : shown) {
                Button button = new Button(context);
                button.setText(dialogButton.getLabel());
                // The listener runs before dismiss, so if onClicked throws, the dialog stays open.
                button.setOnClickListener(view -> {
                    dialogButton.getListener().onClicked();
                    dialog.dismiss();
                });
                buttonRow.addView(button);
            }
            content.addView(buttonRow);

            dialog.setContentView(content);
            // Returned without being shown; the caller decides when to call show().
            return dialog;
        }
    }
}
