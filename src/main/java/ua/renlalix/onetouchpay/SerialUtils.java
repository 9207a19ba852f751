/*
 * Derives a device string for Api's hash_device parameter by hashing three platform identifiers
 * into a UUID, giving the same value each time the identifiers are unchanged.
 */
package ua.renlalix.onetouchpay;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

final class SerialUtils {

    // Builds a device identifier from the Android id, device id and SIM serial.
    static String getPhoneSerial(Context context){
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        String simSerialNumber = telephonyManager.getSimSerialNumber();

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Null identifiers are replaced by empty strings so hashCode can be called on all three
        // without a NullPointerException.
        if (deviceId == null){
            deviceId = new String();
        }

        if (simSerialNumber == null){
            simSerialNumber = new String();
        }

        if (androidId == null){
            androidId = new String();
        }

        // The UUID's high 64 bits come from the Android id's hash. The low 64 bits put the device
        // id hash in the upper 32 bits and OR the SIM serial hash into the lower bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)deviceId.hashCode() << 32) | simSerialNumber.hashCode());
        // Returns the standard hyphenated 36-character UUID text.
        return deviceUuid.toString();
    }
}
