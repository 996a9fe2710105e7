/*
 * Provides the app's settings screen: it binds preference rows and a transparency slider to stored
 * settings, and handles export, import and mail attachment of note backups kept in a "sticky"
 * folder on external storage. Export and import each build an AsyncTaskLoader in the shared
 * mAsyncTaskLoader field. Its background step turns the database into JSON, or JSON back into
 * rows, through the nested StickyJsonConverter, and a registered listener then shows the result
 * dialog. The import and attach pickers list that folder's files in reversed order through
 * FileItemAdapter and keep the picker in mFilePickerDialog, so that a row click can dismiss it.
 */
package me.ralratia.sticky.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import androidx.core.content.FileProvider;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import me.ralratia.sticky.R;
import me.ralratia.sticky.common.DisplayUtils;
import me.ralratia.sticky.common.Settings;
import me.ralratia.sticky.common.StickyNotification;
import me.ralratia.sticky.data.NoteInfo;
import me.ralratia.sticky.data.ScreenInfo;
import me.ralratia.sticky.storage.NoteDaoPipe;
import me.ralratia.sticky.storage.ScreenDaoPipe;
import me.ralratia.sticky.storage.StickyDaoUtils;
import me.ralratia.sticky.storage.StickyPreferenceManager;
import me.ralratia.sticky.widget.StickyWidgetManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as both the change listener and the click listener for its preference rows,
 * and each callback dispatches on the preference key.
 */
