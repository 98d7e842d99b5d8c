/*
 * Shows a dialog offering the paid product, where Purchase starts buying through an AppInitializer
 * only if the product is not yet bought, and both buttons close the dialog. The same
 * AppInitializer gets the activity results forwarded to this fragment and is shut down in
 * onDestroy.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import startup.AppInitializer;

import com.obriria.wallpaperclass.R;

import prefs.AppPreferences;

public class AlertDialogPremium extends DialogFragment {

    /**
     * Created in onCreateDialog; onDestroy checks it for null in case no dialog was ever built.
     */
    private AppInitializer billingHelper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View root = inflater.inflate(R.layout.alert_dialog_premium, viewGroup, false);

        //Prefs
        final AppPreferences prefs = new AppPreferences(getActivity());

        //init billing
        billingHelper = new AppInitializer(getActivity());

        setCancelable(true);

        //Buttons
        Button btnPurchase = root.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prefs.isProductPurchase())
                    billingHelper.productPurchase();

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
            // show() builds and displays the dialog at once; if that throws, the unshown dialog
            // from create() is returned for the fragment to show.
            return builder.show();
        } catch (Throwable e) {
            return builder.create();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Reached only when the helper reports that the result is not its own.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Same order as the activity: the helper is released before super, and after a throwable
        // super runs first and the helper is released again.
        try {
            if (billingHelper != null) {
                billingHelper.onDestroy();
            }
            super.onDestroy();
        } catch (Throwable e) {
            super.onDestroy();
            if (billingHelper != null) {
                billingHelper.onDestroy();
            }
        }
    }

}
