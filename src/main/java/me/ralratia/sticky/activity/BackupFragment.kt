/*
 * Backs up the app's notes as JSON, either to a file the user picks through the system document
 * picker or to files in a Google Drive app-data folder, and restores from either source. Local
 * backup and restore run through three activity-result launchers and the StickyJsonConverter write
 * and restore calls. Drive work starts from a sign-in check that builds a DriveServiceHelper. The
 * helper locates or creates the app folder, then lists, uploads, reads or deletes backups, and
 * each step continues in a callback object. The callbacks share currentDriveStatus, parentFolderId
 * and the cached backup list, and they hand view updates to the main looper through uiHandler. The
 * helper must exist and parentFolderId must be known before any list, upload or delete runs.
 */
package me.ralratia.sticky.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import me.ralratia.sticky.R
import me.ralratia.sticky.common.NetworkUtils
import me.ralratia.sticky.common.PermissionUtils
import me.ralratia.sticky.data.StickyJsonConverter
import me.ralratia.sticky.storage.DriveServiceHelper
import me.ralratia.sticky.storage.Result
import me.ralratia.sticky.ui.DisplayUtils

class BackupFragment : Fragment() {
    /**
     * One listed Drive backup: the timestamp shown in its row and the file id that restore and
     * delete pass to the helper. The timestamp is the modified time, or the created time when the
     * modified time is absent.
     */
    class DriveBackupFile constructor(var modifiedTime: DateTime, var id: String)

