package app.core;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's punch status and the saved login, kept as JSON through AppPrefs.
 */
public class PunchStatusStore {
    private String activeApp;
    private String loginType;
    private String userName;
    private String domain;
    private String password;
    /**
     * The punch date, "yyyy-MM-dd".
     */
    private String date;
    private boolean punchedIn;
    private boolean punchedOut;

    public PunchStatusStore() {
    }

    /**
     * Returns the stored status, or an empty one when none is stored.
     */
    public static PunchStatusStore getInstance() {
        return AppPrefs.getPunchStatus();
    }

    public void save() {
        // Writes the whole object, login fields included, through AppPrefs.
        AppPrefs.setPunchStatus(this);
    }

    /**
     * Empties every field, login included, and saves.
     */
    public void clear() {
        activeApp = null;
        loginType = null;
        userName = null;
        domain = null;
        password = null;
        date = null;
        punchedIn = false;
        punchedOut = false;
        // Saved at once, so the stored status is emptied as well as this object.
        save();
    }

    /**
     * A login is saved once an active app is set.
     */
    public boolean isEnabled() {
        // A null or "" active app both count as no saved login.
        return !TextUtils.isEmpty(activeApp);
    }

    public void setActiveApp(String activeApp) {
        this.activeApp = activeApp;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The stored punch date, the store's current day.
     */
    public String getToday() {
        return date;
    }

    public void setPunchDate(String date) {
        this.date = date;
    }

    /**
     * True when the stored punch date is today.
     */
    public boolean isPunchDateToday() {
        // Compared with today's date in the device's default time zone. Locale.ENGLISH keeps the
        // digits ASCII. A null date gives false.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()).equals(date);
    }

    public boolean hasPunchIn() {
        return punchedIn;
    }

    public void setPunchedIn(boolean punchedIn) {
        this.punchedIn = punchedIn;
    }

    public boolean hasPunchOut() {
        return punchedOut;
    }

    public void setPunchedOut(boolean punchedOut) {
        this.punchedOut = punchedOut;
    }
}
