/*
 * Supplies the tablet's layout, view-id and drawable resources for the add-device wizard through
 * the LayoutConfig interface. Each layout object is created once per provider instance, and its
 * getter returns that same object every time; door-lock icons are the exception and are rebuilt on
 * each call. Background providers are method references evaluated when invoked, so the HC
 * background follows whichever HC system is active at that moment rather than at construction.
 */
package com.ralmefen.tablet.addDevice.wizard.layout;

import com.ralmefen.backend.addDevice.pages.layouts.BackgroundProvider;
import com.ralmefen.backend.addDevice.pages.layouts.DoorLockIcons;
import com.ralmefen.backend.addDevice.pages.layouts.KeyfobCodeLayout;
import com.ralmefen.backend.addDevice.pages.layouts.LayoutConfig;
import com.ralmefen.backend.addDevice.pages.layouts.PageLayout;
import com.ralmefen.backend.addDevice.pages.layouts.ResultPageLayout;
import com.ralmefen.backend.addDevice.pages.layouts.WakeUpLayout;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.tablet.R;

public final class PageLayoutProvider implements LayoutConfig {
	/**
	 * All four page layouts share page_edit_text_layout; only this one reports -1 for its content
	 * layout instead of a layout resource.
	 */
	private final PageLayout plainPage = new PageLayout() {
		@Override
		public int getContentLayout() {
			return -1;
		}

		@Override
		public int getEditTextLayout() {
			return R.layout.page_edit_text_layout;
		}
	};

	private final PageLayout cameraPage = new PageLayout() {
		@Override
		public int getContentLayout() {
			return R.layout.add_device_camera_main;
		}

		@Override
		public int getEditTextLayout() {
			return R.layout.page_edit_text_layout;
		}
	};

	private final PageLayout colorSelectPage = new PageLayout() {
		@Override
		public int getContentLayout() {
			return R.layout.add_device_button_select_color;
		}

		@Override
		public int getEditTextLayout() {
			return R.layout.page_edit_text_layout;
		}
	};

	/**
	 * Extends the page layout contract with the success and error drawables of the final wizard
	 * page.
	 */
	private final ResultPageLayout lastPage = new ResultPageLayout() {
		@Override
		public int getSuccessImage() {
			return R.drawable.success_img;
		}

		@Override
		public int getErrorImage() {
			return R.drawable.error_img;
		}

		@Override
		public int getContentLayout() {
			return R.layout.add_device_last_page_main;
		}

		@Override
		public int getEditTextLayout() {
			return R.layout.page_edit_text_layout;
		}
	};

    private final BackgroundProvider hcBackgroundProvider = PageLayoutProvider::hcBackground;
    /**
     * Evaluated on every call: an HCL system gets bg_hclite and any other active system gets
     * bg_hc2. If getActiveHcSystem returns null, the isHCL call throws NullPointerException.
     */
    private static int hcBackground() {
		if (HcSystemManager.getActiveHcSystem().isHCL()) {
			return R.drawable.bg_hclite;
		} else {
			return R.drawable.bg_hc2;
		}
	}

	/**
	 * Always yields keyfob_wizard_bg_success2, whatever system is active.
	 */
	private final BackgroundProvider successBackgroundProvider = PageLayoutProvider::successBackground;

	private static int successBackground() {
		return R.drawable.keyfob_wizard_bg_success2;
	}

	/**
	 * Supplies the keyfob code screen's content layout and the view ids of the code field and its
	 * six symbol buttons.
	 */
	private final KeyfobCodeLayout keyfobPage = new KeyfobCodeLayout() {
		@Override
		public int getCodeViewId() {
			return R.id.keyfob_code;
		}

		@Override
		public int getCircleId() {
			return R.id.keyfob_circle;
		}

		@Override
		public int getCrossId() {
			return R.id.keyfob_cross;
		}

		@Override
		public int getSquareId() {
			return R.id.keyfob_square;
		}

		@Override
		public int getMinusId() {
			return R.id.keyfob_minus;
		}

		@Override
		public int getPlusId() {
			return R.id.keyfob_plus;
		}

		@Override
		public int getTriangleId() {
			return R.id.keyfob_triangle;
		}

		@Override
		public int getContentLayout() {
			return R.layout.keyfob_set_code;
		}

		@Override
		public int getEditTextLayout() {
			return R.layout.page_edit_text_layout;
		}
	};

	/**
	 * Unlike the page layouts it has no edit-text layout. It names the wake-up layout, its text
	 * and image views, and the drawable for that image.
	 */
	private final WakeUpLayout wakeupPage = new WakeUpLayout() {
		@Override
		public int getLayoutId() {
			return R.layout.keyfob_wakeup;
		}

		@Override
		public int getTextViewId() {
			return R.id.wakeUpText;
		}

		@Override
		public int getImageViewId() {
			return R.id.keyfobWakeup;
		}

		@Override
		public int getImageId() {
			return R.drawable.keyfob_wizard_wake;
		}
	};

    @Override
    public PageLayout getPlainPageLayout() {
        return plainPage;
    }

    @Override
    public PageLayout getCameraPageLayout() {
        return cameraPage;
    }

    @Override
    public PageLayout getColorSelectPageLayout() {
        return colorSelectPage;
    }

    @Override
    public ResultPageLayout getLastPageLayout() {
        return lastPage;
    }

    @Override
    public BackgroundProvider getHcBackground() {
        return hcBackgroundProvider;
    }

    /**
     * Devices use the very same provider as the HC background, so both change together with the
     * active system.
     */
    @Override
    public BackgroundProvider getDeviceBackground() {
        return hcBackgroundProvider;
    }

    @Override
    public BackgroundProvider getSuccessBackground() {
        return successBackgroundProvider;
    }

    @Override
    public KeyfobCodeLayout getKeyfobCodeLayout() {
        return keyfobPage;
    }

    @Override
    public WakeUpLayout getWakeUpLayout() {
        return wakeupPage;
    }

    @Override
    public DoorLockIcons getDoorLockIcons() {
        // A fresh anonymous instance is created per call, so two calls never return the same
        // object.
        return new DoorLockIcons() {
			@Override
			public int getUserListIcon() {
				return R.drawable.doorlock_userlist;
			}

			@Override
			public int getNoneIcon() {
				return R.drawable.wizard_hc_none_icon;
			}
		};
    }
}
