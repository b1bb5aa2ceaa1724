/*
 * Runs the backup agent as Android's backup manager makes it, and checks the map and its file.
 */
package com.zalsalix.nativebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataInputBuilder;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private Backup backup;

    @Before
    public void setUp() {
        // Created through Robolectric's backup agent controller, so getFilesDir and getCacheDir
        // work as on a device.
        backup = Robolectric.buildBackupAgent(Backup.class).create().get();
    }

    private File saveFile() {
        return new File(backup.getFilesDir(), Backup.SAVE_FILE_NAME);
    }

    /**
     * Parses the whole save file as one JSON object.
     */
    private JSONObject savedJson() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(saveFile().toPath()), "UTF-8"));
    }

    /**
     * Writes the JSON as the save file, then calls onRestore with empty backup data and app
     * version 1, so only the file's contents can change the values.
     */
    private void restore(String json) throws Exception {
        try (FileWriter writer = new FileWriter(saveFile())) {
            writer.write(json);
        }
        // Created first because ParcelFileDescriptor.open with read-write mode alone does not
        // create a missing file.
        File state = new File(backup.getCacheDir(), "state");
        state.createNewFile();
        backup.onRestore(BackupDataInputBuilder.newBuilder().build(), 1L,
                ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE));
    }

    @Test
    public void keepsEachTypeAndSavesItAsJsonStrings() throws Exception {
        backup.SetInt("coins", 250);
        backup.SetString("name", "Ada");
        backup.SetBool("music", true);
        backup.SetDouble("speed", 1.5);

        assertEquals(250, backup.GetInt("coins"));
        assertEquals("Ada", backup.GetString("name"));
        assertTrue(backup.GetBool("music"));
        assertEquals(1.5, backup.GetDouble("speed"), 0);
        // The file is read without any sync call, so each setter already wrote it; all four values
        // are stored as strings, 250 as "250".
        JSONObject saved = savedJson();
        assertEquals(4, saved.length());
        assertEquals("250", saved.get("coins"));
        assertEquals("true", saved.get("music"));
        assertEquals("1.5", saved.get("speed"));
    }

    @Test
    public void missingKeysAndUnparsableTextFallBack() {
        backup.SetString("name", "Ada");

        // A stored text that does not parse, like "Ada", and an absent key both give 0, 0.0 or
        // false.
        assertEquals(0, backup.GetInt("name"));
        assertEquals(0.0, backup.GetDouble("name"), 0);
        assertFalse(backup.GetBool("name"));
        assertEquals(0, backup.GetInt("missing"));
        assertEquals(0.0, backup.GetDouble("missing"), 0);
        assertFalse(backup.GetBool("missing"));
    }

    @Test
    public void clearSaveEmptiesTheFileToo() throws Exception {
        backup.SetInt("coins", 250);

        // After ClearSave and a sync the getters return 0 and null and the file holds an empty
        // JSON object.
        backup.ClearSave();
        backup.SyncDataWithFile();

        assertEquals(0, backup.GetInt("coins"));
        assertNull(backup.GetString("coins"));
        assertEquals(0, savedJson().length());
    }

    @Test
    public void restoreMergesTheFileAndIgnoresBadJson() throws Exception {
        backup.SetInt("coins", 250);
        backup.SetInt("level", 3);

        // Merging: coins is overwritten to 900, name is added, and level, absent from the file,
        // keeps 3.
        restore("{\"coins\":\"900\",\"name\":\"Ada\"}");
        assertEquals(900, backup.GetInt("coins"));
        assertEquals("Ada", backup.GetString("name"));
        assertEquals(3, backup.GetInt("level"));

        // Cut-off JSON leaves every value as it was.
        restore("{\"coins\":");
        assertEquals(900, backup.GetInt("coins"));
        assertEquals("Ada", backup.GetString("name"));
    }
}
