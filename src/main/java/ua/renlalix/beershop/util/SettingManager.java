/*
 * Static helpers over the default SharedPreferences for the VK login, the last customer's contact
 * and address, the age check, the first-start marker and a settings flag. Each write goes through
 * its own editor and commit, which writes synchronously, so saveCustomer commits once per stored
 * field. Methods that read and write the same value share one private key constant, so a key
 * renamed here moves both sides together.
 */
package ua.renlalix.beershop.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.VKModel;

public class SettingManager {

    private static final String VKID_PREFS = "vk_id_prefs";
    private static final String VKTOKEN_PREFS = "vktoken";
    private static final String IS18PREF = "is_18";
    private static final String IS_FIRST_START = "is_first_start";
    private static final String IS_HAS_SETTINGS = "is_haVE_SETTINGS";
    private static final String PHONE_NUMBER_PREFS = "phone_prefs";
    private static final String IS_FIRST_BY = "is_first_by";


    private static final String CITY = "cityyyyy";
    private static final String STREET = "streeet";
    private static final String FLAT = "flaaattt";
    private static final String NAME = "nameeeee";
    private static final String HOUSE = "house";


    /**
     * A null model writes nothing; otherwise the token and id are stored side by side.
     */
    public static void saveVKModel(VKModel vkModel, Context context) {
        if (vkModel != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(VKTOKEN_PREFS, vkModel.getToken());
            edit.putString(VKID_PREFS, vkModel.getId());
            edit.commit();
        }
    }


    /**
     * Returns null unless a non-empty token is stored; the id falls back to an empty string if no
     * id was saved.
     */
    public static VKModel getVkModel(Context context) {
        VKModel vkModel = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String token = pref.getString(VKTOKEN_PREFS, "");
        if (token != null && token.length() > 0) {
            String id = pref.getString(VKID_PREFS, "");
            vkModel = new VKModel(token, id);
        }
        return vkModel;
    }


    /**
     * Only non-empty fields are written, so an empty field never clears a value saved earlier,
     * while the first-buy flag is written every time. A null customer writes nothing.
     */
    public static void saveCustomer(Customer lastCustomer, Context c) {
        if (lastCustomer != null) {
            if (!TextUtils.isEmpty(lastCustomer.getTelCustomer())) {
                writeString(PHONE_NUMBER_PREFS, lastCustomer.getTelCustomer(), c);
            }

            if (!TextUtils.isEmpty(lastCustomer.getCity())) {
                writeString(CITY, lastCustomer.getCity(), c);
            }

            if (!TextUtils.isEmpty(lastCustomer.getStreet())) {
                writeString(STREET, lastCustomer.getStreet(), c);
            }

            if (!TextUtils.isEmpty(lastCustomer.getFlat())) {
                writeString(FLAT, lastCustomer.getFlat(), c);
            }

            if (!TextUtils.isEmpty(lastCustomer.getNameCustomer())) {
                writeString(NAME, lastCustomer.getNameCustomer(), c);
            }

            if (!TextUtils.isEmpty(lastCustomer.getHouse())) {
                writeString(HOUSE, lastCustomer.getHouse(), c);
            }

            writeBoolean(IS_FIRST_BY, lastCustomer.isFirstBy(), c);
        }
    }

    private static void writeBoolean(String key, boolean value, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }


    /**
     * Returns a new Customer on every call, filling each missing field with its default: a phone
     * prefix, a preset city, empty strings for the rest, and first-buy true.
     */
    public static Customer getLastCustomer(Context c) {
        Customer customer = new Customer();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        customer.setTelCustomer(pref.getString(PHONE_NUMBER_PREFS, "+380"));
        customer.setNameCustomer(pref.getString(NAME, ""));
        customer.setCity(pref.getString(CITY, "Киев"));
        customer.setStreet(pref.getString(STREET, ""));
        customer.setFlat(pref.getString(FLAT, ""));
        customer.setHouse(pref.getString(HOUSE, ""));
        customer.setFirstBy(pref.getBoolean(IS_FIRST_BY, true));

        return customer;
    }

    /**
     * Reads the same key saveCustomer writes the phone to, with the same default as
     * getLastCustomer.
     */
    public static String getPhoneNumber(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(PHONE_NUMBER_PREFS, "+380");
    }


    /**
     * commit returns whether the write succeeded; the result is dropped here and in the other
     * writers.
     */
    private static void writeString(String key, String str, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, str);
        edit.commit();
    }

    public static void writeIs18(boolean isBigger, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(IS18PREF, isBigger);
        edit.commit();
    }

    /**
     * False until writeIs18 has stored a value.
     */
    public static boolean isUser18(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(IS18PREF, false);
    }

    /**
     * Has a side effect: the first call writes the marker and returns true, and every later call
     * returns false, so call it once per start-up and keep the result.
     */
    public static boolean isFirstStart(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Any non-empty stored string counts as a start that is not the first.
        if (pref.getString(IS_FIRST_START, "").length() > 0) {
            return false;
        } else {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(IS_FIRST_START, "not_first_start");
            edit.commit();
            return true;
        }
    }

    /**
     * False until setHasSettings stores true.
     */
    public static boolean isHaveSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(IS_HAS_SETTINGS, false);
    }

    public static void setHasSettings(boolean hasSettings, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_HAS_SETTINGS, hasSettings);
        editor.commit();
    }

}
