/*
 * Shows a data-collection notice whose label says whether collection is granted, read from
 * AdPreferences, with a button to revoke it and an OK button. The layout, ids and strings all come
 * from the ads library's R class.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrarel.ads.R;

import prefs.AdPreferences;

public class AlertDialogPrivacy extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View root = inflater.inflate(R.layout.gap_adp, viewGroup, false);

        //Prefs
        final AdPreferences prefs = new AdPreferences(getActivity());

        setCancelable(true);

        TextView tvEnableData = root.findViewById(R.id.tvEnableData);
        // The label joins two strings with a space: the base text and then either the enabled word
        // or the disabled word.
        if (prefs.grantedCollectData()) {
            tvEnableData.setText(getString(R.string.gap_enable_data_90567) + " " + getString(R.string.gap_enable_90567));
        } else {
            tvEnableData.setText(getString(R.string.gap_enable_data_90567) + " " + getString(R.string.gap_disable_90567));
        }
        Button btnStopCollectData = root.findViewById(R.id.btnSopCollectData);
        // The stop button is visible only while collection is granted; INVISIBLE keeps its space,
        // so the layout does not shift.
        if (!prefs.grantedCollectData()) {
            btnStopCollectData.setVisibility(View.INVISIBLE);
        } else {
            btnStopCollectData.setVisibility(View.VISIBLE);
        }
        btnStopCollectData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Revokes consent and closes; the label is not refreshed because the dialog goes
                // away.
                prefs.setCollectData(false);
                dismiss();
            }
        });
        //Buttons
        Button btnOk = root.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // Set the layout for the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);

        try {
            // If showing throws, the dialog is returned unshown from create() for the fragment to
            // show.
            return builder.show();
        } catch (Throwable e) {
            return builder.create();
        }
    }

}
