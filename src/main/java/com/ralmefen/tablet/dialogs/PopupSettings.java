/*
 * Immutable options for a popup: fade mode, visual type, icon, cancelability and close button.
 * Instances come only from the builder. Its private constructor copies the builder's current
 * values, so one builder can produce several independent snapshots.
 */
package com.ralmefen.tablet.dialogs;

public class PopupSettings
{
    public final FadeMode  fadeMode;
    public final PopupType type;
    public final boolean   showIcon;
    public final boolean   cancelable;
    public final boolean        closeButton;

    private PopupSettings(PopupSettingsBuilder builder)
    {
        this.showIcon = builder.showIcon;
        this.type = builder.type;
        this.fadeMode = builder.fadeMode;
        this.cancelable = builder.cancelable;
        this.closeButton = builder.closeButton;
    }

    public enum FadeMode
    {
        NORMAL,
        ALPHA_ONLY
    }

    public enum PopupType
    {
        NORMAL, RED, WARNING, BG_WITH_GLOW, TRANSPARENT, ALARM, ARM_DISARM, DEVICE
    }

    public static class PopupSettingsBuilder
    {
        /**
         * Defaults used when a setter is not called: NORMAL fade, no icon, NORMAL type, not
         * cancelable, close button shown. fadeMode has no setter and is changed by assigning this
         * public field directly.
         */
        public  FadeMode fadeMode     = FadeMode.NORMAL;
        private boolean  showIcon     = false;
        private PopupType type        = PopupType.NORMAL;
        private boolean   cancelable  = false;
        private boolean   closeButton = true;

        public PopupSettingsBuilder setShowIcon(boolean icon)
        {
            showIcon = icon;
            return this;
        }

        public PopupSettingsBuilder setType(PopupType type)
        {
            this.type = type;
            return this;
        }

        public PopupSettingsBuilder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public PopupSettingsBuilder setCloseButton(boolean closeButton)
        {
            this.closeButton = closeButton;
            return this;
        }

        /**
         * Each call returns a new instance; later setter calls do not alter instances already
         * built.
         */
        public PopupSettings build()
        {
            return new PopupSettings(this);
        }
    }
}
