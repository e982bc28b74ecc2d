/*
 * Lazily created singleton holding the user id and car profile; the profile fields are read from
 * Preferences the first time Instance() builds it, and Save writes them back under the same keys.
 * The static AppId and AppName are shared app-wide.
 */
package com.IxneRel.Main;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.Preferences;

public class User {
    private static User sInstance;
    public static String AppId="AndDriving51";
    public static String AppName="无忧驾驶";
    /**
     * Copied from CAutoApp.PhoneId when the singleton is built; later changes to PhoneId do not
     * reach it.
     */
    public long uid = CAutoApp.PhoneId;
    public String cartype = Preferences.getString("User.cartype", "");
    public String carmodel = Preferences.getString("User.carmodel", "");
    public String cardesc = Preferences.getString("User.cardesc", "");
    public String carage = Preferences.getString("User.carage", "");
    public String mileage = Preferences.getString("User.mileage", "");


    public static User Instance() {
        // Not synchronized, and the first call reads Preferences, so those must already be usable
        // when it runs.
        if (sInstance == null) {
            sInstance = new User();
        }
        return sInstance;
    }

    protected User() {
    }

    public String getCartype() {
        return cartype;
    }

    /**
     * Writes all five profile fields back under the keys the field initializers read.
     */
    public void Save() {
        Preferences.saveString("User.cartype", cartype);
        Preferences.saveString("User.carmodel", carmodel);
        Preferences.saveString("User.cardesc", cardesc);
        Preferences.saveString("User.carage", carage);
        Preferences.saveString("User.mileage", mileage);
    }

    public long getId() {
        return uid;

    }
}
