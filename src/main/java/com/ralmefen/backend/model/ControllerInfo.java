/*
 * Describes the connected controller and parses it from the server's JSON, with defaults for
 * missing or malformed fields. The temperature unit lives in a static field rather than per
 * instance, so every construction through the full constructor changes what the static unit
 * helpers return. The beta, hotel mode, software version and unit setters each forward the new
 * value to BaseApplication's diagnostic reporter, so that reporter must exist before fromJson
 * runs. The no-arg constructor assigns fields directly, so it reports nothing and leaves the unit
 * untouched.
 */
package com.ralmefen.backend.model;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.DiagnosticReporter;
import com.ralmefen.backend.helpers.JsonUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerInfo {

    /**
     * Shared by all instances; starts as C and is overwritten by each full construction.
     */
    private static String temperatureUnit = "C";

    /**
     * Shared, unsynchronized DecimalFormat instances. 0.0 always shows one decimal, so 21 formats
     * as 21.0. 0.## shows up to two decimals, so 21.456 gives 21.46 and 21 gives 21.
     */
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private static DecimalFormat optionalDecimalFormat = new DecimalFormat("0.##");
    private String serialNumber;
    private String mac;
    private String softVersion;
    private Boolean beta;
    private boolean superUser;
    private Boolean hotelMode;
    /**
     * Initialised here rather than in either constructor, so both constructors start it at false.
     */
    private Boolean useOptionalPin = false;

    public ControllerInfo() {
        this.serialNumber = "";
        this.mac = "";
        this.softVersion = "";
        this.beta = false;
        this.hotelMode = false;
        this.superUser = false;
    }

    /**
     * superUser is assigned directly and is the only value not sent to the reporter.
     */
    public ControllerInfo(String serialNumber, String mac, String softVersion, Boolean beta, Boolean hotelMode, String temperatureUnit, boolean superUser) {
        this.setSerialNumber(serialNumber);
        this.setMac(mac);
        this.setSoftVersion(softVersion);
        this.setBeta(beta);
        this.setHotelMode(hotelMode);
        this.setTemperatureUnit(temperatureUnit);
        this.superUser = superUser;
    }

    /**
     * Writes the static field, so this instance call changes the unit for the whole app.
     */
    private void setTemperatureUnit(String temperatureUnit) {
        ControllerInfo.temperatureUnit = temperatureUnit;
        BaseApplication.getInstance().getDiagnosticReporter().reportEntry("Info.temperatureUnit", ControllerInfo.temperatureUnit);
    }

    /**
     * serialNumber and mac are required and throw JSONException when absent; every other field has
     * a fallback.
     */
    public static ControllerInfo fromJson(JSONObject jsonObject) throws JSONException {
        String temperatureUnitResult = "C";
        try {
            // Any failure, including a missing key, keeps the Celsius default.
            temperatureUnitResult = jsonObject.getString("temperatureUnit");
        } catch (Exception ignored) {
        }
        ControllerInfo controller = new ControllerInfo(jsonObject.getString("serialNumber"), jsonObject.getString("mac"), readSoftVersion(jsonObject),
                JsonUtils.getBoolean("beta", jsonObject), JsonUtils.getBoolean("hotelMode", jsonObject), temperatureUnitResult, readIsSuperUser(jsonObject));
        BaseApplication.ignoreMessage(controller.getMac() + " " + controller.getSerialNumber() + " " + controller.getSoftVersion());
        controller.setUseOptionalPin(JsonUtils.getBoolean("useOptionalPin", jsonObject));
        return controller;
    }

    /**
     * Accepts only one digit, a dot and three digits. 4.120 is kept, while 4.12, 10.001 or a
     * missing key all yield 4.030. Only the missing-key case is logged.
     */
    private static String readSoftVersion(JSONObject jsonObject) {
        try {
            String V = jsonObject.getString("softVersion");
            Pattern p = Pattern.compile("^[0-9]\\.[0-9]{3}$");
            Matcher m = p.matcher(V);
            if (m.matches())
                return V;
        } catch (JSONException ex) {
            BaseApplication.logException(ex);
        }
        return "4.030";
    }

    /**
     * An explicit isSuperuser boolean takes priority. If it is absent or not a boolean, a userID
     * of 2 counts as superuser, and a missing userID reads as 0, giving false.
     */
    private static boolean readIsSuperUser(JSONObject jsonObject) {

        if (jsonObject.has("isSuperuser")) {
            try {
                return jsonObject.getBoolean("isSuperuser");
            } catch (JSONException e) {
                BaseApplication.logException(e);
            }
        }
        return jsonObject.optInt("userID", 0) == 2;
    }

    public String getMac() {
        return mac;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * The key under which data is kept per Home Center: its serial number.
     */
    public String getHcKey() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;

    }

    public String getSoftVersion() {
        return softVersion;
    }

    /**
     * Unlike the other reporting setters, this one fails with an explicit message when the
     * reporter is null.
     */
    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
        DiagnosticReporter reporter = BaseApplication.getInstance().getDiagnosticReporter();
        if (reporter == null) {
            throw new RuntimeException("setSoftVersion: error reporting helper is null");
        }
        reporter.reportEntry("Info.softVersion", softVersion);
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public static String getTemperatureUnitLabel() {
        return BaseApplication.getContext().getResources().getString(getTemperatureUnitResId());
    }

    /**
     * Anything other than exactly F, including null or a lowercase f, selects the Celsius
     * resource.
     */
    public static int getTemperatureUnitResId() {
        if (isFahrenheit())
            return AppResources.StringRes.temperature_units_F;
        else
            return AppResources.StringRes.temperature_units_C;
    }

    public static boolean isFahrenheit() {
        return temperatureUnit != null && temperatureUnit.equals("F");
    }

    public static String getTemperatureUnitSymbol() {
        if (isFahrenheit())
            return "F";
        else
            return "C";
    }

    public static DecimalFormat getOneDecimalFormat() {
        return oneDecimalFormat;
    }

    public static DecimalFormat getOptionalDecimalFormat() {
        return optionalDecimalFormat;
    }

    public Boolean getBeta() {
        return beta;
    }

    public void setBeta(Boolean beta) {
        this.beta = beta;
        BaseApplication.getInstance().getDiagnosticReporter().reportEntry("Info.beta", String.valueOf(this.beta));
    }

    public Boolean getHotelMode() {
        return hotelMode;
    }

    public void setHotelMode(Boolean hotelMode) {
        this.hotelMode = hotelMode;
        BaseApplication.getInstance().getDiagnosticReporter().reportEntry("Info.hotelMode", String.valueOf(this.hotelMode));
    }

    public Boolean getUseOptionalPin() {
        return useOptionalPin;
    }

    public void setUseOptionalPin(Boolean useOptionalPin) {
        this.useOptionalPin = useOptionalPin;
    }

    public boolean isSuperUser() {
        return superUser;
    }
}
