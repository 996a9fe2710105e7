package me.ralratia.sticky.storage;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A utility for performing read/write operations on Drive files via the REST API and opening a
 * file picker UI via Storage Access Framework.
 */
public class DriveServiceHelper {
    public static final String TAG = DriveServiceHelper.class.getName();
    private static final String APP_FOLDER_NAME = "Sticky Backup";
    private static final String FILE_PREFIX = "sticky-";
    /**
     * One worker thread, so all Drive requests run one at a time in the order they were submitted,
     * never on the caller's thread.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Creates a folder in App Data Folder of Google Drive and returns the file ID of the new folder.
     *
     * @param callback Handler for the request
     */
    public void createAppFolder(Callback callback) {
        // Defaults to the app data folder, which only this app can see.
        createAppFolder(callback, true);
    }

    /**
     * Creates a folder in Google Drive and returns the file ID of the new folder.
     *
     * @param callback Handler for the request
     * @param folderType true -> App Data Folder
     *                   false -> User's Google Drive
     */
    public void createAppFolder(Callback callback,
                                boolean folderType) {
        // The callback runs on the executor thread, not on the thread that called this method.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The parent starts as the user's root and is replaced just below when folderType
                // is true.
                File metadata = new File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName(APP_FOLDER_NAME);
                // set parent to folder whose content only visible to app
                if (folderType){
                    metadata.setParents(Collections.singletonList("appDataFolder"));
                }
                try {
                    // Only the id field is requested, so the returned File carries no name or
                    // dates.
                    File googleFile = mDriveService.files().create(metadata).setFields("id").execute();
                    if ( googleFile==null ){
                        IOException e = new IOException("Null result when requesting file creation.");
                        callback.onError(new Result.Error<FileData>(e));
                    }else {
                        Result.Success<FileData> result = new Result.Success<FileData>(
                                new FileData(googleFile,null)
                        );
                        callback.onComplete(result, false);
                    }
                }catch (GoogleJsonResponseException e){
                    callback.onError(new Result.Error<FileData>(e));
                } catch (IOException e) {
                    callback.onError(new Result.Error<FileData>(e));
                }
            }
        });
    }

    /**
     * Creates a text file in the user's My Drive folder and returns its file ID.
     */
    public void createFile(String name, String parentFolder, Callback callback) {
        // searchBackupData matches the literal 'sticky-' in names, so a different FILE_PREFIX
        // would keep new files out of its results.
        String completeFileName = FILE_PREFIX + name;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // parentFolder is a folder id, such as the one from createAppFolder; the file is
                // created with metadata only, and its content is written later by saveFile.
                File metadata = new File()
                        .setParents(Collections.singletonList(parentFolder))
                        .setMimeType("application/json")
                        .setName(completeFileName);

                File googleFile;
                try {
                    googleFile = mDriveService.files().create(metadata).execute();
                }catch (GoogleJsonResponseException e){
                    callback.onError(new Result.Error<FileData>(e));
                    return;
                }catch (IOException e){
                    callback.onError(new Result.Error<FileData>(e));
                    return;
                }

                if (googleFile == null) {
                    IOException e = new IOException("Null result when requesting file creation.");
                    callback.onError(new Result.Error<FileData>(e));
                }else {
                    Result.Success<FileData> result = new Result.Success<FileData>(
                            new FileData(googleFile,null)
                    );
                    callback.onComplete(result, false);
                }
            }
        });
    }

    /**
     * Opens the file identified by {@code fileId} and passes its metadata and contents to the
     * callback.
     */
    public void readFile(String fileId, Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Retrieve the metadata as a File object.
                File googleFile;
                try {
                    // Two requests are made: this one fetches the metadata, the one below fetches
                    // the content.
                    googleFile = mDriveService.files().get(fileId).execute();
                }catch (GoogleJsonResponseException e){
                    Result.Error<FileData> result = new Result.Error<FileData>(e);
                    callback.onError(result);
                    return;
                }catch (IOException e){
                    Result.Error<FileData> result = new Result.Error<FileData>(e);
                    callback.onError(result);
                    return;
                }

                // InputStreamReader without a charset decodes with the platform default charset.
                try(InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is))){
                    StringBuilder fileContentBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators and none are added back, so "a\nb" is
                        // returned as "ab".
                        fileContentBuilder.append(line);
                    }
                    String fileContent = fileContentBuilder.toString();

                    Result.Success<FileData> result = new Result.Success<FileData>(
                            new FileData(googleFile,fileContent)
                    );
                    callback.onComplete(result, false);
                }catch (GoogleJsonResponseException e){
                    Result.Error<FileData> result = new Result.Error<FileData>(e);
                    callback.onError(result);
                }catch (IOException e){
                    Result.Error<FileData> result = new Result.Error<FileData>(e);
                    callback.onError(result);
                }

            }
        });

    }

    /**
     * Updates the file identified by {@code fileId} with the given {@code name} and {@code
     * content}.
     */
    public Task<Void> saveFile(String fileId, String name, String content) {
        // In this variant a failure surfaces as a failed Task, not through a callback.
        return Tasks.call(mExecutor, () -> {
            // Create a File containing any metadata changes.
            File metadata = new File().setName(name);

            // Convert content to an AbstractInputStreamContent instance.
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);

            // Update the metadata and contents.
            mDriveService.files().update(fileId, metadata, contentStream).execute();
            return null;
        });
    }

    /**
     * Callback variant of saveFile: onError on failure, otherwise onComplete with a Success
     * holding null.
     */
    public void saveFile(String fileId, String name, String content, Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Create a File containing any metadata changes.
                File metadata = new File().setName(name);

                // Convert content to an AbstractInputStreamContent instance.
                ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);

                // Update the metadata and contents.
                try {
                    mDriveService.files().update(fileId, metadata, contentStream).execute();
                }catch (GoogleJsonResponseException e){
                    Result.Error<Void> result = new Result.Error<Void>(e);
                    callback.onError(result);
                    return;
                }catch (IOException e){
                    Result.Error<Void> result = new Result.Error<Void>(e);
                    callback.onError(result);
                    return;
                }
                Result.Success<Void> result = new Result.Success<Void>(null);
                callback.onComplete(result, false);
            }
        });
    }

    /**
     * Delete files which have specific IDs.
     * @param fileIds IDs of files which should be deleted
     * @param callback Implementation of callback
     */
    public void deleteFiles(String[] fileIds, Callback callback){
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Files are deleted one by one; the first failure reports and stops, so earlier
                // files stay deleted and later ones are left alone. An empty array reports success
                // at once.
                for (String fileId : fileIds){
                    try {
                        mDriveService.files().delete(fileId).execute();
                    }catch (GoogleJsonResponseException e){
                        Result.Error<Void> result = new Result.Error<Void>(e);
                        callback.onError(result);
                        return;
                    }catch (IOException e){
                        Result.Error<Void> result = new Result.Error<Void>(e);
                        callback.onError(result);
                        return;
                    }
                }

                Result.Success<Void> result = new Result.Success<Void>(null);
                callback.onComplete(result, false);
            }
        });
    }

    /**
     * Delete a file has specific ID.
     * @param fileId ID of a file which should be deleted
     * @param callback Implementation of callback
     */
    public void deleteFile(String fileId, Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mDriveService.files().delete(fileId).execute();
                }catch (GoogleJsonResponseException e){
                    Result.Error<Void> result = new Result.Error<Void>(e);
                    callback.onError(result);
                    return;
                }catch (IOException e){
                    Result.Error<Void> result = new Result.Error<Void>(e);
                    callback.onError(result);
                    return;
                }

                Result.Success<Void> result = new Result.Success<Void>(null);
                callback.onComplete(result, false);
            }
        });
    }

    /**
     * Returns a {@link FileList} containing the files in the app data folder.
     */
    public Task<FileList> queryFiles() {
        // Returns only the first page of results, since no page token is followed.
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("appDataFolder").execute());
    }

    /**
     * Returns an {@link Intent} for opening the Storage Access Framework file picker.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");

        return intent;
    }

    /**
     * Search data backup files which should be found in App Data Folder
     * @throws IOException
     */
    public void searchBackupData(String parentFolderID, Callback callback) throws IOException{
        // Failures are reported through callback.onError on the executor thread; nothing is thrown
        // to the caller.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String pageToken = null;
                List<FileData> result = new ArrayList<>();

                do {
                    FileList files;
                    try {
                        // parentFolderID is placed between single quotes inside the query. The
                        // fields mask keeps the next page's token and limits each File to id,
                        // name, createdTime and modifiedTime, and createdTime desc puts the newest
                        // backup first.
                        files = mDriveService.files().list()
                                .setSpaces("appDataFolder")
                                .setQ("name contains 'sticky-' and '"
                                        + parentFolderID + "' in parents and trashed = false")
                                .setOrderBy("createdTime desc")
                                .setFields("nextPageToken,files(id,name,createdTime,modifiedTime)")
                                .setPageToken(pageToken)
                                .execute();
                    }catch (GoogleJsonResponseException e){
                        Result.Error<List<FileData>> errorResult
                                = new Result.Error<List<FileData>>(e);
                        callback.onError(errorResult);
                        return;
                    }catch (IOException e){
                        Result.Error<List<FileData>> errorResult
                                = new Result.Error<List<FileData>>(e);
                        callback.onError(errorResult);
                        return;
                    }

                    for (File file : files.getFiles()){
                        result.add(new FileData(file, null));
                    }

                    // check should get next page
                    pageToken = files.getNextPageToken();
                }while (pageToken != null);

                Result.Success<List<FileData>> finalResult
                        = new Result.Success<List<FileData>>(result);
                // The two search methods pass true as isList; every other method passes false.
                callback.onComplete(finalResult, true);
            }
        });
    }

    /**
     * Search data backup folders in App Data folder
     * @throws IOException
     */
    public void searchAppFolder(Callback callback) throws IOException {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String pageToken = null;
                List<FileData> result = new ArrayList<>();

                do {
                    FileList files;
                    try {
                        // Matches every folder in the app data space that is not trashed, whatever
                        // its name, newest first.
                        files = mDriveService.files().list()
                                .setQ("mimeType='application/vnd.google-apps.folder' and trashed=false")
                                .setOrderBy("createdTime desc")
                                .setSpaces("appDataFolder")
                                .setPageToken(pageToken)
                                .execute();
                    }catch (GoogleJsonResponseException e){
                        Result.Error<List<FileData>> errorResult
                                = new Result.Error<List<FileData>>(e);
                        callback.onError(errorResult);
                        return;
                    }catch (IOException e){
                        Result.Error<List<FileData>> errorResult
                                = new Result.Error<List<FileData>>(e);
                        callback.onError(errorResult);
                        return;
                    }
                    // The count covers the current page only, not the running total.
                    Log.d(TAG, "Found directories counts:"+files.getFiles().size());

                    for (File file : files.getFiles()){
                        result.add(new FileData(file, null));
                    }

                    // check should get next page
                    pageToken = files.getNextPageToken();
                }while (pageToken != null);

                Result.Success<List<FileData>> finalResult = new Result.Success<List<FileData>>(result);
                callback.onComplete(finalResult, true);
            }
        });
    }

    /**
     * Opens the file at the {@code uri} returned by a Storage Access Framework {@link Intent}
     * created by {@link #createFilePickerIntent()} using the given {@code contentResolver}.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        // Runs on the same executor, so it waits behind any queued Drive requests.
        return Tasks.call(mExecutor, () -> {
            // Retrieve the document's display name from its metadata.
            String name;
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                // A null or empty cursor makes the Task fail with an IOException before any
                // content is read.
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = cursor.getString(nameIndex);
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }

            // Read the document's contents as a String.
            String content;
            try (InputStream is = contentResolver.openInputStream(uri);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line terminators are dropped here too, so multi-line files come back as one
                    // joined line.
                    stringBuilder.append(line);
                }
                content = stringBuilder.toString();
            }

            return Pair.create(name, content);
        });
    }

    /**
     * Both methods are called on the executor thread. onError gets a Result.Error; onComplete gets
     * a Result.Success whose data is a FileData, a List of FileData or null, depending on the
     * method.
     */
    public interface Callback{
        void onError(Result<?> result);
        void onComplete(Result<?> result, boolean isList);
    }

    /**
     * Non-static inner class, so each instance holds its DriveServiceHelper; contents is null
     * unless the object came from readFile.
     */
    public class FileData {
        public File file;
        public String contents;

        FileData(File file, String contents){
            this.file = file;
            this.contents = contents;
        }
    }
}
