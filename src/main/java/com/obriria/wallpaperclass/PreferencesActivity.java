/*
 * Hosts the app's settings screen. The activity sets a black status bar and a toolbar with a back
 * icon, then places SettingsFragment in the content frame. The fragment loads the preference XML
 * and wires listeners that store choices in AppPreferences and start, stop or restart
 * AlarmScheduler for automatic background changes. The backup folder row opens AlertDialogPath,
 * which checks a typed path with FileHelper. On save, the dialog writes the path to AppPreferences
 * and to the row's summary through the static folderPathPreference field, so the fragment's
 * onCreate must run before the dialog saves. StoragePermissions.checkWriteSettings gates both the
 * folder dialog and the auto-change switch.
 */
package com.obriria.wallpaperclass;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import alarm.AlarmScheduler;

import permissions.StoragePermissions;

import prefs.AppPreferences;

import wallpaper.util.ColorHelper;
import wallpaper.util.FileHelper;
import wallpaper.util.IntervalConverter;

public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable here is caught and ignored, so a failure partway leaves the activity open
        // with only the earlier steps applied.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);

            // setStatusBarColor exists only from API 21, so older devices keep the theme's status
            // bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorHelper.getColor(this, R.color.black));
            }
            setupToolbar();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SettingsFragment myPreferenceFragment = new SettingsFragment();
            // replace() removes any fragment already in content_frame, such as one restored after
            // recreation, before adding the new one.
            fragmentTransaction.replace(R.id.content_frame, myPreferenceFragment);
            fragmentTransaction.commit();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Method to setup the toolbar
     */
    private void setupToolbar() {
        // Does nothing if the layout has no toolbar view.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.preferences));
            toolbar.setTitleTextColor(ColorHelper.getColor(getApplicationContext(), R.color.black));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The icon is set after the up button is enabled, so it is the icon shown in place of
            // the default arrow; tapping it arrives in onOptionsItemSelected as android.R.id.home.
            toolbar.setNavigationIcon(R.mipmap.ic_back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Once the toolbar is the support action bar, its navigation button reports
            // android.R.id.home, and this closes the screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applies this animation pair to the transition that brings the activity back to the
        // front.
        overridePendingTransition(R.anim.open_scale, R.anim.close_translate);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Static so that AlertDialogPath, a static nested class, can update the folder row's
         * summary after a save. It holds the row from the most recent fragment onCreate and stays
         * null if the XML has no folder_path key.
         */
        private static Preference folderPathPreference;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be inflated before any findPreference call below, otherwise every
            // lookup returns null.
            addPreferencesFromResource(R.xml.preferences);

            final AppPreferences appPrefs = new AppPreferences(getActivity());

            /*
             * Preference for changing the backup folder path
             * */
            try {
                folderPathPreference = findPreference("folder_path");
                if (folderPathPreference != null) {
                    // The summary shows the stored path when the screen opens; AlertDialogPath
                    // refreshes it after a successful save.
                    String folderPath = appPrefs.getBackupPathFolder();
                    folderPathPreference.setSummary(folderPath);

                    // Click listener that opens the folder path dialog
                    folderPathPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            boolean result = false;
                            // Returns true (click handled) only when the write-settings check
                            // passes and the dialog is shown; otherwise it returns false and no
                            // dialog appears.
                            if (StoragePermissions.checkWriteSettings(getActivity(), 1009)) {
                                result = true;
                                new AlertDialogPath().show(getFragmentManager(), "");
                            }
                            return result;
                        }
                    });
                }
            } catch (Throwable ignored) {
            }

            /*
             * Preference for change background automatic
             * */
            SwitchPreference changeBackgroundPreference = (SwitchPreference) findPreference("swChangeBackground");
            changeBackgroundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean result = false;
                    // Returning false when the check fails makes the framework reject the change,
                    // so the switch keeps its old state and nothing is stored or scheduled.
                    if (StoragePermissions.checkWriteSettings(getActivity(), 1009)) {
                        // A SwitchPreference passes its new state as a Boolean. True stores the
                        // flag and starts the alarm; false stores it and stops the alarm.
                        boolean isBack = (boolean) newValue;
                        AlarmScheduler alarm = new AlarmScheduler(getActivity());
                        appPrefs.setAutoBackgroundEnabled(isBack);
                        if (isBack)
                            alarm.start();
                        else
                            alarm.stop();
                        result = true;
                    }
                    return result;
                }
            });

            /*
             * Preference for set time automatic background
             * */
            ListPreference timePreference = (ListPreference) findPreference("timeChangeBackground");
            timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // IntervalConverter turns the list entry's value string into seconds, which
                    // are kept in AppPreferences separately from the ListPreference's own stored
                    // value.
                    int seconds = IntervalConverter.valueFromListToSeconds(newValue.toString());
                    appPrefs.setTimeChangeBackground(seconds);
                    AlarmScheduler alarm = new AlarmScheduler(getActivity());
                    // The restart comes after the save, so anything start() reads from
                    // AppPreferences already holds the new interval.
                    alarm.stop();
                    alarm.start();
                    // Returning true lets the ListPreference persist the selection and update its
                    // displayed value.
                    return true;
                }
            });

            /*
             * Preference for version application
             * */
            Preference versionPreference = findPreference("version");
            String version = "";
            try {
                // Flag 0 requests only basic package info, which is enough for versionName. If the
                // lookup fails, the summary stays empty.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.getMessage();
            }
            versionPreference.setSummary(version);
        }

        /*
         * Dialog for choosing the backup folder path
         */
        public static class AlertDialogPath extends DialogFragment {

            private EditText pathEditText;
            private TextView infoTextView;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // The activity's content view is passed only to supply layout params. attachToRoot
                // false keeps the inflated view detached so the dialog can host it.
                ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_path, viewGroup, false);

                final AppPreferences appPrefs = new AppPreferences(getActivity());

                setCancelable(true);

                infoTextView = dialogView.findViewById(R.id.tvInfo);
                pathEditText = dialogView.findViewById(R.id.etPath);
                // Prefills the field with the saved path so the user edits from the current value.
                pathEditText.setText(appPrefs.getBackupPathFolder());
                // Added after the prefill, so the initial text is not checked and tvInfo keeps its
                // layout visibility until the first edit. After that, the info text is hidden
                // while the trimmed text passes FileHelper.checkFolderPath and shown otherwise.
                pathEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (FileHelper.checkFolderPath(s.toString().trim()))
                            infoTextView.setVisibility(View.INVISIBLE);
                        else
                            infoTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                ImageView setDefaultPath = dialogView.findViewById(R.id.ivDefaultPath);
                setDefaultPath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting the default path fires onTextChanged, so the info text is
                        // updated for it as well.
                        pathEditText.setText(FileHelper.getWallpaperPath());
                    }
                });

                // btnRate is the save button in this layout; its label and the later button's
                // label are uppercased at runtime.
                Button saveButton = dialogView.findViewById(R.id.btnRate);
                String buttonText = saveButton.getText().toString();
                saveButton.setText(buttonText.toUpperCase());
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = pathEditText.getText().toString().trim();
                        // An invalid path is dropped: nothing is stored or created, but the dialog
                        // still closes below.
                        if (FileHelper.checkFolderPath(path)) {
                            appPrefs.setBackupPathFolder(path);
                            FileHelper.createFolder(path);
                            // Writes through the static field set in SettingsFragment.onCreate, so
                            // the open settings row shows the new path without reloading.
                            folderPathPreference.setSummary(path);
                        }
                        getDialog().dismiss();
                    }
                });
                Button laterButton = dialogView.findViewById(R.id.btnLater);
                String laterText = laterButton.getText().toString();
                laterButton.setText(laterText.toUpperCase());
                laterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(dialogView);
                AlertDialog alertDialog;
                try {
                    alertDialog = builder.show();
                } catch (Throwable ignored) {
                    alertDialog = builder.create();
                }
                return alertDialog;
            }
        }
    }
}
