/*
 * Stores plain strings in the app's private internal storage, one file per CacheFile key.
 * readCache and writeCache turn a key into a file name through FILE_NAMES and pass it to readFile
 * and writeFile, which can also be called with any file name. Failures are logged and not
 * rethrown: a failed read returns an empty string, and a failed write gives the caller no signal.
 */
package com.seldalin.vreammusicstreamforyoutube.cache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileCache {

    public enum CacheFile {
        VIDEOS_TOP_CHART_CACHE, STATIONS_GENRE_CACHE
    }

    private static final String TAG = FileCache.class.getName();


    // Indexed by CacheFile ordinal
    private static String[] FILE_NAMES = {"videos_top_chart.txt", "stations_genre.txt"};



    public static String readCache(Context context,CacheFile key){
        String fileName = FILE_NAMES[key.ordinal()];
        return FileCache.readFile(context,fileName);
    }

    public static String readFile(Context context,String fileName) {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators and nothing is appended between lines, so a
                // multi-line file comes back as one joined string.
                while ((receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }

        return ret;
    }

    public static void writeCache(Context context, String data,CacheFile key ) {
        String fileName = FILE_NAMES[key.ordinal()];
        FileCache.writeFile(context,data,fileName);
    }



    public  static void writeFile(Context context,String data,String fileName) {
        // MODE_PRIVATE replaces any existing file content. Try-with-resources closes the writer,
        // which flushes the written data.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {

            outputStreamWriter.write(data);
        }
        catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }
}
