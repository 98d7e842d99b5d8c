/*
 * Asks the user to rate the app. The row and the Rate button each open the rating link through
 * AppLinks, record the vote in AppPreferences and close the dialog, while Later only closes it.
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
import android.widget.LinearLayout;

import com.obriria.wallpaperclass.R;

import prefs.AppPreferences;

import wallpaper.util.AppLinks;

public class AlertDialogVote extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View root = inflater.inflate(R.layout.alert_dialog_vote, viewGroup, false);

        //Prefs
        final AppPreferences prefs = new AppPreferences(getActivity());

        setCancelable(true);

        //Buttons
        LinearLayout llRate = root.findViewById(com.evrarel.ads.R.id.llRate);
        // The row's id comes from the ads library's R class, while the layout and buttons use this
        // app's R.
        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.rateApp(getActivity());
                // The vote is saved from either rate control; Later saves nothing, so nothing here
                // keeps the dialog from being offered again.
                prefs.saveVote(true);
                getDialog().dismiss();
            }
        });

        Button btnRate = root.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.rateApp(getActivity());
                prefs.saveVote(true);
                getDialog().dismiss();
            }
        });

        Button btnLater = root.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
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