    /**
     * Reset to empty and refilled on every isSignIn call; setupViews formats it into the sign-out
     * subtitle.
     */
    private var googleAccountName = ""
    /**
     * Null until setupDriveService runs and set back to null on sign-out. Most Drive paths
     * dereference it with !!, so they must only run after a successful sign-in check.
     */
    private var driveServiceHelper: DriveServiceHelper? = null
    /**
     * The single status that updateDriveViewContents maps to progress, message and list
     * visibility. It is written both from UI handlers and from helper callbacks.
     */
    private var currentDriveStatus = DriveStatus.IDLE
    /**
     * Set only by createDriveBackupFile. dismissLoadingDialog clears it, but only when the dialog
     * is still showing.
     */
    var loadingAlertDialog: AlertDialog? = null
    /**
     * Drive id of the app folder that holds the backups. Null means the folder must be searched
     * for (or created) first, and createAndUploadDriveBackupFile refuses to run while it is null.
     */
    internal var parentFolderId: String? = null
    /**
     * Cache of backups in the order searchBackupData returned them. It is cleared before each
     * search, delete and Drive restore. Rows are drawn for the first MAX_BACKUP_STORE_SIZE
     * entries, and entries past that index are what pruning deletes.
     */
    private val driveBackupFileLists = ArrayList<DriveBackupFile>()
    /**
     * Makes onResume start the initial Drive listing only once per fragment instance, and only
     * after a resume that found the user signed in and online.
     */
    private var isDriveLoaded = false
    /**
     * Main-looper handler. Helper callbacks post view work and folder-id updates through it
     * instead of touching views directly.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Bound in setupViews rather than onCreateView. updateDriveViewContents and
     * updateDriveFileList need it, so setupViews must have run before any posted Drive update
     * executes.
     */
    private lateinit var driveLinearLayout: LinearLayout
    private lateinit var progressView: View
    private lateinit var driveMessageView: TextView

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, which AndroidX requires before the fragment starts. The result code is never
     * checked: any returned intent goes to handleSignInResult, whose listeners decide the outcome.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultData = result.data
            if (resultData != null) {
                handleSignInResult(resultData)
            }
        }

    /**
     * Gets the document chosen by the open-document picker. The user must confirm before
     * restoreFromBackup overwrites the current data. The read and restore then run synchronously
     * inside the dialog's click handler.
     */
    private val restoreLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultData = result.data
            if (resultData != null) {
                val uri = resultData.data
                if (uri != null) {
                    val context = requireContext()
                    MaterialAlertDialogBuilder(context, R.style.AppDialog)
                        .setTitle(getString(R.string.restore_backup_title))
                        .setMessage(getString(R.string.restore_backup_message))
                        .setPositiveButton(R.string.positive_button) { _, _ ->
                            val rootView = requireActivity().findViewById<View>(android.R.id.content)
                            // The boolean returned by the restore only chooses which snackbar
                            // appears, on the activity's content view.
                            if (restoreFromBackup(uri)) {
                                val snackBar =
                                    Snackbar.make(rootView, R.string.restore_backup_success, Snackbar.LENGTH_LONG)
                                DisplayUtils.applySnackbarTheme(snackBar, requireContext())
                                snackBar.show()
                            } else {
                                val snackBar =
                                    Snackbar.make(rootView, R.string.restore_backup_failed, Snackbar.LENGTH_LONG)
                                DisplayUtils.applySnackbarTheme(snackBar, requireContext())
                                snackBar.show()
                            }
                        }
                        .setNegativeButton(R.string.negative_button, null)
                        .show()
                }
            }
        }

    /**
     * Gets the document created by the create-document picker and writes the backup into it
     * immediately, with no confirmation step.
     */
    private val backupLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultData = result.data
            var uri: Uri? = null
            if (resultData != null) {
                uri = resultData.data
                if (uri != null) {
                    val rootView = requireActivity().findViewById<View>(android.R.id.content)
                    // A false result covers a missing JSON string as well as any exception thrown
                    // while writing.
                    if (backupData(uri)) {
                        val snackBar =
                            Snackbar.make(rootView, R.string.backup_success, Snackbar.LENGTH_LONG)
                        DisplayUtils.applySnackbarTheme(snackBar, requireContext())
                        snackBar.show()
                    } else {
                        val snackBar =
                            Snackbar.make(rootView, R.string.backup_failed, Snackbar.LENGTH_LONG)
                        DisplayUtils.applySnackbarTheme(snackBar, requireContext())
                        snackBar.show()
                    }
                }
            }
        }

    /**
     * Only the progress bar and message view are bound here. Click handlers and the file list are
     * wired in setupViews, because onResume re-runs that on every resume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_backup, null)
        progressView = view.findViewById(R.id.drive_progressBar)
        driveMessageView = view.findViewById(R.id.drive_message)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts from IDLE. setupViews may then replace this with NOT_CONNECTED, and
        // the check below reads that value, so the order of these two lines matters.
        currentDriveStatus = DriveStatus.IDLE
        setupViews()
        if (!isDriveLoaded) {
            // isSignIn also builds driveServiceHelper as a side effect, and
            // prepareSearchDriveBackupFiles dereferences that helper. The sign-in check must
            // therefore come first in this condition.
            if (isSignIn() && currentDriveStatus != DriveStatus.NOT_CONNECTED) {
                prepareSearchDriveBackupFiles()
                isDriveLoaded = true
            }
        }
    }

    fun startFiler2FindReadBackupDataLocation(activity: Activity) {
        activity.applicationContext.packageManager
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/*"
        }
        val chooserIntent = Intent.createChooser(intent, activity.resources.getString(R.string.pref_backup_title))
        try {
            restoreLauncher.launch(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            val snackBar = Snackbar.make(
                activity.findViewById(android.R.id.content),
                R.string.need_filer_app,
                Snackbar.LENGTH_LONG
            )
            DisplayUtils.applySnackbarTheme(snackBar, requireContext())
            snackBar.show()
        }
    }

    /**
     * Opens the create-document picker for a JSON file and sends the created uri to
     * backupLauncher. The suggested name is "sticky_" plus a 12-digit year-month-day-hour-minute
     * stamp plus ".json". No-handler failures become a snackbar.
     */
    fun startFiler2FindWriteBackupDataLocation(activity: Activity) {
        activity.applicationContext.packageManager
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            type = "application/json"
            putExtra(
                Intent.EXTRA_TITLE,
                "sticky_${DateFormat.format("yyyyMMddkkmm", System.currentTimeMillis())}.json"
            )
        }
        val chooserIntent = Intent.createChooser(intent, activity.resources.getString(R.string.pref_read_backup_title))
        try {
            backupLauncher.launch(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            val snackbar = Snackbar.make(
                activity.findViewById(android.R.id.content),
                R.string.need_filer_app,
                Snackbar.LENGTH_LONG
            )
            DisplayUtils.applySnackbarTheme(snackbar, requireContext())
            snackbar.show()
        }
    }

    /**
     * Rewires every click listener, replacing any earlier ones, and recomputes sign-in-dependent
     * visibility. It is called from onResume, from sign-out and after a successful sign-in. The
     * view must already exist, because the file-list lookup below uses !!.
     */
    private fun setupViews() {
        // Local Backup
        view?.findViewById<View>(R.id.local_restore)?.setOnClickListener {
            if (!PermissionUtils.hasReadPermission(activity)) {
                PermissionUtils.requestReadPermission(activity) {
                    val snackBar =
                        Snackbar.make(
                            requireActivity().findViewById(android.R.id.content),
                            R.string.need_backup_permission,
                            Snackbar.LENGTH_LONG
                        )
                    DisplayUtils.applySnackbarTheme(snackBar, requireContext())
                    snackBar.setAction(R.string.set) { openApplicationDetailsSettings(requireContext()) }
                        .show()
                }
            }
            startFiler2FindReadBackupDataLocation(requireActivity())
        }
        view?.findViewById<View>(R.id.local_backup)?.setOnClickListener {
            if (!PermissionUtils.hasReadPermission(activity)) {
                PermissionUtils.requestWritePermission(activity) {
                    val snackBar =
                        Snackbar.make(
                            requireActivity().findViewById(android.R.id.content),
                            R.string.need_backup_permission,
                            Snackbar.LENGTH_LONG
                        )
                    DisplayUtils.applySnackbarTheme(snackBar, requireContext())
                    snackBar.setAction(R.string.set) { openApplicationDetailsSettings(requireContext()) }
                        .show()
                }
            }
            startFiler2FindWriteBackupDataLocation(requireActivity())
        }
        // Drive Backup
        val isSignIn = isSignIn()
        view?.findViewById<View>(R.id.google_sign_in_layout)?.setOnClickListener {
            if (NetworkUtils.checkInternetConnectivity(requireContext())) {
                requestSignIn()
            } else {
                showInternetConnectionError()
            }
        }
        // Signing out clears the rendered backup rows before the account is released, so no stale
        // rows stay visible.
        view?.findViewById<View>(R.id.google_sign_out_layout)?.setOnClickListener {
            if (NetworkUtils.checkInternetConnectivity(requireContext())) {
                driveLinearLayout.removeAllViews()
                requestSignOut()
            } else {
                showInternetConnectionError()
            }
        }
        // Exactly one of the sign-in and sign-out entries is visible at a time. The Drive backup
        // button and history below follow the signed-in state.
        view?.findViewById<View>(R.id.google_sign_in_layout)?.visibility = if (isSignIn) View.GONE else View.VISIBLE
        view?.findViewById<View>(R.id.google_sign_out_layout)?.visibility = if (isSignIn) View.VISIBLE else View.GONE
        val googleSignOutMessage = getString(R.string.google_sign_in_message)
        view?.findViewById<TextView>(R.id.google_sign_out_sub_text)?.text =
            String.format(googleSignOutMessage, googleAccountName)
        view?.findViewById<View>(R.id.drive_backup)?.visibility = if (isSignIn) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.drive_backup_history)?.visibility = if (isSignIn) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.drive_backup)?.setOnClickListener {
            if (NetworkUtils.checkInternetConnectivity(requireContext())) {
                createDriveBackupFile()
            } else {
                showInternetConnectionError()
            }
        }
        // Rebound on every call. updateDriveViewContents and updateDriveFileList read this field.
        driveLinearLayout = view?.findViewById<LinearLayout>(R.id.drive_file_list)!!
        if (NetworkUtils.checkInternetConnectivity(requireContext())) {
            view?.findViewById<View>(R.id.drive_layout)?.visibility = View.VISIBLE
        } else {
            // Offline hides the whole Drive section. showInternetConnectionError sets ERROR and
            // queues a view update, then the next line overwrites the status. The queued update
            // runs later, so it sees NOT_CONNECTED and hides the progress, message and list.
            view?.findViewById<View>(R.id.drive_layout)?.visibility = View.GONE
            showInternetConnectionError()
            currentDriveStatus = DriveStatus.NOT_CONNECTED
        }
    }

    /**
     * Maps a status to three views. Signed out hides everything whatever the status. LOADING shows
     * progress and message and hides the list. IDLE, COMPLETE and ERROR show only the list.
     * NOT_CONNECTED hides all three.
     */
    private fun updateDriveViewContents(driveStatus: DriveStatus, isSignedOut: Boolean) {
        if (isSignedOut) {
            progressView.visibility = View.GONE
            driveMessageView.visibility = View.GONE
            driveLinearLayout.visibility = View.GONE
            return
        }
        when (driveStatus) {
            DriveStatus.LOADING -> {
                progressView.visibility = View.VISIBLE
                driveMessageView.visibility = View.VISIBLE
                driveLinearLayout.visibility = View.GONE
            }

            DriveStatus.IDLE -> {
                progressView.visibility = View.GONE
                driveMessageView.visibility = View.GONE
                driveLinearLayout.visibility = View.VISIBLE
            }

            DriveStatus.COMPLETE -> {
                progressView.visibility = View.GONE
                driveMessageView.visibility = View.GONE
                driveLinearLayout.visibility = View.VISIBLE
            }

            DriveStatus.ERROR -> {
                progressView.visibility = View.GONE
                driveMessageView.visibility = View.GONE
                driveLinearLayout.visibility = View.VISIBLE
            }

            DriveStatus.NOT_CONNECTED -> {
                progressView.visibility = View.GONE
                driveMessageView.visibility = View.GONE
                driveLinearLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Reads currentDriveStatus when the posted block runs, not when it is queued, so the last
     * status written before then is what gets drawn. The sign-in check inside it also rebuilds the
     * Drive helper each time.
     */
    fun updateDriveViewVisibility() {
        uiHandler.post {
            val isSignIn = isSignIn()
            updateDriveViewContents(currentDriveStatus, !isSignIn)
        }
    }

    /**
     * Requests the email and the DRIVE_APPDATA scope, the same scope setupDriveService later gives
     * the credential. The result comes back through signInLauncher.
     */
    private fun requestSignIn() {
        Log.d(TAG, "Requesting sign-in")
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
                .build()
        val client = GoogleSignIn.getClient(requireContext(), signInOptions)
        signInLauncher.launch(client.signInIntent)
    }

    /**
     * Builds a client with the same options as sign-in and signs out through it. The helper,
     * folder id and cache are cleared after setupViews has run, so the next sign-in has to find
     * the app folder again.
     */
    private fun requestSignOut() {
        Log.d(TAG, "Requesting sign-out")
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
                .build()
        val client = GoogleSignIn.getClient(requireContext(), signInOptions)
        client.signOut()
        setupViews()

        driveServiceHelper = null
        parentFolderId = null
        driveBackupFileLists.clear()
    }

    /**
     * Requires both the helper and parentFolderId. It sets LOADING, empties the cache, queues a
     * redraw and asks for the folder's files. The answer arrives in
     * searchDriveBackupFilesCallback.
     */
    internal fun startSearchDriveBackupFiles() {
        currentDriveStatus = DriveStatus.LOADING
        driveBackupFileLists.clear()
        updateDriveViewVisibility()
        driveServiceHelper!!.searchBackupData(parentFolderId, searchDriveBackupFilesCallback)
    }

    /**
     * Entry point for listing backups. With no folder id it searches for the app folder first, and
     * prepareSearchDriveBackupFileCallback finds or creates it before listing. With a known id it
     * lists straight away.
     */
    private fun prepareSearchDriveBackupFiles() {
        currentDriveStatus = DriveStatus.LOADING
        driveBackupFileLists.clear()
        updateDriveViewVisibility()
        if (parentFolderId == null) {
            try {
                driveServiceHelper!!.searchAppFolder(prepareSearchDriveBackupFileCallback)
            } catch (e: IOException) {
                // The error UI is shown first, then the exception is rethrown unchecked to the
                // caller.
                showDriveError()
                throw RuntimeException(e)
            }
        } else {
            startSearchDriveBackupFiles()
        }
    }

    /**
     * Receives the result of searchBackupData. Only GoogleJsonResponseException errors produce UI
     * here; errors of any other type leave the status and views as they were.
     */
    private val searchDriveBackupFilesCallback = object : DriveServiceHelper.Callback {
        override fun onError(result: Result<*>) {
            if (result is Result.Error) {
                val exception = result.exception
                if (exception is GoogleJsonResponseException) {
                    showDriveError(handleDriveApiError(exception))
                }
            }
        }

        // Rebuilds the cache from a successful list result, keeping the helper's order. A failed
        // or non-list result leaves the cache empty, because it was cleared when the search began,
        // yet the status still becomes COMPLETE and the list is redrawn.
        override fun onComplete(result: Result<*>, isList: Boolean) {
            if (result is Result.Success && isList) {
                val fileDataList = result.data as List<DriveServiceHelper.FileData>
                driveBackupFileLists.clear()
                for (fileData in fileDataList) {
                    val modifiedTime = fileData.file.modifiedTime ?: fileData.file.createdTime
                    val id = fileData.file.id
                    Log.d(TAG, "m:${modifiedTime} id:$id")
                    driveBackupFileLists.add(DriveBackupFile(modifiedTime, id))
                }
            }
            currentDriveStatus = DriveStatus.COMPLETE
            // This is where the loading dialog opened by createDriveBackupFile finally closes, at
            // the end of the upload path's follow-up search.
            dismissLoadingDialog()
            uiHandler.post { updateDriveFileList() }
        }
    }

    /**
     * Starts a Drive backup. It shows a non-cancelable loading dialog and always looks up the app
     * folder again, even when parentFolderId is already known. The chain then runs
     * createDriveBackupFileCallback, createAndUploadDriveBackupFile, createFile, saveFile, and
     * then either pruning or a fresh search.
     */
    private fun createDriveBackupFile() {
        currentDriveStatus = DriveStatus.LOADING
        val alertDialog = MaterialAlertDialogBuilder(requireContext(), R.style.AppDialog)
            .setView(R.layout.fragment_loading)
            .setCancelable(false)
            .create()
        loadingAlertDialog = alertDialog
        alertDialog.show()
        try {
            driveServiceHelper!!.searchAppFolder(createDriveBackupFileCallback)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Uploads in two steps: createFile makes the named file inside the app folder, and saveFile
     * writes the JSON into it. The JSON is captured once, before either call, so the backup holds
     * the data as it was at this moment.
     */
    internal fun createAndUploadDriveBackupFile() {
        if (parentFolderId == null) {
            Log.d(TAG, "need to specify parent folder ID")
            showDriveError()
            return
        }
        currentDriveStatus = DriveStatus.LOADING
        updateDriveViewVisibility()
        val simpleDateFormat = SimpleDateFormat("yyMMdd-HHmmss")
        val now = Date()
        // The name is a two-digit year, month, day, a dash, then the hour, minute and second, for
        // example "...-153045.json" at 15:30:45.
        val fileName = simpleDateFormat.format(now) + ".json"
        val json: String? = StickyJsonConverter().writeToJson(context)
        Log.d(TAG, "Create backup")
        driveServiceHelper!!.createFile(fileName, parentFolderId, object : DriveServiceHelper.Callback {
            override fun onError(result: Result<*>) {
                Log.d(TAG, "Error Create backup")
                dismissLoadingDialog()
                if (result is Result.Error) {
                    val exception = result.exception
                    if (exception is GoogleJsonResponseException) {
                        showDriveError(handleDriveApiError(exception))
                    }
                }
            }

            override fun onComplete(result: Result<*>, isList: Boolean) {
                if (result is Result.Success) {
                    Log.d(TAG, "Success Create backup file")
                    val fileData = result.data as DriveServiceHelper.FileData
                    val fileId = fileData.file.id
                    val fileName: String? = fileData.file.name
                    Log.d(TAG, "App File ID:$fileId FileName:$fileName")
                    driveServiceHelper!!.saveFile(
                        fileId,
                        fileName,
                        json,
                        object : DriveServiceHelper.Callback {
                            override fun onError(result: Result<*>) {
                                Log.d(TAG, "Found error")
                                showDriveError()
                            }

                            override fun onComplete(result: Result<*>, isList: Boolean) {
                                Log.d(TAG, "Completed write backup dara")
                                // Compares the cache as it stood before this upload against the
                                // limit; an offset of 0 means the new file is not counted. Only
                                // the pruning path reaches the drive_backup_success snackbar,
                                // through deleteDriveFileDuringBackupCallback. Both paths end in a
                                // new search.
                                if (hasDeprecatedDriveBackupFiles(0)) {
                                    Log.d(TAG, "Delete deprecated files")
                                    deleteDeprecatedDriveBackupFiles()
                                } else {
                                    Log.d(TAG, "Start search drive backup")
                                    startSearchDriveBackupFiles()
                                }
                            }
                        })
                }
            }
        })
    }

    /**
     * Folder lookup for the backup path. Unlike the listing path, an empty result is shown as an
     * error and no folder is created. Only the first folder returned is used, and its id is set on
     * the main thread before the upload starts.
     */
    private val createDriveBackupFileCallback = object : DriveServiceHelper.Callback {
        override fun onError(result: Result<*>) {
            if (result is Result.Error) {
                val exception = result.exception
                if (exception is GoogleJsonResponseException) {
                    showDriveError(handleDriveApiError(exception))
                }
            }
        }

        override fun onComplete(result: Result<*>, isList: Boolean) {
            if (result is Result.Success && isList) {
                val fileDataList = result.data as List<DriveServiceHelper.FileData>
                if (fileDataList.isEmpty()) {
                    showDriveError()
                } else {
                    for (fileData in fileDataList) {
                        val folderId = fileData.file.id
                        val folderName = fileData.file.name
                        Log.d(TAG, "Found folder: $folderId $folderName")
                        uiHandler.post {
                            parentFolderId = folderId
                            createAndUploadDriveBackupFile()
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Folder lookup for the listing path. If no folder is found, one is created and the listing
     * continues from createDriveAppFolder's success callback. Otherwise the first folder's id is
     * stored on the main thread and the listing starts from there.
     */
    private val prepareSearchDriveBackupFileCallback = object : DriveServiceHelper.Callback {
        override fun onError(result: Result<*>) {
            if (result is Result.Error) {
                val exception = result.exception
                if (exception is GoogleJsonResponseException) {
                    showDriveError(handleDriveApiError(exception))
                }
            }
        }

        override fun onComplete(result: Result<*>, isList: Boolean) {
            if (result is Result.Success && isList) {
                val fileDataList = result.data as List<DriveServiceHelper.FileData>
                if (fileDataList.isEmpty()) {
                    Log.d(TAG, "Create DriveAppFolder")
                    createDriveAppFolder(object : OnCompleteCallback {
                        override fun run() {
                            Log.d(TAG, "Start searchdrive")
                            startSearchDriveBackupFiles()
                            Log.d(TAG, "Started searchdrive")
                        }
                    })
                } else {
                    for (fileData in fileDataList) {
                        val folderId = fileData.file.id
                        val folderName = fileData.file.name
                        Log.d(TAG, "Found folder:$folderId $folderName")
                        uiHandler.post {
                            parentFolderId = folderId
                            startSearchDriveBackupFiles()
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Continuation that createDriveAppFolder runs once the new folder's id has been stored in
     * parentFolderId.
     */
    interface OnCompleteCallback {
        fun run()
    }

    /**
     * For example, 12 cached entries with offset 0 gives 12 > 10, which is true, while exactly 10
     * entries gives false.
     */
    internal fun hasDeprecatedDriveBackupFiles(offsetCount: Int): Boolean {
        // True when the stored backups plus offsetCount exceed the limit.
        return driveBackupFileLists.size + offsetCount > MAX_BACKUP_STORE_SIZE
    }

    /**
     * Collects every cached entry from index MAX_BACKUP_STORE_SIZE to the end; 13 entries yield
     * indices 10, 11 and 12, so three files. They are deleted as part of a backup, so a successful
     * delete reports backup success rather than deletion.
     */
    internal fun deleteDeprecatedDriveBackupFiles() {
        if (hasDeprecatedDriveBackupFiles(0)) {
            val size = driveBackupFileLists.size
            val deprecatedLists = ArrayList<DriveBackupFile>()
            for (i in MAX_BACKUP_STORE_SIZE until size) {
                deprecatedLists.add(driveBackupFileLists[i])
            }
            if (deprecatedLists.size > 0) {
                deleteFiles(deprecatedLists, true)
            }
        }
    }

    /**
     * Posted to the main thread and anchored on the activity's R.id.fragment view. That view must
     * exist, because of the !!.
     */
    private fun showSnackBar(code: Int) {
        uiHandler.post {
            val anchorView = activity?.findViewById<View>(R.id.fragment)
            val snackbar = Snackbar.make(anchorView!!, code, Snackbar.LENGTH_LONG)
            DisplayUtils.applySnackbarTheme(snackbar, requireContext())
            snackbar.show()
        }
    }

    private fun showSnackBar(message: String) {
        uiHandler.post {
            val anchorView = activity?.findViewById<View>(R.id.fragment)
            val snackbar = Snackbar.make(anchorView!!, message, Snackbar.LENGTH_LONG)
            DisplayUtils.applySnackbarTheme(snackbar, requireContext())
            snackbar.show()
        }
    }

    /**
     * Appends the detail from handleDriveApiError to the generic Drive error text, for example
     * "(404)" or "(403)" followed by the exception message.
     */
    private fun showDriveError(text: String) {
        currentDriveStatus = DriveStatus.ERROR
        updateDriveViewVisibility()
        dismissLoadingDialog()
        showSnackBar(getString(R.string.google_drive_api_error) + text)
    }

    internal fun showDriveError() {
        currentDriveStatus = DriveStatus.ERROR
        updateDriveViewVisibility()
        dismissLoadingDialog()
        showSnackBar(R.string.google_drive_api_error)
    }

    /**
     * Sets ERROR. setupViews overwrites this with NOT_CONNECTED right after calling it.
     */
    internal fun showInternetConnectionError() {
        currentDriveStatus = DriveStatus.ERROR
        updateDriveViewVisibility()
        dismissLoadingDialog()
        showSnackBar(R.string.internet_connection_error)
    }

    /**
     * The reference is dropped only when the dialog was actually showing; a dialog that is no
     * longer showing stays referenced.
     */
    private fun dismissLoadingDialog() {
        loadingAlertDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                loadingAlertDialog = null
            }
        }
    }

    /**
     * Always returns the status code in parentheses. Only 403 appends the exception message; the
     * other listed codes are just logged, and unlisted codes return the bare "(code)".
     */
    private fun handleDriveApiError(e: GoogleJsonResponseException): String {
        var result = "(" + e.statusCode.toString() + ")"
        when (e.statusCode) {
            400 -> {
                Log.w(TAG, "Bad Request:" + e.message)
            }

            401 -> {
                Log.w(TAG, "Unauthorized:" + e.message)
            }

            403 -> {
                Log.w(TAG, "Forbidden:" + e.message)
                if (e.message == "Rate Limit Exceeded") {
                    // APIへのリクエストレート制限の超過
                }
                result += e.message
            }

            404 -> {
                Log.d(TAG, "Not Found:" + e.message)
            }

            429 -> {
                Log.w(TAG, "Too Many Requests:" + e.message)
            }

            500, 502, 503, 504 -> {
                Log.w(TAG, "Server Errors:" + e.message)
            }
        }
        return result
    }

    /**
     * Sets LOADING and asks the helper to create the app folder. On success it stores the new id
     * in parentFolderId and then runs the continuation directly in the callback, not posted.
     * COMPLETE is set whether or not the result was a success.
     */
    private fun createDriveAppFolder(runnable: OnCompleteCallback?) {
        currentDriveStatus = DriveStatus.LOADING
        updateDriveViewVisibility()
        driveServiceHelper!!.createAppFolder(
            object : DriveServiceHelper.Callback {
                override fun onError(result: Result<*>) {
                    if (result is Result.Error) {
                        val exception = result.exception
                        if (exception is GoogleJsonResponseException) {
                            showDriveError(handleDriveApiError(exception))
                        }
                    }
                }

                override fun onComplete(result: Result<*>, isList: Boolean) {
                    if (result is Result.Success) {
                        val fileData = result.data as DriveServiceHelper.FileData
                        Log.d(TAG, "App Directory ID:" + fileData.file.id)
                        parentFolderId = fileData.file.id
                        runnable?.run()
                    }
                    currentDriveStatus = DriveStatus.COMPLETE
                }
            })
    }

    /**
     * Has side effects beyond the check: it resets and refills googleAccountName and rebuilds
     * driveServiceHelper whenever an account is found. A detached fragment counts as signed out.
     */
    private fun isSignIn(): Boolean {
        googleAccountName = ""
        if (context == null) return false
        val account = GoogleSignIn.getLastSignedInAccount(requireContext())
        if (account != null) {
            googleAccountName = account.account!!.name
            setupDriveService()
        }
        return account != null
    }

    /**
     * Builds an OAuth2 credential limited to DRIVE_APPDATA for the last signed-in account and
     * wraps the Drive client in a new helper. The helper field is replaced on every call.
     */
    private fun setupDriveService() {
        val context = requireContext()
        val account = GoogleSignIn.getLastSignedInAccount(context)
        val credential = GoogleAccountCredential.usingOAuth2(
            context, setOf(
                DriveScopes.DRIVE_APPDATA
            )
        )
        if (credential != null) {
            credential.selectedAccount = account?.account
        }
        val googleDriveService = Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            GsonFactory(),
            credential
        )
            .setApplicationName("Sticky! Backup")
            // Drive's own root URL unless the system property names another server.
            .setRootUrl(System.getProperty("sticky.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
            .build()
        driveServiceHelper = DriveServiceHelper(googleDriveService)
    }

    /**
     * On success it builds the service, refreshes the views and starts listing. The listing queues
     * a view update that runs only after this listener returns, so that update reads the IDLE set
     * on the last line.
     */
    private fun handleSignInResult(result: Intent) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener { _ ->
                setupDriveService()
                setupViews()
                prepareSearchDriveBackupFiles()
                currentDriveStatus = DriveStatus.IDLE
            }
            .addOnFailureListener { exception ->
                // 12501: the sign-in flow was canceled by the user.
                if (exception is ApiException && exception.statusCode != 12501) {
                    showSnackBar(R.string.google_signin_error)
                }
            }
    }

    /**
     * Returns false when no JSON is produced or when writing throws. Otherwise it writes the
     * string as UTF-8 bytes and closes the stream through use.
     */
    private fun backupData(uri: Uri): Boolean {
        val json: String = StickyJsonConverter().writeToJson(context) ?: return false
        try {
            activity?.contentResolver?.openOutputStream(uri)?.use {
                it.write(json.toByteArray())
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Clears the cache and reads the chosen file by id. The restore itself happens in
     * resotreDriveBackupFileCallback, and this path does not refill the cache.
     */
    internal fun restoreFromDriveBackup(driveBackupFile: DriveBackupFile) {
        driveBackupFileLists.clear()
        driveServiceHelper!!.readFile(driveBackupFile.id, resotreDriveBackupFileCallback)
    }

    /**
     * Restores from the downloaded file's contents, marks the status COMPLETE and shows the
     * restore-success snackbar. Only GoogleJsonResponseException errors are reported.
     */
    private val resotreDriveBackupFileCallback = object : DriveServiceHelper.Callback {
        override fun onError(result: Result<*>) {
            if (result is Result.Error) {
                val exception = result.exception
                if (exception is GoogleJsonResponseException) {
                    showDriveError(handleDriveApiError(exception))
                }
            }
        }

        override fun onComplete(result: Result<*>, isList: Boolean) {
            lateinit var json: String
            if (result is Result.Success) {
                val fileData = result.data as DriveServiceHelper.FileData
                json = fileData.contents
            }
            StickyJsonConverter().restoreFromJson(json, requireContext())
            currentDriveStatus = DriveStatus.COMPLETE
            showSnackBar(R.string.restore_backup_success)
        }
    }

    /**
     * Concatenates the file's lines with no separator, so line breaks are dropped; lines `{"a":`
     * and `1}` become `{"a":1}`. Open and read failures return false. Otherwise the converter's
     * own result is returned.
     */
    private fun restoreFromBackup(uri: Uri): Boolean {
        var json: String? = ""
        try {
            BufferedReader(
                InputStreamReader(
                    activity?.contentResolver?.openInputStream(
                        uri
                    )
                )
            ).use { reader ->
                var line: String? = ""
                while (reader.readLine().also { line = it } != null) {
                    json += line
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return StickyJsonConverter().restoreFromJson(json!!, context)
    }

    /**
     * Empties the cache and redraws an empty list before deleting. The isBackup flag only picks
     * the callback, and with it the snackbar text; both callbacks start a new search on success.
     */
    private fun deleteFiles(dataList: ArrayList<DriveBackupFile>, isBackup: Boolean) {
        currentDriveStatus = DriveStatus.LOADING

        val deleteIDs = ArrayList<String>()
        for (data in dataList) {
            deleteIDs.add(data.id)
        }
        driveBackupFileLists.clear()
        updateDriveFileList()
        if (isBackup) {
            driveServiceHelper?.deleteFiles(deleteIDs.toTypedArray(), deleteDriveFileDuringBackupCallback)
        } else {
            driveServiceHelper?.deleteFiles(deleteIDs.toTypedArray(), deleteDriveFileCallback)
        }
    }

    /**
     * Single-file version of deleteFiles, reached from a row's delete confirmation with isBackup
     * false.
     */
    fun deleteFile(data: DriveBackupFile, isBackup: Boolean) {
        currentDriveStatus = DriveStatus.LOADING

        driveBackupFileLists.clear()
        updateDriveFileList()
        if (isBackup) {
            driveServiceHelper?.deleteFile(data.id, deleteDriveFileDuringBackupCallback)
        } else {
            driveServiceHelper?.deleteFile(data.id, deleteDriveFileCallback)
        }
    }

    /**
     * Used when pruning during a backup. Success reports the backup as done and lists the folder
     * again; COMPLETE is set either way.
     */
    private val deleteDriveFileDuringBackupCallback = object : DriveServiceHelper.Callback {
        override fun onError(result: Result<*>) {
            if (result is Result.Error) {
                val exception = result.exception
                if (exception is GoogleJsonResponseException) {
                    showDriveError(handleDriveApiError(exception))
                }
            }
        }

        override fun onComplete(result: Result<*>, isList: Boolean) {
            if (result is Result.Success) {
                showSnackBar(R.string.drive_backup_success)
                startSearchDriveBackupFiles()
            }
            currentDriveStatus = DriveStatus.COMPLETE
        }
    }

    /**
     * Used for a user-chosen delete. Success shows the deletion message and lists the folder
     * again.
     */
    private val deleteDriveFileCallback = object : DriveServiceHelper.Callback {
        override fun onError(result: Result<*>) {
            if (result is Result.Error) {
                val exception = result.exception
                if (exception is GoogleJsonResponseException) {
                    showDriveError(handleDriveApiError(exception))
                }
            }
        }

        override fun onComplete(result: Result<*>, isList: Boolean) {
            if (result is Result.Success) {
                showSnackBar(R.string.delete_backup_comlpeted_message)
                startSearchDriveBackupFiles()
            }
            currentDriveStatus = DriveStatus.COMPLETE
        }
    }

    /**
     * Rebuilds the rows on the main thread from a copy of the cache, so callbacks that clear the
     * list meanwhile do not disturb the loop. At most MAX_BACKUP_STORE_SIZE rows are drawn. Each
     * row opens a dialog whose buttons lead to a restore or a delete confirmation, and both
     * re-check connectivity.
     */
    fun updateDriveFileList() {
        uiHandler.post {
            driveLinearLayout.removeAllViews()
            // This only queues another block. It runs after this one finishes and can hide the
            // list again, for example while the status is LOADING.
            updateDriveViewVisibility()
            driveLinearLayout.visibility = View.GONE
            for ((count, file) in ArrayList(driveBackupFileLists).withIndex()) {
                if (count >= MAX_BACKUP_STORE_SIZE) {
                    break
                }
                val view = getDriveFileView(
                    file
                ) { clickedView ->
                    val modifiedDate = Date(file.modifiedTime.value)
                    val simpleDateFormat =
                        SimpleDateFormat(
                            resources.getString(R.string.dateFormatyyyymmddhhmm)
                        )
                    val dateFormatPrefix = resources.getString(R.string.dateFormatPrefix)
                    val time = simpleDateFormat.format(modifiedDate)
                    MaterialAlertDialogBuilder(clickedView!!.context, R.style.AppDialog)
                        .setMessage(dateFormatPrefix + time)
                        .setPositiveButton(
                            R.string.restore_from_drive_title
                        ) { _, _ ->
                            MaterialAlertDialogBuilder(requireContext(), R.style.AppDialog)
                                .setTitle(R.string.restore_from_drive_title)
                                .setMessage(R.string.restore_from_drive_message)
                                .setPositiveButton(
                                    R.string.positive_button
                                ) { _, _ ->
                                    if (NetworkUtils.checkInternetConnectivity(
                                            requireContext()
                                        )
                                    ) {
                                        restoreFromDriveBackup(file)
                                    } else {
                                        showInternetConnectionError()
                                    }
                                }
                                .setNegativeButton(R.string.negative_button, null)
                                .show()
                        }
                        .setNegativeButton(
                            R.string.delete_from_drive_title
                        ) { _, _ ->
                            MaterialAlertDialogBuilder(requireContext(), R.style.AppDialog)
                                .setTitle(R.string.delete_from_drive_title)
                                .setMessage(R.string.delete_from_drive_message)
                                .setPositiveButton(
                                    R.string.positive_button
                                ) { _, _ ->
                                    if (NetworkUtils.checkInternetConnectivity(
                                            requireContext()
                                        )
                                    ) {
                                        deleteFile(file, false)
                                    } else {
                                        showInternetConnectionError()
                                    }
                                }
                                .setNegativeButton(R.string.negative_button, null)
                                .show()
                        }
                        .show()
                }
                // A null row means the fragment has detached. The return leaves the whole posted
                // block, so the list stays hidden.
                view ?: return@post
                driveLinearLayout.addView(
                    view,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
            driveLinearLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Returns null when detached. The row title is the date prefix followed by the backup time in
     * the resource's date pattern. The data must be non-null, because of the !!.
     */
    private fun getDriveFileView(data: DriveBackupFile?, callback: View.OnClickListener): View? {
        val context = context ?: return null
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.drive_backup_files_row, null, false)
        Log.d(TAG, "getDriveFileView ${data?.modifiedTime}")
        val textTitle = view.findViewById<TextView>(R.id.text)
        val simpleDateFormat =
            SimpleDateFormat(
                resources.getString(R.string.dateFormatyyyymmddhhmm)
            )
        val dateFormatPrefix = resources.getString(R.string.dateFormatPrefix)
        textTitle.text = dateFormatPrefix + simpleDateFormat.format(Date(data?.modifiedTime!!.value))
        view.setOnClickListener(callback)
        return view
    }

    /**
     * Drive section states; updateDriveViewContents gives each one its view visibility.
     */
    enum class DriveStatus {
        LOADING,
        IDLE,
        COMPLETE,
        NOT_CONNECTED,
        ERROR
    }

    companion object {
        private const val TAG = "BackupFragment"
        /**
         * Caps both the number of rows drawn and the index from which cached backups are pruned
         * after an upload.
         */
        private const val MAX_BACKUP_STORE_SIZE = 10

        /**
         * Opens the system details page for this package. FLAG_ACTIVITY_NEW_TASK lets it start
         * even from a context that is not an activity.
         */
        fun openApplicationDetailsSettings(context: Context) {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", context.packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
