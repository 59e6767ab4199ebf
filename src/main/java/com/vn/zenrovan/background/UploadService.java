/*
 * Uploads a recorded mix file to the server in the background and then updates local state from
 * the answer. Each start reads a file path and a record id from the intent extras into fields and
 * launches an AsyncTask. The task posts a multipart request holding the file, the token and the
 * record id off the main thread. Back on the main thread, a failed result is stored as a failed
 * upload in a local database. On success the file, the top-level entries of the app folder and the
 * record's database row are deleted, and the service then stops itself.
 */
package com.vn.zenrovan.background;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.helper.DatabaseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {

    /**
     * These fields live as long as the service and a second start overwrites them, so each upload
     * task copies them when it is created.
     */
    String userMixFilePath = "";
    String idRecord = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This returns straight away, because the upload itself runs on the AsyncTask.
        getDataFromSave(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void getDataFromSave(Intent data) {
        // A null intent starts no upload. Missing extras still start one, reusing the earlier
        // field values, which are empty strings on the first start.
        if (data != null) {
            Bundle results = data.getExtras();
            if (results != null) {
                userMixFilePath = results.getString("userMixFilePath");
                idRecord = results.getString("idRecord");
            }
            new AsyncTaskUploadFile().execute();
        }
    }

    private class AsyncTaskUploadFile extends
            AsyncTask<Void, Void, String> {
        private final String userMixFilePath = UploadService.this.userMixFilePath;
        private final String idRecord = UploadService.this.idRecord;

        @Override
        protected String doInBackground(Void... arg0) {
            // Stays empty if the file is missing; onPostExecute then passes this empty string to
            // JSONObject, which rejects it, and the catch records the upload as failed.
            String uploadResult = "";
            File file = new File(userMixFilePath);
            if (file.exists()) {
                MultipartEntity reqEntity = new MultipartEntity();
                reqEntity = addPartDataRecord(reqEntity, file, idRecord);
                // A blocking request, made on the AsyncTask's worker thread.
                uploadResult = CommonActivity.httpRequest(reqEntity,
                        "https://upload.example/save/saveRecorder");

            } else {
                Log.d("SaveRecordActivity", "file userMixFilePath not fount  ");
            }
            return uploadResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("SaveRecordActivity", "service result: " + result);
            // Only a result other than "ERROR" is parsed; a failed request is stored as failed too.
            if (!result.equals("ERROR")) {
                parseResult(result, idRecord, userMixFilePath);
            } else {
                savePathRecordFailed(idRecord, userMixFilePath);
                // stopSelf is needed here because parseResult, which stops the service on the
                // other path, is skipped.
                stopSelf();
            }
        }
    }

    /**
     * Opens a new DatabaseHandler on each call and records the id and path as a failed upload.
     */
    private void savePathRecordFailed(String id, String path) {
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        dbHandler.addRecordFailed(id, path);
    }

    /**
     * Only status "90" and "200" act: "90" records a failure, "200" removes the local files and
     * the database row, and any other status changes nothing. Every path, the catch included, ends
     * in stopSelf.
     */
    private void parseResult(String resultServer, String idRecord, String userMixFilePath) {

        try {
            JSONObject jResult = new JSONObject(resultServer);
            String status = jResult.getString("status");
            if (status.equals("90")) {
                savePathRecordFailed(idRecord, userMixFilePath);
            } else if (status.equals("200")) {
                deleteRecursive(new File(userMixFilePath));
                deleteFolderAll();
                // The row is deleted only when the app-wide handler exists; otherwise the database
                // stays as it is.
                if (VTApp.dbHandler != null) {
                    VTApp.dbHandler.deleteRecord(idRecord);
                }
            }

        } catch (JSONException e) {
            Log.d("SaveRecordActivity", "failed e" + e.toString());
            savePathRecordFailed(idRecord, userMixFilePath);
            e.printStackTrace();
        }
        stopSelf();
    }


    private void deleteFolderAll() {
        // Targets a fixed folder under external storage; only its direct children are looked at.
        File fileOrDirectory = new File(Environment.getExternalStorageDirectory() + "/Pepsi KaraIdol");
        if (fileOrDirectory.isDirectory()) {
            fileOrDirectory.listFiles();
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    // Keeps the SDK work folders, deletes everything else at top level
                    for (File childF : fileOrDirectory.listFiles()) {
                        try {
                            if (!childF.getName().equals("sdkWorkDir") && !childF.getName().equals("md") && !childF.getName().equals("mt")) {
                                // File.delete returns false on a non-empty folder and leaves it,
                                // so only files and empty folders are removed.
                                childF.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    fileOrDirectory.delete();
            }
        }

    }

    /**
     * For a directory, only its direct children are deleted and the directory itself stays; a
     * non-empty child folder also stays because delete fails on it. A plain file is deleted
     * directly.
     */
    private void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                Log.d("UploadVideo", "isDirectory() = " + fileOrDirectory.isDirectory());
                for (File child : fileOrDirectory.listFiles()) {
                    try {
                        boolean isDelete = child.delete();
                        Log.d("UploadVideo", "isDelete = " + isDelete);
                    } catch (Exception e) {
                        Log.d("UploadVideo", "e = " + e.toString());
                        e.printStackTrace();
                    }

                }
            } else {
                boolean isDelete = fileOrDirectory.delete();
                Log.d("UploadVideo", "fileOrDirectory.delete() = " + isDelete);
            }
        } else {
            Log.d("UploadVideo", "file not exists");
        }
    }

    @Override
    public boolean deleteFile(String name) {
        try {
            File file = new File(name);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * All three bodies are built before any part is added, so if a StringBody throws, the entity
     * comes back with no parts.
     */
    private MultipartEntity addPartDataRecord(MultipartEntity mpEntity,
                                              File fileRecordVideo, String idRecord) {
        try {
            ContentBody cbidRecord = new StringBody(idRecord);

            ContentBody token = new StringBody(VTApp.gToken);

            ContentBody cbFile = new FileBody(fileRecordVideo);

            mpEntity.addPart("linkStream", cbFile);

            mpEntity.addPart("token", token);
            mpEntity.addPart("recordId", cbidRecord);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mpEntity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
