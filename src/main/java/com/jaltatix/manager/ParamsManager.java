/*
 * Keeps a string map of settings in memory, loaded from a hidden file on external storage and from
 * a private SharedPreferences file, and writes it back to that file ten seconds after the last
 * change. init reads the file first, then copies every non-null preference over it, so preference
 * values win. Each change (save, del, clear and the preference import) re-posts one shared
 * Runnable on a Handler, so a burst of changes ends in a single write. Values are kept as text and
 * only typed when read through getValue.
 */
package com.jaltatix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;

import com.jaltatix.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ParamsManager {
    private static final String TAG = ParamsManager.class.getSimpleName();
    private Context context;
    /**
     * Created by the first getInstance call; the context given in any later call is ignored.
     */
    private static ParamsManager instance;
    private static final String FileName = ".JaltatixParams";
    /**
     * Created on first post and reused, so removeCallbacks can cancel a write that is still
     * pending.
     */
    private Runnable saveFileCallback;
    private Handler handler = new Handler();
    /**
     * Holds the current settings until saveFile writes them; every value is stored as its toString
     * text.
     */
    private HashMap<String, String> keyValues = new HashMap<String, String>();

    public ParamsManager(Context context)
    {
        this.context = context;
    }

    public static ParamsManager getInstance(Context context)
    {
        if(instance == null)
            instance = new ParamsManager(context);
        return instance;
    }

    public void init()
    {
        readParams();
        // Order matters: readParams only adds keys not yet present, while the preference import
        // overwrites, so a key found in both sources ends up with the preference value.
        readFromSharedPreferences();
    }

    private void readFromSharedPreferences() {
        try{
            Log.i(TAG, "readFromSharedPreferences:begin");
            SharedPreferences pref = context.getSharedPreferences("PocSettingFile", Context.MODE_PRIVATE);
            Map<String,?> keys = pref.getAll();
            for(Map.Entry<String, ?> entry : keys.entrySet()){
                String key = entry.getKey();
                Object value = entry.getValue();
                if(value != null) {
                    Log.i(TAG, "readFromSharedPreferences:key:" + key + ",value:" + value);
                    keyValues.put(key, value.toString());
                }
            }
            // Schedules a write so the imported preference values also reach the params file.
            postSaveFileCallback();
            Log.i(TAG, "readFromSharedPreferences:end");
        }
        catch(Exception ex)
        {
            Log.i(TAG, "readFromSharedPreferences:" + ex.getMessage());
        }
    }

    public void readParams()
    {
        Log.i(TAG, "readParams:begin");
        File file = getParamsFile();
        if(file.exists() && !file.isDirectory())
        {
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new FileReader(file));
                String strLine = reader.readLine();
                while(strLine != null)
                {
                    Log.i(TAG, "readParams:" + strLine);
                    // split only at the first '=' so values containing '=' stay intact
                    String[] parts = strLine.trim().split("=", 2);
                    // Lines without '=' are skipped; a line "name=" gives parts ["name", ""] and
                    // stores an empty value.
                    if(parts.length >= 2)
                    {
                        String key = parts[0];
                        String value = parts[1];
                        // A file line never replaces a value already in memory, so calling
                        // readParams again keeps changes made through save.
                        if(!keyValues.containsKey(key))
                            keyValues.put(key, value);
                    }
                    strLine = reader.readLine();
                }
            }
            catch(Exception ex)
            {
                Log.e(TAG, "readParams:" + ex.getMessage());
            }
            finally
            {
                try {
                    if(reader != null)
                        reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "readParams:" + e.getMessage());
                }
            }
            Log.i(TAG, "readParams:end");
        }

    }

    private File getParamsFile()
    {
        return new File(Environment.getExternalStorageDirectory() + "/" + FileName);
    }

    public <T> void save(String key, T value) {
        try {
            Log.i(TAG, "save:key:" + key + ",value:" + value);
            // A null value removes the key, so the next getValue returns the caller's default.
            if(value == null) {
                keyValues.remove(key);
            }
            else {
                keyValues.put(key, value.toString());
            }
            postSaveFileCallback();
        } catch (Exception e) {
            Log.i(TAG, "save:" + e.getMessage());
        }
    }

    public <T> T getValue(String key, T defaultValue) throws Exception {
        try {
            String value = keyValues.get(key);
            if(value == null)
                return defaultValue;

            // A missing key returns the default whatever its type; otherwise the text is converted
            // to the default's type. For example, "1" with default 0 gives Integer 1, and "yes"
            // with default false gives false, because Boolean.valueOf returns true only for "true"
            // ignoring case. Text that cannot be parsed, such as "abc" for an Integer, is caught
            // and logged, and a default of any other type falls through, both ending in the "error
            // type" exception.
            if(defaultValue == null || defaultValue instanceof String)
            {
                return (T) keyValues.get(key);
            }
            else if(defaultValue instanceof Boolean)
            {
                return (T)Boolean.valueOf(value);
            }
            else if(defaultValue instanceof Float)
            {
                return (T)Float.valueOf(value);
            }
            else if(defaultValue instanceof Integer)
            {
                return (T)Integer.valueOf(keyValues.get(key));
            }
            else if(defaultValue instanceof Long)
            {
                return (T)Long.valueOf(keyValues.get(key));
            }
            else if(defaultValue instanceof Double)
            {
                return (T)Double.valueOf(keyValues.get(key));
            }

        } catch (Exception e) {
            Log.i(TAG, "getValue:" + e.getMessage());
        }
        throw new Exception("error type");
    }

    class SaveFileCallback implements Runnable {
        @Override
        public void run(){
            Log.i(TAG, "SaveFileCallback");
            saveFile();
        }
    }

    public void postSaveFileCallback(){
        Log.i(TAG, "postSaveFileCallback");
        handler.removeCallbacks(saveFileCallback);
        if(saveFileCallback == null) {
            saveFileCallback = new SaveFileCallback();
        }
        // 10 * 1000 ms is a ten-second delay, measured from the most recent call.
        handler.postDelayed(saveFileCallback, 10 * 1000);
    }

    public void saveFile() {
        Log.i(TAG, "saveFile:begin");
        FileWriter writer = null;
        try
        {
            File file = getParamsFile();
            // An empty map deletes the file, so clear() removes it on the next write.
            if (keyValues.size() == 0 && file.exists())
                file.delete();

            if (keyValues.size() > 0) {
                // Writing to a ".tmp" sibling and then renaming it keeps the old file whole if the
                // write fails; writer is set to null after closing so the finally block does not
                // close it again.
                File tmp = new File(file.getPath() + ".tmp");
                writer = new FileWriter(tmp);
                String LineSeparator = System.getProperty("line.separator");
                String line;
                Log.i(TAG, "saveFile:write");
                for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    // Each entry becomes one "key=value" line, the same format readParams splits
                    // at the first '='.
                    line = entry.getKey() + "=" + entry.getValue() + LineSeparator;
                    writer.write(line);
                }
                writer.close();
                writer = null;
                if (!tmp.renameTo(file))
                    throw new IOException("rename failed");
            }
        }
        catch(IOException ex)
        {
            Log.e(TAG, "saveFile:" + ex.getMessage());
        }
        finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                Log.e(TAG, "saveFile:" + e.getMessage());
            }
        }
        Log.i(TAG, "saveFile:end");
    }

    public void del(String key) {
        Log.i(TAG, "del:" + key);
        keyValues.remove(key);
        postSaveFileCallback();
    }

    public void clear() {
        Log.i(TAG, "clear");
        keyValues.clear();
        postSaveFileCallback();
    }
}
