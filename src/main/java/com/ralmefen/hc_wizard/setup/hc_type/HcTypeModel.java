/*
 * The tags that open the set-up pages of each Home Center type.
 */
package com.ralmefen.hc_wizard.setup.hc_type;

public class HcTypeModel {

    public static final String HC2_PAGER = "CONFIGURE_FLOW_SHOW_HC2_PAGER";
    public static final String HCL_PAGER = "CONFIGURE_FLOW_SHOW_HCL_PAGER";
}
