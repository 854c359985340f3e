/*
 * The rules of the manual form: a serial is HC2- or HCL- and six digits (e.g. HC2-012345); an
 * address is an IPv4 address, optionally with a port (e.g. 192.168.1.10 or 192.168.1.10:8080).
 */
package com.ralmefen.hc_wizard.connection.manual_adding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManualAddingModel {

    private static final Pattern SERIAL = Pattern.compile("HC[2L]-\\d{6}");
    private static final Pattern ADDRESS = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(:(\\d{1,5}))?");

    public boolean isSerialValid(String serial) {
        return serial != null && SERIAL.matcher(serial.trim()).matches();
    }

    public boolean isAddressValid(String address) {
        if (address == null) {
            return false;
        }
        Matcher matcher = ADDRESS.matcher(address.trim());
        if (!matcher.matches()) {
            return false;
        }
        for (int i = 1; i <= 4; i++) {
            if (Integer.parseInt(matcher.group(i)) > 255) {
                return false;
            }
        }
        return matcher.group(6) == null || Integer.parseInt(matcher.group(6)) <= 65535;
    }
}
