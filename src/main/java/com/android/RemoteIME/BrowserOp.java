/*
 * Keeps two string settings, a checked flag and a sort mode, in a small text file and mirrors them
 * in fields. The constructor loads the file and, when load reports failure, fills any missing
 * field with a default and writes the file back. Each setter updates its field and rewrites the
 * whole file at once, and getData and setData route a key name to the matching getter or setter.
 * The file has the form is_checked:VALUE;sort_mode:VALUE; which save writes and getString parses.
 */
package com.android.RemoteIME;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class BrowserOp {
    public static final String BY_NAME = "by_name";
    private static final String CONFIG_PATH = "/data/data/com.android.RemoteIME/files/browser.cfg";
    public static final String FALSE = "false";
    private static final String IS_CHECKED = "is_checked";
    private static final String SORT_MODE = "sort_mode";
    private static final String TAG = "BrowserOp";
    public static final String TRUE = "true";
    private File mFile = new File(CONFIG_PATH);
    private String is_checked;
    private String sort_mode;

    public BrowserOp() {
        // load returns -1 when either field could not be read, so a field that did load keeps its
        // value and only a null one takes its default.
        if (load() < 0) {
            if (this.is_checked == null) {
                this.is_checked = FALSE;
            }
            if (this.sort_mode == null) {
                this.sort_mode = BY_NAME;
            }
            save();
        }
    }

    /**
     * Any key other than the two known names, or a null key, gives null.
     */
    public String getData(String key) {
        if (key != null) {
            if (key.equals(IS_CHECKED)) {
                return getChecked();
            }
            if (key.equals(SORT_MODE)) {
                return getSortMode();
            }
        }
        return null;
    }

    /**
     * A null key or value, or an unknown key, changes nothing and writes nothing.
     */
    public void setData(String key, String value) {
        if (key != null && value != null) {
            if (key.equals(IS_CHECKED)) {
                setChecked(value);
            } else if (key.equals(SORT_MODE)) {
                setSortMode(value);
            }
        }
    }

    public String getChecked() {
        return this.is_checked;
    }

    public String getSortMode() {
        return this.sort_mode;
    }

    public void setChecked(String checked) {
        this.is_checked = checked;
        save();
    }

    public void setSortMode(String sortMode) {
        this.sort_mode = sortMode;
        save();
    }

    /**
     * Reads at most 100 characters with a single read call, so text past that is never parsed;
     * returns 1 only when both fields were found, else -1.
     */
    public int load() {
        if (!this.mFile.exists()) {
            try {
                this.mFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage().toString());
                return -1;
            }
        }
        try (FileReader fileReader = new FileReader(this.mFile)) {
            char[] buffer = new char[100];
            int read = fileReader.read(buffer);
            String content = new String(buffer, 0, read);
            Log.d(TAG, "load string is " + content);
            this.is_checked = getString(content, IS_CHECKED);
            this.sort_mode = getString(content, SORT_MODE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage().toString());
            return -1;
        }
        return (this.is_checked == null || this.sort_mode == null) ? -1 : 1;
    }

    public boolean save() {
        if (!this.mFile.getParentFile().exists()) {
            this.mFile.getParentFile().mkdirs();
        }
        if (!this.mFile.exists()) {
            try {
                this.mFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage().toString());
                return false;
            }
        }
        // Fields are joined as they stand, so a null field is stored as the text null and is read
        // back later as that string.
        String content = "is_checked:" + this.is_checked + ";sort_mode:" + this.sort_mode + ";";
        Log.d(TAG, "save string is " + content);
        // FileWriter opens without append, so each save replaces the whole file.
        try (FileWriter fileWriter = new FileWriter(this.mFile)) {
            fileWriter.write(content);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage().toString());
            return false;
        }
    }

    // Reads the value stored as "key:value;" in the given text
    private String getString(String content, String key) {
        // Finds the first occurrence of the key plus a colon and scans forward to the next ';'.
        // For is_checked:true;sort_mode:by_name; and key sort_mode, index is 16 and start is 26.
        // The ';' is at 33, so the result is by_name.
        int length = content.length();
        int index = content.indexOf(key + ":");
        if (index >= 0) {
            int start = (key.length() + 1) + index;
            int offset = 0;
            while (true) {
                if (content.charAt(start + offset) != ';') {
                    offset++;
                } else if (start >= length || start + offset >= length) {
                    Log.e(TAG, "index error, when get " + key);
                    break;
                } else {
                    Log.d(TAG, key + ", start:" + start + ",end:" + (start + offset));
                    String substring = content.substring(start, start + offset);
                    Log.d(TAG, "load " + key + " is " + substring);
                    return substring;
                }
            }
        }
        return null;
    }
}
