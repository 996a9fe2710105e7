/*
 * Hosts a stack of preference screens in R.id.fragment, starting with PreferenceRootFragment.
 * Sub-screens are pushed either by onPreferenceStartFragment, for preferences that declare a
 * fragment class, or directly by the root's backup entry. Each push goes on the back stack, and
 * both Up and back pop it. The action bar title follows the current screen: it is set when a
 * screen is pushed or when BackupFragment attaches, and reset once the back stack is empty again.
 * The nested fragments bind listeners that refresh summaries and push changes out to widgets,
 * notifications, the theme and analytics.
 */
package me.ralratia.sticky.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.material.snackbar.Snackbar
import me.ralratia.sticky.R
import me.ralratia.sticky.common.AnalyticsLog
import me.ralratia.sticky.common.PermissionUtils
import me.ralratia.sticky.common.StickyNotification
import me.ralratia.sticky.storage.StickyPreferenceManager
import me.ralratia.sticky.ui.AlertDialogPreference
import me.ralratia.sticky.ui.DisplayUtils
import me.ralratia.sticky.widget.StickyWidgetManager

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
class SettingsActivity : AppCompatActivity(),
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        //ツールバーを設定
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Only on a fresh start; after recreation the fragment manager restores the current screen
        // and back stack.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment, PreferenceRootFragment())
                .commit()
        }

        // An empty back stack means the root screen is showing again, so the title pushed by a
        // sub-screen must be replaced with the settings title.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                // actionBarを取得
                val actionBar = supportActionBar
                if (actionBar != null) {
                    actionBar.title = resources.getString(R.string.menu_setting)
                }
            }
        }

        // BackupFragment is pushed by the root's click listener rather than through
        // onPreferenceStartFragment, so its title is set here, when it attaches.
        supportFragmentManager.addFragmentOnAttachListener { fragmentManager: FragmentManager, fragment: Fragment ->
            if(fragment is BackupFragment){
                supportActionBar?.title = resources.getString(R.string.pref_backup_title)
            }
        }

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onSupportNavigateUp(): Boolean {
        // Up is treated as back, so it pops one preference screen, or leaves the activity when at
        // the root.
        onBackPressedDispatcher.onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Called by the preference library when a preference with a fragment attribute is clicked. The
     * !! relies on that attribute being present. The preference's extras become the new fragment's
     * arguments, and its title becomes the action bar title.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        val args = pref.extras
        val fm: FragmentManager = supportFragmentManager
        val fragment = fm.getFragmentFactory().instantiate(
            classLoader,
            pref.fragment!!
        )
        fragment.arguments = args

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = pref.title
        }
        // Replace the existing Fragment with the new Fragment
        fm.beginTransaction()
            .replace(R.id.fragment, fragment)
            .addToBackStack(null)
            .commit()
        // True tells the library the navigation was handled, so it does nothing further.
        return true
    }


    class PreferenceRootFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_root)
            setHasOptionsMenu(true)

            val backupPreference = findPreference<Preference>("backup")
            // The "backup" key must exist in pref_root, or the !! throws while the screen is
            // built.
            backupPreference!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                parentFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment, BackupFragment())
                    .addToBackStack(null)
                    .commit()

                true
            }
        }
    }



    /**
     * Binds the general settings. For each list it computes a summary from the stored value and
     * keeps it in sync on change.
     */
    @SuppressLint("RestrictedApi")
    class GeneralPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_app_general)
            setHasOptionsMenu(true);
            val resetTemplate = findPreference<Preference>("reset_template")!!
            if (resetTemplate is AlertDialogPreference) {
                // The callback passed here resets the template footer views through
                // StickyPreferenceManager.
                resetTemplate.setDialogInfo(
                    R.string.dialog_init_template_message, R.string.dialog_init_template_positive,
                    R.string.dialog_init_template_negative
                ) { dialog, which ->
                    val manager = StickyPreferenceManager(activity)
                    manager.initFooterViews()
                }
            }

            //PREF_KEY_THEME
            val preferenceTheme = findPreference<Preference>(
                "pref_theme_key"
            )!!
            val prefManager = StickyPreferenceManager(
                requireContext()
            )
            val themeId = prefManager.getAppTheme()
            var summary = ""
            val from =
                resources.getStringArray(R.array.pref_theme_list_entries)
            val to =
                resources.getStringArray(R.array.pref_theme_list_values)
            // entries and values are parallel arrays: the label at index i belongs to the value at
            // index i. If no value matches the stored id, the summary stays empty. A non-numeric
            // value makes toInt throw.
            for (i in to.indices) {
                if (to[i].toInt() == themeId) {
                    summary = from[i]
                }
            }
            preferenceTheme.summary = summary
            if (preferenceTheme is ListPreference) {
                // Runs before the new value is saved. Returning true lets the library persist it.
                preferenceTheme.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference, newValue: Any ->
                        val listPreference = preference as ListPreference
                        val entries = listPreference.entries
                        val entryValues = listPreference.entryValues
                        var summary = ""
                        for (i in entryValues.indices) {
                            val prefId = Integer.valueOf(entryValues[i].toString())
                            if (prefId == Integer.valueOf(newValue as String)) {
                                summary = entries[i].toString()
                            }
                        }
                        listPreference.setSummary(summary)
                        // ListPreference hands over its value as a String, so it is parsed before
                        // the theme is switched immediately.
                        DisplayUtils.changeDayNightTheme((newValue as String).toInt())
                        true
                    }
            }

            //PREF_KEY_DEFAULT_TEXT_SIZE
            val defaultTextSize = findPreference<Preference>(
                getString(R.string.pref_default_text_size_list_key)
            )!!
            val textSize = prefManager.getDefaultTextSize()
            var summaryTextSize = ""
            val key = resources.getStringArray(R.array.pref_default_text_size_list_entries)
            val value =
                resources.getStringArray(R.array.pref_default_text_size_list_entry_values)
            // Same index matching as the theme. For example, if the stored size equals value[2],
            // the summary becomes key[2].
            for (i in value.indices) {
                if (value[i].toInt() == textSize) {
                    summaryTextSize = key[i]
                }
            }
            defaultTextSize.summary = summaryTextSize
            if (defaultTextSize is ListPreference) {
                defaultTextSize.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference, newValue: Any ->
                        val listPreference = preference as ListPreference
                        val entries = listPreference.entries
                        val entryValues = listPreference.entryValues
                        var prefStringName = ""
                        for (i in entryValues.indices) {
                            val prefStringValue = Integer.parseInt(entryValues[i].toString())
                            if (prefStringValue == Integer.valueOf(newValue as String)) {
                                prefStringName = entries[i].toString()
                            }
                        }
                        listPreference.setSummary(prefStringName)
                        // activity!! throws if the fragment is no longer attached when the change
                        // arrives.
                        val context = activity!!.applicationContext
                        val widgetManager = StickyWidgetManager(context)
                        // Both broadcasts make the widgets redraw with the new text size.
                        widgetManager.sendBroadcastToAllWidget()
                        // Stack Widget 更新
                        widgetManager.sendBroadcast4UpdateStackWidgetItem()
                        true
                    }
            }

            //PREF_KEY_BACKGROUND_TRANSPARENCY
            val backgroundTransparency = findPreference<Preference>(
                getString(R.string.pref_transparency_key)
            )!!
            if (backgroundTransparency is SeekBarPreference) {
                backgroundTransparency.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference, newValue ->
                        val context = activity!!.applicationContext
                        // The stack widget layout is rebuilt so the new transparency shows at
                        // once.
                        StickyWidgetManager(context).sendBroadcast4StackWidgetLayout()
                        preference.summary =
                            calcTransparencyPercent(newValue as Int).toString() + " %"
                        true
                    }
            }
            // The initial summary comes from the stored value, because the change listener only
            // covers later edits.
            backgroundTransparency.summary =
                calcTransparencyPercent(prefManager.getBackgroundTransparency()).toString() + " %"

            //PREF_KEY_ENABLED_NOTIFICATION
            val checkPreference = findPreference<Preference>("pref_check_key")!!
            if (checkPreference is SwitchPreferenceCompat) {
                checkPreference
                    .setOnPreferenceChangeListener { preference, newValue ->
                        if (newValue is Boolean) {
                            val notification =
                                StickyNotification(preference.context)
                            if (newValue == true) {
                                val hasPermission =
                                    PermissionUtils.hasNotificationPermission(
                                        activity
                                    )

                                if(hasPermission == false ){

                                    // The block runs as the request's callback and offers a
                                    // snackbar action that opens this app's system settings page.
                                    PermissionUtils.requestPostNotificationPermission(activity){
                                        val settingsSnackbar = Snackbar.make(activity!!.findViewById(android.R.id.content), R.string.need_notification_permission, Snackbar.LENGTH_LONG)
                                        DisplayUtils.applySnackbarTheme(settingsSnackbar, requireContext())
                                        settingsSnackbar
                                            .setAction(R.string.set) {
                                                BackupFragment.Companion.openApplicationDetailsSettings(requireContext())
                                            }
                                            .show()
                                    }

                                    // False keeps the switch off, so the stored value never claims
                                    // notifications are on without permission.
                                    return@setOnPreferenceChangeListener false

                                } else {
                                    // With permission granted, setNotification(false) and
                                    // setNotificationWorker are called.
                                    notification.setNotification(false)
                                    notification.setNotificationWorker()
                                }
                            } else {
                                // Switching off calls setNotification(true) and cancels the worker
                                // through clearNotificationWorker.
                                notification.setNotification(true)
                                notification.clearNotificationWorker()
                            }

                            return@setOnPreferenceChangeListener true
                        } else {
                            // Any non-Boolean value is rejected and nothing changes.
                            return@setOnPreferenceChangeListener false
                        }
                    }
            }

            //pref_edit_from_end_key
            val editFromEnd = findPreference<Preference>("pref_edit_from_end_key")!!
            if (editFromEnd is SwitchPreferenceCompat) {
                editFromEnd
                    .setOnPreferenceChangeListener{ preference, newValue ->
                        if (newValue is Boolean) {
                            // The summary shows whether editing starts from the end or the start
                            // of the text.
                            if(newValue == true){
                                preference.setSummary(resources.getString(R.string.pref_edit_from_end))
                            } else {
                                preference.setSummary(resources.getString(R.string.pref_edit_from_start))
                            }
                            return@setOnPreferenceChangeListener (true)
                        } else {
                            return@setOnPreferenceChangeListener false
                        }
                    }
            }

        }

        /**
         * Maps a 0–255 value to a percentage, truncating rather than rounding: 128 gives 128 / 255
         * * 100 = 50.19, which becomes 50, and 255 gives 100.
         */
        private fun calcTransparencyPercent(value: Int): Int {
            return (value.toFloat() / 255 * 100).toInt()
        }
    }

    /**
     * Shows the app's version, a privacy policy link and the analytics opt-in.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    class AppPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_app)
            setHasOptionsMenu(true)

            /* App Version */
            val versionKey = getString(R.string.pref_key_app_version)
            val versionPref = findPreference<Preference>(versionKey)
            // If the package lookup fails, the exception is only printed and the summary keeps its
            // XML value.
            try {
                val packageManager = activity!!.packageManager
                val packageInfo = packageManager.getPackageInfo(activity!!.packageName,
                    PackageManager.GET_META_DATA)
                versionPref!!.summary = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            /* Privacy Policy */
            val privacyPolicyKey = getString(R.string.pref_key_privacy_policy)
            findPreference<Preference>(privacyPolicyKey)!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    // Open web browser
                    val url = getString(R.string.privacy_policy_url)
                    openWebPage(requireContext(), url)

                    true
                }

            val enableAnalyticsKey = getString(R.string.pref_key_enable_analytics)
            findPreference<Preference>(enableAnalyticsKey)!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
                    val enable = newValue as Boolean
                    AnalyticsLog
                        .getInstance(activity)
                        .setAnalyticsCollectionEnabled(enable)
                    true
                }
        }

        fun openWebPage(context: Context, url: String?) {
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            Log.d(TAG, intent.toString())
            // When no app can handle the URL, the click silently does nothing instead of crashing.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Starts SettingsActivity with no extras, so it opens on the root screen rather than on
         * the backup screen.
         */
        fun startBackupActivity(context: Context) {
            val intent = Intent()
            intent.setClass(context.applicationContext, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        private val TAG = SettingsActivity::class.java.simpleName
    }
}
