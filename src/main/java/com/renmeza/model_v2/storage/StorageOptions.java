/*
 * Finds the device's primary and secondary storage mount points from environment variables,
 * creates the app's data folders, and carries out a pending move of the SQLite database between
 * system memory and the two SD cards. getAllStorageLocations builds a fresh map on every call, and
 * getInternalSdCard and getExternalSdCard each pick one key from it. moveDatabase reads the
 * target, source and requested action from default SharedPreferences. It copies the database and
 * its journal with copyFile, optionally backing up the target first, then clears the pending keys
 * so the action is not repeated.
 */
package com.renmeza.model_v2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Entities.EventLevel;
import com.renmeza.model_v2.Global;
import com.renmeza.model_v2.common.EventManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StorageOptions {

    /**
     * Used only to split the primary storage path into its folders.
     */
    private static final Pattern DIR_SEPARATOR = Pattern.compile("/");
    /**
     * Keys of the map returned by getAllStorageLocations.
     */
    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    /**
     * Rebuilds the whole map on every call. Returns null when no secondary storage entry
     * qualified.
     */
    public static File getExternalSdCard() {
        for (Map.Entry<String, File> entry : getAllStorageLocations().entrySet()) {
            if(entry.getKey().equals(EXTERNAL_SD_CARD))
                return entry.getValue();
        }
        return null;
    }

    /**
     * Every branch of getAllStorageLocations puts SD_CARD, so this finds an entry.
     */
    public static File getInternalSdCard() {
        for (Map.Entry<String, File> entry : getAllStorageLocations().entrySet()) {
            if(entry.getKey().equals(SD_CARD))
                return entry.getValue();
        }
        return null;
    }

    /**
     * SD_CARD comes from EMULATED_STORAGE_TARGET when that is set, otherwise from
     * EXTERNAL_STORAGE, otherwise from a fixed path. EXTERNAL_SD_CARD is added only from
     * SECONDARY_STORAGE.
     */
    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<String, File>(10);

        String external_storage = System.getenv("EXTERNAL_STORAGE");
        String emulated_storage_target = System.getenv("EMULATED_STORAGE_TARGET");
        String secondary_storage = System.getenv("SECONDARY_STORAGE");

        if (!TextUtils.isEmpty(emulated_storage_target)) {
            // get sd card mount path
            String mountPath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // a numeric last folder is the user id on multi-user devices
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Example: /storage/emulated/0 splits into "", storage, emulated and 0. The last
                // part, 0, parses as an integer, so SD_CARD becomes EMULATED_STORAGE_TARGET plus
                // /0.
                String[] folders = DIR_SEPARATOR.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException e) {
                    // A non-numeric last folder is normal here, so it is logged at Debug and the
                    // mount path stays empty.
                    EventManager.logException(e, EventLevel.Debug, null);
                }
                mountPath = isDigit ? lastFolder : "";
            }
            if (TextUtils.isEmpty(mountPath) == false)
                map.put(SD_CARD, new File(emulated_storage_target + File.separator + mountPath));
            else
                map.put(SD_CARD, new File(emulated_storage_target));
        }
        else {
            // When neither variable is set, SD_CARD falls back to a hard-coded path.
            if (TextUtils.isEmpty(external_storage)) {
                map.put(SD_CARD, new File("/storage/sdcard0"));
            }
            else{
                map.put(SD_CARD, new File(external_storage));
            }
        }

        // add external sd card path
        if (!TextUtils.isEmpty(secondary_storage)) {
            // secondary storages are separated by the path separator
            String strings[] = secondary_storage.split(File.pathSeparator);

            // take the first existing non-empty secondary storage
            for (int i = 0; i < strings.length; i++) {
                // Example: with ':' as the path separator, "/a:/b" is checked as /a and then /b.
                // Entries that don't exist or report length 0 are skipped.
                String path = strings[i];
                File file = new File(path);
                if(file.exists() == true && file.length() > 0) {
                    map.put(EXTERNAL_SD_CARD, file);
                    break;
                }
            }
        }

        return map;
    }


    /**
     * Creates the model folder and, if a secondary card was found, the app's files folder on that
     * card. The mkdirs results are not checked.
     */
    public static void createAppDataFolders(Context ctx) {
        //Always create app data folders
        File dir = ctx.getExternalFilesDir(null);
        dir = Global.getModelFolder();
        if(!dir.exists())
            dir.mkdirs();

        if(StorageOptions.getExternalSdCard() != null) {
            dir = new File(StorageOptions.getExternalSdCard() + "/Android/data/com.renmeza.model_v2/files/");
            if(!dir.exists())
                dir.mkdirs();
        }
    }

    /**
     * Returns true only when storage_action is one of the two move actions or "Use database". Any
     * other value, including a missing key, gives false and moves nothing.
     */
    public static boolean moveDatabase(Context ctx) {
        boolean result = false;
        File systemFile = ctx.getDatabasePath("MoDel.sqlite");
        File oldFile = null;
        String basePathInternal = StorageOptions.getInternalSdCard()+"/Android/data/com.renmeza.model_v2/files/";
        File fileInternal = new File( basePathInternal + "MoDel.sqlite");
        String basePathExternal = StorageOptions.getExternalSdCard()+"/Android/data/com.renmeza.model_v2/files/";
        File fileExternal = new File( basePathExternal + "MoDel.sqlite");

        // The journal path is built as the parent of the files directory plus /databases, beside
        // the system database file.
        File systemJournalFile = new File(ctx.getFilesDir().getParentFile().getPath()+"/databases/MoDel.sqlite-journal");
        File oldJournalFile = null;
        File journalFileInternal = new File(basePathInternal + "MoDel.sqlite-journal");
        File journalFileExternal = new File(basePathExternal + "MoDel.sqlite-journal");

        File backupFileInternal = new File( basePathInternal + "BACKUP/");
        File backupFileExternal = new File( basePathExternal + "BACKUP/");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String storagePath = prefs.getString("storage_path", null);
        String restartLater = prefs.getString("restart_later", null);

        // Any non-null restart_later promotes next_storage_path to storage_path. This is committed
        // at once, before the target below is chosen from storagePath.
        if(restartLater != null) {
            storagePath = prefs.getString("next_storage_path", null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("storage_path", storagePath);
            editor.commit();
        }

        String path = prefs.getString("storage_action", "");
        String oldStoragePath = prefs.getString("previous_storage_path", "");
        // The source is chosen from previous_storage_path. An unrecognised value leaves oldFile
        // and oldJournalFile null.
        if("System_Memory".equals(oldStoragePath)) {
            oldFile = systemFile;
            oldJournalFile = systemJournalFile;
        }
        if("Internal_Sd_Card".equals(oldStoragePath)) {
            oldFile = fileInternal;
            oldJournalFile = journalFileInternal;
        }
        if("External_Sd_Card".equals(oldStoragePath)) {
            oldFile = fileExternal;
            oldJournalFile = journalFileExternal;
        }
        // The target keeps the system paths only for System_Memory. Otherwise it switches to the
        // internal or external card paths, or becomes null for any other value.
        if(!"System_Memory".equals(storagePath)) {
            systemFile = null;
            systemJournalFile = null;
        }
        if("Internal_Sd_Card".equals(storagePath)) {
            systemFile = fileInternal;
            systemJournalFile = journalFileInternal;
        }
        if("External_Sd_Card".equals(storagePath)) {
            systemFile = fileExternal;
            systemJournalFile = journalFileExternal;
        }


        // Example: previous System_Memory, target External_Sd_Card, action
        // restart_move_and_backup. The existing database and journal on the external card are
        // copied into its BACKUP folder first, because copyFile deletes the destination before
        // writing. Then the system files are copied over.
        if("restart_and_move".equals(path) || "restart_move_and_backup".equals(path)) {
            result = true;
            if(systemFile.exists() && path.equals("restart_move_and_backup")) {
                File backupFolder = backupFileInternal;
                if("External_Sd_Card".equals(storagePath))
                    backupFolder = backupFileExternal;

                backupFile(systemFile, backupFolder, "MoDel.sqlite");
                backupFile(systemJournalFile, backupFolder, "MoDel.sqlite-journal");
            }
            // The source is deleted only when the copy reported success, so a failed copy leaves
            // the original in place.
            if(copyFile(oldFile, systemFile))
                oldFile.delete();
            if(copyFile(oldJournalFile, systemJournalFile))
                oldJournalFile.delete();
        }

        if("Use database".equals(path)) {
            result = true;
        }

        // Writing null for a key removes it from SharedPreferences, so the action runs only on the
        // next start after it was set. storage_path and previous_storage_path are left as they
        // are.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("storage_action", null);
        editor.putString("restart_later", null);
        editor.putString("next_storage_path", null);
        editor.commit();

        return result;
    }

    /**
     * mkdir creates only the last folder level. When the source file is missing, the folder may be
     * created but nothing is copied.
     */
    private static void backupFile(File file, File backupFolder, String fileName) {
        File bkFile = new File(backupFolder + "/" + fileName);
        if(!backupFolder.exists())
            backupFolder.mkdir();

        if(file.exists() == true)
            copyFile(file, bkFile);
    }

    /**
     * Returns false without touching the destination when the source is missing. Otherwise deletes
     * the destination first, so after a failed copy the old destination is gone. Returns
     * false on any open, read, write or close error.
     */
    private static boolean copyFile(File oldFile, File systemFile) {
        if(!oldFile.exists())
            return false;
        if(systemFile.exists()) {
            systemFile.delete();
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(oldFile);
            fos = new FileOutputStream(systemFile);
            // Copies in 1024-byte chunks. read returns -1 at end of file, and each write uses only
            // the byte count just read.
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        } catch (FileNotFoundException e) {
            EventManager.logException(e);
            return false;
        } catch (IOException e) {
            EventManager.logException(e);
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    // Flushing happens before close. A failure here also returns false, even after
                    // the copy loop completed.
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                EventManager.logException(e);
                return false;
            }
        }
        return true;
    }
}