public class StickyPreferenceActivity extends PreferenceActivity
	implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * Bound in onCreate; every progress change is written straight through to the preference
	 * manager, with no separate save step.
	 */
	private SeekBar _seekTransparency;
	/**
	 * Non-cancelable progress dialog shown when an import starts; the load-complete listener
	 * dismisses it.
	 */
	private AlertDialog mDialogImporting;
	/**
	 * Holds whichever loader was started last, so starting an export or import replaces the
	 * reference to any earlier loader.
	 */
	private AsyncTaskLoader<Boolean> mAsyncTaskLoader;
    /**
     * The most recently created picker dialog; the row click handlers read it to dismiss the
     * picker, which works because it is assigned before the dialog is shown.
     */
    private AlertDialog mFilePickerDialog;
	
	/**
	 * Absolute path of the "sticky" subfolder of the external storage root; used in summaries and
	 * messages so the text names the same folder that export writes to.
	 */
	public static final String getExternalStickyDirectoryPath()
	{
		return new File(Environment.getExternalStorageDirectory(), "sticky").getAbsolutePath();
	}

	/**
	 * Builds a new File for the same folder on each call; it does not create the folder, which
	 * export does itself with mkdir.
	 */
	public static final File getExternalStickyDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "sticky");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		// The tracker is given the application context before the view is sent, so the
		// "/Preference" screen view has a context to report through.
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView("/Preference");
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);
        // Declared final because the slider's anonymous listener below captures it.
        final StickyPreferenceManager pref = new StickyPreferenceManager(this);
		int progress = pref.getBackgroundTransparency();
		_seekTransparency = findViewById(R.id.seek_transparency);
		// Progress is set before the listener is attached, so loading the stored value does not
		// trigger a write back.
		_seekTransparency.setProgress(progress);

		_seekTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Runs on every step of a drag, not only on release, and fromUser is not checked,
				// so every progress change is saved.
				pref.setBackgroundTransparency(progress);
			}
		});

		// Preference rows exist only after the XML is inflated, so every findPreference call below
		// must come after this line; a key missing from the XML yields null and would throw on the
		// setter.
		addPreferencesFromResource(R.xml.pref);

		// These three rows take their keys from string resources and use the change listener; the
		// rows below use literal keys and the click listener.
		this.findPreference(getResources().getText(R.string.pref_check_key)).setOnPreferenceChangeListener(this);
		this.findPreference(getResources().getText(R.string.pref_single_screen_enabled_key)).setOnPreferenceChangeListener(this);
		this.findPreference(getResources().getText(R.string.pref_default_text_size_list_key)).setOnPreferenceChangeListener(this);
		this.findPreference("export").setOnPreferenceClickListener(this);
		this.findPreference("import").setOnPreferenceClickListener(this);
		this.findPreference("attach").setOnPreferenceClickListener(this);
		
		String exportSummary = getResources().getString(
				R.string.pref_export_summary);
		String importSummary = getResources().getString(
				R.string.pref_import_summary);
		String attachSummary = getResources().getString(
				R.string.pref_attach_summary);

		// Each summary resource is used as a format string whose single argument is the folder
		// path, so the shown path always matches getExternalStickyDirectoryPath.
		exportSummary = String.format(exportSummary,
				getExternalStickyDirectoryPath());
		importSummary = String.format(importSummary,
				getExternalStickyDirectoryPath());
		attachSummary = String.format(attachSummary,
				getExternalStickyDirectoryPath());

		this.findPreference("export").setSummary(exportSummary);
		this.findPreference("import").setSummary(importSummary);
		this.findPreference("attach").setSummary(attachSummary);

		try {
			// Flags of 0 are enough because only versionName is read; if the lookup fails, the
			// version row keeps whatever summary the XML gave it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			this.findPreference("version").setSummary(version);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		this.findPreference("init_template").setOnPreferenceClickListener(this);
		this.findPreference("review").setOnPreferenceClickListener(this);
		this.findPreference("mail").setOnPreferenceClickListener(this);

		// AD ---------------------------------------
		AdView adView = findViewById(R.id.adView);
		// An empty request loads into the layout's ad view; every listener callback is empty, so
		// load results change nothing on this screen.
		AdRequest adRequest = new AdRequest();
		adView.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});
		adView.loadAd(adRequest);
	}

	/**
	 * Returning true lets the framework store the new value, and false rejects it. Each branch
	 * returns true only for a value of the expected type, and any other key falls through to
	 * false.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String key = preference.getKey();
		Resources res = getResources();

		if (key.equals(res.getText(R.string.pref_check_key)))
		{
            if (newValue instanceof Boolean)
            {
                StickyNotification stickyNotification = new StickyNotification(this);
                // The argument passed to setNotification is the opposite of the new checkbox
                // value: checking the row calls setNotification(false).
                if ((Boolean) newValue) // 通知状態への変更
                {
                    stickyNotification.setNotification(false);
                }
                else // 非通知状態への変更
                {
                    stickyNotification.setNotification(true);
                }
                return true;
            }
		}
		else if (key.equals(res.getText(R.string.pref_single_screen_enabled_key)))
		{
            if (newValue instanceof Boolean)
            {

                // The layout broadcast is sent whether the mode is being turned on or off, and
                // before any screen data changes.
                final StickyWidgetManager wm = new StickyWidgetManager(
                        this.getApplicationContext());
                wm.sendBroadcast4StackWidgetLayout();

                if ((Boolean) newValue) // 1画面モードへの変更
                {
                    // Only when turning the mode on: the first screen returned by select is passed
                    // with -1 to updateStickyScreenRelsByScreenId; with no screens stored, nothing
                    // is updated.
                    ScreenDaoPipe screenDaoPipe = new ScreenDaoPipe(this);
                    ArrayList<ScreenInfo> screens = screenDaoPipe.select();
                    if (screens.size() > 0) {
                        NoteDaoPipe noteDaoPipe = new NoteDaoPipe(this);
                        noteDaoPipe.updateStickyScreenRelsByScreenId(-1, screens.get(0).getScreenId());
                    }
                }
                return true;
            }
		}
		else if (key.equals(res.getText(R.string.pref_default_text_size_list_key)))
		{
            if (newValue instanceof String)
            {
                try
                {
                    // The list value arrives as a string, so "2" becomes offset 2. A non-numeric
                    // string rejects the change with false, while a value that is not a String
                    // skips this block and is still accepted.
                    int offsetValue = Integer.valueOf((String)newValue);
                    Settings.setTextSizeOffset(offsetValue);
                    final StickyWidgetManager wm = new StickyWidgetManager(
                            this.getApplicationContext());
                    // Every widget is refreshed so that it redraws with the new text size offset.
                    wm.sendBroadcastToAllWidget();
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
            }
            return true;
		}
		
        return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Dispatches on the literal keys registered in onCreate; every path returns false.
		String key = preference.getKey();

		if (key.equals("export")) {
			exportData(this);
		} else if (key.equals("import")) {
			showImportDialog();
		} else if (key.equals("attach")) {
			showAttachSendMailDialog();
		} else if (key.equals("review")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store details page for this package through a market: URI built from
            // getPackageName.
            intent.setData(Uri.parse("market://details?id="  + this.getPackageName()));
            startActivity(intent);
		} else if (key.equals("mail")) {
			// The mail_link resource is parsed as is and used as the data URI of the SENDTO
			// intent.
			String mailLink = getResources().getString(R.string.mail_link);

			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse(mailLink));
			startActivity(intent);
		} else if (key.equals("init_template")) {
			showInitTemplateDialog();
		}

		return false;
	}

	/**
	 * Reads the whole file on a worker thread, hands the text to StickyJsonConverter.readFromJson,
	 * and delivers its boolean result to the given listener.
	 */
	public void importData(Context context, final File file,
			Loader.OnLoadCompleteListener<Boolean> listener) {
		mAsyncTaskLoader = new AsyncTaskLoader<Boolean>(context) {
			@Override
			public Boolean loadInBackground() {

				FileInputStream fi;
				try {
					fi = new FileInputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return false;
				}
				// InputStreamReader without a charset uses the platform default, and export writes
				// with json.getBytes(), which also uses the default, so both sides match on the
				// same device.
				BufferedReader br = new BufferedReader(new InputStreamReader(fi));

				StringBuilder sb = new StringBuilder();
				String contents;
				try
				{
					// readLine drops the line breaks, so lines are joined with nothing between
					// them. Exported JSON is a single line with newlines inside strings escaped,
					// so its content survives this joining unchanged.
					while ((contents = br.readLine()) != null)
					{
						sb.append(contents);
					}
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return false;
				}

				StickyJsonConverter cv = new StickyJsonConverter();
				// getContext here returns the context the loader was built with, which
				// showImportDialog passes as the application context.
				return cv.readFromJson(sb.toString(), this.getContext());
			}
		};

		// Id 2 marks import and 1 marks export. Both reuse mAsyncTaskLoader, so starting one
		// replaces the field's reference to the other.
		mAsyncTaskLoader.registerListener(2, listener);
		// forceLoad starts loadInBackground on a worker thread, and the registered listener then
		// receives the result on the main thread.
		mAsyncTaskLoader.forceLoad();
	}
	
    /**
     * Resets the footer views through the preference manager; it runs only after the user confirms
     * in showInitTemplateDialog.
     */
    public void initTemplate()
    {
        // Footのviewを操作
		StickyPreferenceManager pref = new StickyPreferenceManager(this);
		pref.initFooterViews();
    }

	public void showInitTemplateDialog() {
		// Only the positive button resets the template; the negative button has a null listener
		// and just closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.dialog_init_template_message)
				.setPositiveButton(R.string.dialog_init_template_positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
                                StickyPreferenceActivity.this.initTemplate();
							}
						})
				.setNegativeButton(R.string.dialog_init_template_negative, null)
				.show();
	}	

    /**
     * Has three outcomes: a message if the folder is missing, a message if it holds no regular
     * files, and otherwise a picker whose row click sends the chosen file by mail.
     */
    public void showAttachSendMailDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ListView list = new ListView(this);
        FileItemAdapter adapter = new FileItemAdapter();

        final File dir = getExternalStickyDirectory();
        if (!dir.exists()) {
            String format = getResources().getString(R.string.dialog_import_failure_no_directory);
            String msg = String.format(format, dir.getAbsolutePath());

            builder.setTitle(R.string.dialog_import_failure_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.dialog_backup_positive, null)
                    .show();
        } else {
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Subfolders are left out, so a folder that contains only subfolders counts as
                    // empty.
                    return pathname.isFile();
                }
            };

            File[] fileList = dir.listFiles(fileFilter);
            // listFiles returns null when the folder cannot be listed, and that case is treated
            // the same as an empty folder.
            if (fileList == null || fileList.length <= 0) {
                String format = getResources().getString(R.string.dialog_import_failure_no_file);
                String msg = String.format(format, dir.getAbsolutePath());

                builder.setTitle(R.string.dialog_import_failure_title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.dialog_backup_positive, null)
                        .show();
            } else {
                // Reverses the listFiles order: with three entries, i=0 takes index 2 and i=2
                // takes index 0. Newest files come first only if the listing ascends by name,
                // because export names begin with the date.
                final File[] descFileList = new File[fileList.length];
                int length = fileList.length;

                for (int i=0; i < fileList.length; i++) {
                    descFileList[i] = fileList[length -i -1];
                }

                adapter.setFileList(descFileList);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row positions map one-to-one onto descFileList, so this check only
                        // passes clicks that correspond to a file.
                        if (position < descFileList.length) {
                            File sendFile = descFileList[position].getAbsoluteFile();
                            
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND); 
                            intent.putExtra(Intent.EXTRA_EMAIL,new String[] { "test@exsample.com"});/* 宛先 */ 
                            intent.putExtra(Intent.EXTRA_SUBJECT,"Subject");/* 件名 */ 
                            intent.putExtra(Intent.EXTRA_TEXT,"test");/* 本文 */ 
                            intent.setType("text/plain");
                            // The authority must match a FileProvider declared for the app with a
                            // path that covers this folder; otherwise getUriForFile throws
                            // IllegalArgumentException.
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                    StickyPreferenceActivity.this, "me.ralratia.sticky.fileprovider", sendFile));
                            // The read grant lets the receiving mail app open the content URI for
                            // as long as it handles the intent.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // メーラー画面を表示
                            startActivity(intent);                         
                        }

                        // The picker is dismissed after any row click, whether or not a mail was
                        // started.
                        if (mFilePickerDialog.isShowing()) {
                            mFilePickerDialog.dismiss();
                        }
                    }
                });

                // Assigned to the field before show, so the click handler above finds this dialog
                // whenever a row is tapped.
                mFilePickerDialog = builder.setTitle(R.string.dialog_attach_file_title)
                        .setView(list)
                        .create();
                mFilePickerDialog.show();
            }
        }

    }

	/**
	 * Runs the same folder and file checks as the attach dialog; picking a file asks for
	 * confirmation, then shows a progress dialog and starts importData.
	 */
	public void showImportDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		ListView list = new ListView(this);
		FileItemAdapter adapter = new FileItemAdapter();

		final File dir = getExternalStickyDirectory();
		if (!dir.exists()) {
			String format = getResources().getString(
					R.string.dialog_import_failure_no_directory);
			String msg = String.format(format, dir.getAbsolutePath());

			builder.setTitle(R.string.dialog_import_failure_title)
					.setMessage(msg)
					.setPositiveButton(R.string.dialog_backup_positive, null)
					.show();
		} else {
			FileFilter fileFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			};

			File[] fileList = dir.listFiles(fileFilter);
			if (fileList == null || fileList.length <= 0) {
				String format = getResources().getString(
						R.string.dialog_import_failure_no_file);
				String msg = String.format(format, dir.getAbsolutePath());

				builder.setTitle(R.string.dialog_import_failure_title)
						.setMessage(msg)
						.setPositiveButton(R.string.dialog_backup_positive,
								null).show();
			} else {
				final File[] descFileList = new File[fileList.length];
				int length = fileList.length;

				for (int i = 0; i < fileList.length; i++) {
					descFileList[i] = fileList[length - i - 1];
				}

				adapter.setFileList(descFileList);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Confirmation is asked first because readFromJson clears the stored data
						// before inserting the file's contents.
						if (position < descFileList.length) {
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											StickyPreferenceActivity.this);

									// Made non-cancelable so the progress dialog stays up for the
									// whole background import; onLoadComplete dismisses it.
									mDialogImporting = builder
											.setTitle(R.string.dialog_import_title)
											.setMessage(R.string.dialog_importing_file)
											.setCancelable(false)
											.show();

									// position is final so this nested listener can read it later;
									// the application context is handed to the loader rather than
									// the activity.
									importData(
											getApplicationContext(),
											descFileList[position],
											new Loader.OnLoadCompleteListener<Boolean>() {
												@Override
												public void onLoadComplete(
														Loader<Boolean> loader,
														Boolean retVal) {

													// The null and isShowing checks let this callback
													// run safely even if the dialog is already gone.
													if (mDialogImporting != null
															&& mDialogImporting
																	.isShowing()) {
														mDialogImporting
																.dismiss();
													}

													AlertDialog.Builder builder = new AlertDialog.Builder(
															StickyPreferenceActivity.this);

													// retVal is true only when readFromJson reached its
													// end; on failure, the title resource is reused as
													// the message text.
													if (retVal) {
														builder.setTitle(
																R.string.dialog_import_title)
																.setMessage(
																		R.string.dialog_import_completed_text)
																.setPositiveButton(
																		R.string.dialog_backup_positive,
																		null)
																.show();
													} else {
														builder.setTitle(
																R.string.dialog_import_title)
																.setMessage(
																		R.string.dialog_import_failure_title)
																.setPositiveButton(
																		R.string.dialog_backup_positive,
																		null)
																.show();
													}
												}
											});
								}
							};

							new AlertDialog.Builder(StickyPreferenceActivity.this)
									.setTitle(
											R.string.dialog_import_notice_title)
									.setMessage(
											R.string.dialog_import_notice_text)
									.setPositiveButton(
											R.string.dialog_import_notice_positive,
											listener)
									.setNegativeButton(
											R.string.dialog_import_notice_negative,
											null).show();
						}

						// Only the picker closes here; the confirmation dialog opened above is a
						// separate dialog and stays visible.
						if (mFilePickerDialog.isShowing()) {
							mFilePickerDialog.dismiss();
						}
					}
				});

				mFilePickerDialog = builder
						.setTitle(R.string.dialog_import_file_title)
						.setView(list).create();
				mFilePickerDialog.show();
			}
		}
	}

	/**
	 * Always returns true right away; success or failure is reported later by the dialog in the
	 * load-complete listener.
	 */
	public boolean exportData(Context context) {

		mAsyncTaskLoader = new AsyncTaskLoader<Boolean>(context) {
			@Override
			public Boolean loadInBackground() {

				StickyJsonConverter converter = new StickyJsonConverter();
				String json = converter
						.writeToJson(StickyPreferenceActivity.this
								.getApplicationContext());
				// writeToJson returns null when package info is missing or the JSON could not be
				// built.
				if (json == null)
				{
					return false;
				}

				String state = Environment.getExternalStorageState();
				// A file is written only when storage is mounted read-write; every other state,
				// read-only included, ends in false.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					File dir = getExternalStickyDirectory();
					if (!dir.exists()) {
						if (dir.isFile()) {
							return false;
						}

						// mkdir creates only the last path level, which is enough because the
						// storage root exists while mounted.
						boolean result = dir.mkdir();
						if (!result) {
							return false;
						}
					}

					// The pattern gives a four-digit year, month, day, then kk (hour 1–24) and
					// minute. Two exports in the same minute get the same name, and
					// FileOutputStream truncates the file, so the second replaces the first.
					String fileName = DateFormat.format("yyyy_MM_dd_kkmm",
							System.currentTimeMillis()).toString()
							+ ".json";
					File file = new File(dir.getAbsolutePath(), fileName);

					// try-with-resources closes the stream on both success and failure; getBytes
					// uses the platform default charset, matching the reader in importData.
					try (FileOutputStream fo = new FileOutputStream(file)) {
						fo.write(json.getBytes());
					} catch (FileNotFoundException e) {
						return false;
					} catch (IOException e) {
						return false;
					}

					return true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// Can't write
				}
				return false;
			}
		};

		// Id 1 marks the export listener; on failure, it shows the folder path so the user can see
		// where the write was attempted.
		mAsyncTaskLoader.registerListener(1,
				new Loader.OnLoadCompleteListener<Boolean>() {
					@Override
					public void onLoadComplete(Loader<Boolean> loader,
							Boolean retVal) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								StickyPreferenceActivity.this);
						if (retVal) {
							String msg = getResources()
									.getString(
											R.string.dialog_export_completed_text);

							builder.setTitle(R.string.dialog_export_title)
									.setMessage(msg)
									.setPositiveButton(
											R.string.dialog_backup_positive,
											null).show();
						} else {
							StickyPreferenceActivity.getExternalStickyDirectory();
							String format = getResources().getString(
									R.string.dialog_export_failure_text);
							String msg = String.format(format,
									StickyPreferenceActivity
											.getExternalStickyDirectoryPath());

							builder.setTitle(
									R.string.dialog_export_failure_title)
									.setMessage(msg)
									.setPositiveButton(
											R.string.dialog_backup_positive,
											null).show();
						}
					}
				});

		mAsyncTaskLoader.forceLoad();

		return true;
	}

	/**
	 * Lists files by name for the two picker dialogs. setFileList must be called before the
	 * adapter is attached, because getCount reads the array directly.
	 */
	private static class FileItemAdapter extends BaseAdapter
	{
		private File[] mFileList;

		public File[] getFileList() {
			return mFileList;
		}

		public void setFileList(File[] fileList) {
			this.mFileList = fileList;
		}

		@Override
		public int getCount()
		{
			return mFileList.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				// A view is inflated only when none is given to recycle, and a recycled view just
				// gets its text replaced.
				convertView = inflater.inflate(R.layout.list_item_file, null);
			}

			if (position >= mFileList.length) {
				convertView = null;
			} else {
				TextView text = convertView.findViewById(R.id.Text);
				text.setText(mFileList[position].getName());
			}

			return convertView;
		}

	}

	/**
	 * Converts between the database and the backup JSON. Some key strings repeat across nested
	 * objects, such as "id", "width" and "height", so each key is only meaningful inside its
	 * parent object.
	 */
	private static class StickyJsonConverter
	{
		private static final String _VERSION = "version";
		private static final String _VERSION_CODE = "version_code";
		
		private static final String _DISPLAY_WIDTH = "width";
		private static final String _DISPLAY_HEIGHT = "height";
		private static final String _DISPLAY_DP = "dp";
		private static final String _DISPLAY_INFO = "display_info";

		private static final String _SCREEN_ID = "id";
		private static final String _SCREEN_NAME = "name";
		private static final String _SCREEN_SET = "screen_set";

		private static final String _POSITION_X = "x";
		private static final String _POSITION_Y = "y";
		private static final String _POSITION_WIDTH = "width";
		private static final String _POSITION_HEIGHT = "height";

		private static final String _ATTR_BG_COLOR = "bg_color";
		private static final String _ATTR_BG_TYPE = "bg_type";
		private static final String _ATTR_ALIGN = "align";
		private static final String _ATTR_SELECTION = "selection";
		private static final String _ATTR_TEXT_COLOR = "text_color";
		private static final String _ATTR_TEXT_SIZE = "text_size";

		private static final String _NOTE_GENERAL = "general";
		private static final String _NOTE_SCREEN = "screen";
		private static final String _NOTE_SCREEN_ID = "id";
		private static final String _NOTE_POSITION = "position";
		private static final String _NOTE_ATTR = "attributes";
		private static final String _NOTE_SET = "note_set";

		private static final String _GENERAL_ID = "id";
		private static final String _GENERAL_TEXT = "text";
		private static final String _GENERAL_TITLE = "title";
		private static final String _GENERAL_CREATETIME = "create_time";
		private static final String _GENERAL_UPDATETIME = "update_time";

		/**
		 * Builds one root object with version, version_code, display_info, screen_set and
		 * note_set, and returns its string form, or null on a package lookup or JSON failure.
		 */
		public String writeToJson(Context context)
		{
			StickyDaoUtils utils = new StickyDaoUtils(context);
			ArrayList<ScreenInfo> screens = utils.selectScreens();
			ArrayList<NoteInfo> notes = utils.selectAllStickies(true);

			try
			{
				JSONObject jsonRoot = new JSONObject();
				/*
				 * { "version":"x.x.x" },
				 * { "version_code": 0 }
				 * { "display_info"に関する構造 ここから },
				 */
				PackageInfo packageInfo = null;
				try {
					packageInfo = context
							.getApplicationContext()
							.getPackageManager()
							.getPackageInfo(context.getPackageName(),
									0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
				
				jsonRoot.put(_VERSION, packageInfo.versionName);
				// The version fields and display_info are written here, but readFromJson does not
				// read them back.
				jsonRoot.put(_VERSION_CODE, packageInfo.versionCode);

				DisplayUtils dsUtils = new DisplayUtils(context);
				int dpHeight = dsUtils.getDisplayHeight();
				int dpWidth = dsUtils.getDisplayWidth();
				float dp = dsUtils.getDensity();

				JSONObject jsonDisplayInfo = new JSONObject();
				jsonDisplayInfo.put(_DISPLAY_WIDTH, dpWidth);
				jsonDisplayInfo.put(_DISPLAY_HEIGHT, dpHeight);
				jsonDisplayInfo.put(_DISPLAY_DP, dp);

				/* "screen_set"に関する構造 ここから */
				JSONArray jsonScreenArray = new JSONArray();
				Iterator<ScreenInfo> screenIt = screens.iterator();
				while (screenIt.hasNext())
				{
					ScreenInfo screen = screenIt.next();
					JSONObject jsonScreen = new JSONObject();
					jsonScreen.put(_SCREEN_ID, screen.getScreenId());
					jsonScreen.put(_SCREEN_NAME, screen.getName());

					jsonScreenArray.put(jsonScreen);
				}
				/* "screen_set"に関する構造 ここまで */

				/* "note_set"に関する構造 ここから */
				JSONArray jsonNoteArray = new JSONArray();
				Iterator<NoteInfo> noteIt = notes.iterator();
				while (noteIt.hasNext())
				{
					NoteInfo note = noteIt.next();
					JSONObject jsonNote = new JSONObject();
					JSONObject jsonGeneral = new JSONObject();
					jsonGeneral.put(_GENERAL_ID, note.getId());
					jsonGeneral.put(_GENERAL_CREATETIME, note.getCreateTime());
					jsonGeneral.put(_GENERAL_UPDATETIME, note.getUpdateTime());
					jsonGeneral.put(_GENERAL_TEXT, note.getText());
					jsonGeneral.put(_GENERAL_TITLE, note.getTitle());

					jsonNote.put(_NOTE_GENERAL, jsonGeneral);

					JSONObject jsonPosition = new JSONObject();
					jsonPosition.put(_POSITION_X, note.getX());
					jsonPosition.put(_POSITION_Y, note.getY());
					jsonPosition.put(_POSITION_WIDTH, note.getWidth());
					jsonPosition.put(_POSITION_HEIGHT, note.getHeight());

					jsonNote.put(_NOTE_POSITION, jsonPosition);

					JSONObject jsonAttribute = new JSONObject();
					jsonAttribute.put(_ATTR_BG_COLOR, note.getBackgroundColorWithAlpha());
					jsonAttribute.put(_ATTR_BG_TYPE, note.getStickyShape());
					jsonAttribute.put(_ATTR_TEXT_SIZE, note.getTextSize());
					jsonAttribute.put(_ATTR_TEXT_COLOR, note.getTextColorWithAlpha());
					jsonAttribute.put(_ATTR_ALIGN, note.getAlign());
					jsonAttribute.put(_ATTR_SELECTION, note.getSelection());

					jsonNote.put(_NOTE_ATTR, jsonAttribute);

					// One query runs per note to find its screen; a note with no screen gets no
					// "screen" object.
					ScreenInfo screenInfo = utils.selectScreenByStickyId(note.getId());
					if (screenInfo != null) {
						JSONObject jsonScreen = new JSONObject();
						jsonScreen.put(_NOTE_SCREEN_ID, screenInfo.getScreenId());

						jsonNote.put(_NOTE_SCREEN, jsonScreen);
					}

					jsonNoteArray.put(jsonNote);
				}
				/* "note_set"に関する構造 ここまで */

				jsonRoot.put(_DISPLAY_INFO, jsonDisplayInfo);
				jsonRoot.put(_SCREEN_SET, jsonScreenArray);
				jsonRoot.put(_NOTE_SET, jsonNoteArray);

				// toString without an indent argument produces a single line, which importData's
				// line joining relies on.
				return jsonRoot.toString();
			}
			catch (JSONException e) {
			}

			return null;
		}
		
		/**
		 * Parses the whole file into memory first and only then replaces the stored data; it
		 * returns false on any JSONException and true once every insert has been issued.
		 */
		public boolean readFromJson(String text, Context context)
		{
			StickyDaoUtils utils = new StickyDaoUtils(context);
			try {
				JSONObject jsonRoot = new JSONObject(text);

				JSONArray jsonScreenSet = jsonRoot.getJSONArray(_SCREEN_SET);
				if (jsonScreenSet == null) {
					return false;
				}

				ArrayList<ScreenInfo> screens = new ArrayList<ScreenInfo>();
				int screenLength = jsonScreenSet.length();
				for (int i = 0; i < screenLength; i++) {
					JSONObject jsonScreen = jsonScreenSet.getJSONObject(i);
					if (jsonScreen == null) {
						continue;
					}

					long id = jsonScreen.getLong(_SCREEN_ID);
					String name = jsonScreen.getString(_SCREEN_NAME);

					// The screen id is read as a long and cast to int, so a value outside the int
					// range wraps around.
					ScreenInfo screen = new ScreenInfo((int)id, name);
					screens.add(screen);
				}

				JSONArray jsonNoteSet = jsonRoot.getJSONArray(_NOTE_SET);
				if (jsonNoteSet == null) {
					return false;
				}

				// Notes are grouped by screen id. Insertion order across screens then follows
				// HashMap iteration rather than file order, while notes within one screen keep
				// their file order.
				HashMap<Long, ArrayList<NoteInfo>> notes = new HashMap<Long, ArrayList<NoteInfo>>();
				int noteLength = jsonNoteSet.length();
				for (int i = 0; i < noteLength; i++) {

					JSONObject jsonNote = jsonNoteSet.getJSONObject(i);
					if (jsonNote == null) {
						continue;
					}

					// org.json's get methods throw JSONException on a missing key or a value of
					// the wrong type, so one incomplete note ends the whole import with false. A
					// note without a "screen" object, which export writes for a note on no screen,
					// is skipped.
					JSONObject jsonGeneral = jsonNote.getJSONObject(_NOTE_GENERAL);
					if (jsonGeneral == null) {
						continue;
					}

					JSONObject jsonPosition = jsonNote.getJSONObject(_NOTE_POSITION);
					if (jsonPosition == null) {
						continue;
					}

					JSONObject jsonAttribute = jsonNote.getJSONObject(_NOTE_ATTR);
					if (jsonAttribute == null) {
						continue;
					}

					JSONObject jsonScreen = jsonNote.optJSONObject(_NOTE_SCREEN);
					if (jsonScreen == null) {
						continue;
					}

					long id = jsonGeneral.getLong(_GENERAL_ID);
					String text_general = jsonGeneral.getString(_GENERAL_TEXT);
					String title_general = jsonGeneral.getString(_GENERAL_TITLE);
					long createTime = jsonGeneral.getLong(_GENERAL_CREATETIME);
					long updateTime = jsonGeneral.getLong(_GENERAL_UPDATETIME);

					int x = jsonPosition.getInt(_POSITION_X);
					int y = jsonPosition.getInt(_POSITION_Y);

					int width = jsonPosition.getInt(_POSITION_WIDTH);
					int height = jsonPosition.getInt(_POSITION_HEIGHT);

					int color = jsonAttribute.getInt(_ATTR_BG_COLOR);
					int bgType = jsonAttribute.getInt(_ATTR_BG_TYPE);
					int align = jsonAttribute.getInt(_ATTR_ALIGN);
					int selection = jsonAttribute.getInt(_ATTR_SELECTION);
					int fontColor = jsonAttribute.getInt(_ATTR_TEXT_COLOR);

					// The text size is read as a double and narrowed to float to match the
					// NoteInfo constructor.
					float textSize = (float)jsonAttribute.getDouble(_ATTR_TEXT_SIZE);

					// The screen id is read with getInt and widened to long, which is also the map
					// key used for grouping.
					long screenId = jsonScreen.getInt(_NOTE_SCREEN_ID);

					NoteInfo noteInfo = new NoteInfo(screenId, createTime, updateTime,
							text_general, title_general, x, y, width, height, color,
							bgType, textSize, fontColor, align, selection);
					// The note carries the id that was stored in the file.
					noteInfo.setId(id);

					ArrayList<NoteInfo> list = notes.get(screenId);
					if (list == null) {
						list = new ArrayList<NoteInfo>();
						notes.put(screenId, list);
					}

					list.add(noteInfo);
				}

				// These writes run only after every screen and note has been parsed, so a
				// JSONException above leaves the database as it was.
				utils.deleteDatabase(context);
				utils.deleteScreenAndStickiesByScreenId(1);
				utils.resetScreenAutoIncrementValues();

				// Screens are inserted with their ids from the file before any note, so each
				// note's screen id refers to a screen that already exists.
				Iterator<ScreenInfo> i = screens.iterator();
				while (i.hasNext()) {
					utils.insertScreenWithId(i.next());
				}

				Set<Long> screenIdSet = notes.keySet();
				Iterator<Long> it = screenIdSet.iterator();

				while (it.hasNext()) {
					long screenId = it.next();
					ArrayList<NoteInfo> list = notes.get(screenId);

					Iterator<NoteInfo> k = list.iterator();
					while (k.hasNext()) {
						NoteInfo noteInfo = k.next();
						// Each note is inserted under the screen id it was grouped by, which
						// matches a screen inserted in the loop above.
						utils.addNewSticky(noteInfo, screenId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}
}
