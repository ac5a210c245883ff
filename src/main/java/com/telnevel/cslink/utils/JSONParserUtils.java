/*
 * Stores the logged-in userId and userKey in a small JSON file in the app's internal files folder
 * and reads them back into this object. A caller first passes the values and a SharedPreferences
 * through JSONParserProcess. After that, initWrite creates the folder, writes the file and sets
 * the "CYN" flag. JsonFilemodify rewrites the file and then reloads it, and JsonFileRead loads
 * both fields from the file. Every I/O or parse error is printed and swallowed, so a failed read
 * leaves the fields as they were.
 */
package com.telnevel.cslink.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONParserUtils {

    private static final String TAG = JSONParserUtils.class.getSimpleName();

    SharedPreferences sp;

    private String jsonFileName = "CSLink.JSON";
    private String userId;
    private String userKey;
    // 앱 전용 저장소의 CSLinkJsonFile 폴더 (다른 앱이 읽을 수 없다)
    private String jsonFilePath;

    public JSONParserUtils(Context context) {
        // The folder path ends in a slash, so the file name is appended directly to it.
        jsonFilePath = context.getFilesDir() + "/CSLinkJsonFile/";
    }

    /**
     * This only stores the values. It must run before initWrite, which calls sp, and before the
     * write methods, which use userId and userKey.
     */
    public void JSONParserProcess(String userId, String userKey, SharedPreferences sp) {

        this.userId = userId;
        this.userKey = userKey;
        this.sp = sp;
    }

    public void JsonFilemodify() {
        try {
            // The file is written only when both values are present. Otherwise the method goes
            // straight to the reread in finally.
            if (userId != null && userKey != null) {

    // JSONObject writing
    JSONObject obj = new JSONObject();

        obj.put("userId", userId);
        obj.put("userKey", userKey);

                // FileWriter replaces the existing content. The CSLinkJsonFile folder must already
                // exist, which initWrite ensures; if it does not, the exception is only printed.
                FileWriter file = new FileWriter(jsonFilePath + jsonFileName);
                try {
                    file.write(obj.toJSONString());
                    file.flush();
                } finally {
                    file.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            // The finally block always rereads the file. After a skipped or failed write, the
            // fields therefore take whatever the file already holds.
            JsonFileRead();
        }
    }

    public void JsonFileRead() {


        JSONParser parser = new JSONParser();

        try {

            FileReader reader = new FileReader(jsonFilePath + jsonFileName);
            Object obj;
            try {
                obj = parser.parse(reader);
            } finally {
                reader.close();
            }

            JSONObject jsonObject = (JSONObject) obj;

            // A key missing from the file makes get return null, so the field becomes null.
            userId = (String) jsonObject.get("userId");
            Log.i(TAG, "Modify userId from JSon File : " + userId);
            userKey = (String) jsonObject.get("userKey");
            Log.i(TAG, "Modify userKey from JSon File");
      } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void initWrite() {

        JSONObject obj = new JSONObject();
        obj.put("userId", userId);
        obj.put("userKey", userKey);

        try {

            String jsonFileName = "CSLink.JSON";
            File jsonFileDir = new File(jsonFilePath);
 
            if(!jsonFileDir.exists())
            {
                // mkdir creates only the last folder level, which is enough because getFilesDir
                // already exists.
                jsonFileDir.mkdir();
            }
            // The CYN flag below is committed only after the write succeeds. An IOException skips
            // it, so the flag never claims a file that was not written.
            FileWriter file = new FileWriter(jsonFilePath + jsonFileName);
            try {
                file.write(obj.toJSONString());
                file.flush();
            } finally {
                file.close();
            }

            // 로컬에 userId, userKey 가 등록 되었다는것을 표시 :
            sp.edit().putBoolean("CYN", true).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "obj userId : " + userId);
    }

}
