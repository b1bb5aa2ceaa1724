/*
 * Keeps game values in an in-memory string map and mirrors them to a JSON file in the app's files
 * directory, which Android's backup service saves and restores through a FileBackupHelper
 * registered in onCreate. Every setter rewrites the whole file from the map. After a restore, the
 * restored file is read back into the map. The typed getters parse the stored strings and fall
 * back to 0 or false when a key is missing or its text will not parse.
 */
package com.zalsalix.nativebackup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class Backup extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String FILES_BACKUP_KEY = "myfiles";

    // Name of the file holding the saved data
    static final String SAVE_FILE_NAME = "backupDate";

    /**
     * Every value is held as a string, so SetInt("lives", 3) stores "3" and GetInt("lives") parses
     * it back to 3.
     */
    private Map<String, String> dataStored = new HashMap<>();

    @Override
    public void onCreate() {
        System.out.println("[Backup Manager] onCreate Invoke");
        // The helper backs up the file named by SAVE_FILE_NAME inside the files directory, the
        // same file SyncFileWithData writes and SyncDataWithFile reads.
        FileBackupHelper helper = new FileBackupHelper(this, SAVE_FILE_NAME);

        addHelper(FILES_BACKUP_KEY, helper);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
            throws IOException {
        System.out.println("[Backup Manager] onBackup Invoke");
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onRestore(BackupDataInput data, long appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        System.out.println("[Backup Manager] onRestore Invoke");
        // The superclass call lets the registered helper write the restored file first, so the
        // reload below sees the restored contents.
        super.onRestore(data, appVersionCode, newState);
        // Collect Data Save Files after it is restored.
        SyncDataWithFile();
    }

    public int GetInt(String variable) {
        try {
            // A missing key gives null, and null or non-numeric text makes parseInt throw, which
            // the catch turns into 0.
            return Integer.parseInt(dataStored.get(variable));
        } catch (Exception e) {
            return 0;
        }
    }

    public void SetInt(String variable, int value) {
        dataStored.put(variable, String.valueOf(value));
        // Each setter writes the entire map, so n setter calls mean n full file writes.
        SyncFileWithData();
    }

    public String GetString(String variable) {
        try {
            return dataStored.get(variable);
        } catch (Exception e) {
            return "";
        }
    }

    public void SetString(String variable, String value) {
        dataStored.put(variable, value);
        SyncFileWithData();
    }

    public boolean GetBool(String variable) {
        try {
            // parseBoolean is true only for "true" in any letter case, so a missing key gives
            // false without reaching the catch.
            return Boolean.parseBoolean(dataStored.get(variable));
        } catch (Exception e) {
            return false;
        }
    }

    public void SetBool(String variable, boolean value) {
        dataStored.put(variable, String.valueOf(value));
        SyncFileWithData();
    }

    public double GetDouble(String variable) {
        try {
            return Double.parseDouble(dataStored.get(variable));
        } catch (Exception e) {
            return 0;
        }
    }

    public void SetDouble(String variable, double value) {
        dataStored.put(variable, String.valueOf(value));
        SyncFileWithData();
    }

    public void ClearSave() {
        // The map is replaced and the file rewritten, so a later SyncDataWithFile brings nothing
        // back.
        dataStored = new HashMap<>();
        SyncFileWithData();
    }

    public void SyncFileWithData() {
        File saveFile = new File(getFilesDir(), SAVE_FILE_NAME);

        JSONObject outputJson;

        // Opening the FileWriter truncates the existing file before the new JSON is written.
        try (FileWriter writer = new FileWriter(saveFile)) {
            // A fresh object on each call means the file holds exactly the current map, with every
            // value written as a JSON string.
            outputJson = new JSONObject();

            Iterator<String> iter = dataStored.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                outputJson.put(key, dataStored.get(key));
            }

            writer.write(outputJson.toString());

        } catch (Exception e) {
            System.err.println("ERROR WHILE UPDATING BACKUP DATA");
            e.printStackTrace();
        }
    }

    public void SyncDataWithFile() {
        File saveFile = new File(getFilesDir(), SAVE_FILE_NAME);

        try (Scanner fileScanner = new Scanner(saveFile)) {
            StringBuilder concat = new StringBuilder();

            while (fileScanner.hasNextLine()) {
                // Lines are joined with no separator, and the result is parsed as one JSON object.
                concat.append(fileScanner.nextLine());
            }
            JSONObject dataJson = new JSONObject(concat.toString());

            Iterator<String> iter = dataJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = dataJson.getString(key);

                // Restored keys overwrite matching entries and leave other keys in place; a
                // missing file or bad JSON ends in the catch before any entry is put.
                dataStored.put(key, value);
            }
        } catch (Exception e) {
            System.err.println("ERROR WHILE SyncDataWithFile");
            e.printStackTrace();
        }
    }
}
