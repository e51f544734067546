/*
 * Asks the user to confirm a link in a centred dialog and reports the link to the owning fragment
 * only when yes is pressed. The fragment must implement OnUrlChosenListener, which the constructor
 * enforces by cast. show must run before onClick, because it sets the dialog, the link and the
 * preferences that onClick uses. Either button closes the dialog and records the link in the
 * "com.url" shared preferences.
 */
package com.jalrotra.URL_Saver;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ConfirmLinkDialog implements View.OnClickListener {
    final private OnUrlChosenListener listener;
    final private boolean nightMode;
    private Dialog dialog;
    private String linkUrl;
    private SharedPreferences prefs;

    ConfirmLinkDialog(Fragment fragment, boolean nightMode) {
        listener = (OnUrlChosenListener) fragment;
        this.nightMode = nightMode;
    }

    public final void show(Context context, String string) {
        linkUrl = string;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_plain);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 95% of the screen, so 1080 px gives 1026 px. The height wraps the
            // content.
            window.setLayout((int) (context.getResources().
                            getDisplayMetrics().widthPixels * 0.95),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.relative);
        prefs = context.getSharedPreferences("com.url", Context.MODE_PRIVATE);

        TextView confirmText = (TextView) dialog.findViewById(R.id.newCopy);
        TextView yes = (TextView) dialog.findViewById(R.id.btn_yes_d);
        TextView no = (TextView) dialog.findViewById(R.id.btn_no_d);
        confirmText.setText(string);

        no.setOnClickListener(this);
        yes.setOnClickListener(this);

        // The night flag comes from the caller and is not read from AppPreferences.
        if (nightMode) {
            rl.setBackground(context.getResources().getDrawable(R.drawable.dialog_color_dark));
            confirmText.setTextColor(context.getResources().getColor(R.color.textLight));
            yes.setTextColor(context.getResources().getColor(R.color.textLight));
            no.setTextColor(context.getResources().getColor(R.color.textLight));
        } else {
            rl.setBackground(context.getResources().getDrawable(R.drawable.dialog_color));
            confirmText.setTextColor(context.getResources().getColor(R.color.textDark));
            yes.setTextColor(context.getResources().getColor(R.color.textDark));
            no.setTextColor(context.getResources().getColor(R.color.textDark));
        }

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only yes notifies the listener; no just closes the dialog.
        if (v.getId() == R.id.btn_yes_d) {
            listener.onUrlChosen(linkUrl);
        }
        dialog.dismiss();
        // Stored even when no was pressed, so LastLink holds the last link the user answered.
        editor.putString("LastLink", linkUrl);
        editor.apply();
    }
}
