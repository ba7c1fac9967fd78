/*
 * Returns a per-install id of 15 random decimal digits, cached in a static field and stored in the
 * default SharedPreferences under key_uid. When the stored value is "", the digits are generated
 * with SecureRandom, every AndroidKeyStore entry is deleted, the id is saved and BackupManager is
 * told that data changed; later calls use the cache or the stored value. The method is
 * synchronized, so two concurrent first calls cannot create two different ids.
 */
package ru.raltenor.schoolmeals.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import ru.raltenor.utils.Logger;
import ru.raltenor.utils.prefs.PrefsUtils;

public class IdUtils {

    private static String deviceUUID;

    /**
     * Keystore failures are logged through Logger and swallowed, so id creation continues.
     */
    private static void clearKeys() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                keyStore.deleteEntry(aliases.nextElement());
            }
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            Logger.logException(e);
        }
    }

    public static synchronized String getDeviceUUID(Context context) {

        if (deviceUUID == null) {
            SharedPreferences prefs = PrefsUtils.getDefaultPreferences(context);
            Object uuid = PrefsUtils.readValuesFrom(prefs, new String[]{
                            "key_uid"},
                    new String[]{""})[0];
            if ("".equals(uuid)) {
                clearKeys();
                deviceUUID = "";
                SecureRandom random = new SecureRandom();
                final int MAX_SALT_LENGTH = 15;
                // Each pass appends exactly one digit 0-9, so the id has 15 characters, for
                // example "402917735001864", and leading zeros are kept.
                while (deviceUUID.length() < MAX_SALT_LENGTH) {
                    deviceUUID += random.nextInt(10);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("key_uid", deviceUUID);
                PrefsUtils.commitEditor(editor);
                (new BackupManager(context)).dataChanged();
            } else {
                deviceUUID = String.valueOf(uuid);
            }
        }

        return String.valueOf(deviceUUID);
    }
}
