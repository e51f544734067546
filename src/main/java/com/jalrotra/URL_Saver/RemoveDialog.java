/*
 * Asks to confirm deleting a link (mode 2) or a directory (mode 1), and reports to the adapter
 * through the listener interface that matches the mode. show() builds a new Dialog each time,
 * stores the position and clears handled. The Yes and No buttons report confirm or cancel and set
 * handled. The dismiss listener reports a cancel only when no button did, so closing the dialog
 * any other way also counts as a cancel. Exactly one callback runs per showing: confirm, cancel
 * from No, or cancel from dismissal.
 */
package com.jalrotra.URL_Saver;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RemoveDialog implements View.OnClickListener {

    /**
     * Replaced on every show call; onClick dismisses whichever dialog was shown last.
     */
    private Dialog dialog;
    /**
     * Stored by show and passed back unchanged in every callback.
     */
    private int position;
    // Set once a button has already reported the choice
    private int handled = 0;
    /**
     * Chooses the listener and the texts; a value other than 1 or 2 sets no listener.
     */
    private final int mode;
    private final boolean darkTheme;
    private MarksDeleteListener marksListener;
    private DirectoryDeleteListener directoryListener;

    public interface MarksDeleteListener {

        void onDeleteConfirmed(int position);
        void onDeleteCancelled(int position);
    }

    public interface DirectoryDeleteListener {

        void onDeleteConfirmed(int position);
        void onDeleteCancelled(int position);
    }

    /**
     * The adapter must implement the interface for the given mode, or the cast throws
     * ClassCastException.
     */
    RemoveDialog(RecyclerView.Adapter targetAdapter,int mode ,boolean darkTheme){

        this.mode = mode;
        this.darkTheme = darkTheme;

        if (mode == 2) {

            this.marksListener = (MarksDeleteListener) targetAdapter;
        } if (mode == 1){

            this.directoryListener = (DirectoryDeleteListener) targetAdapter;
        }
    }

    public void show(Context context,int position){

        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_dialog);

        Window window = dialog.getWindow();

        if (window != null) {

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The dialog width is 95% of the screen, for example 1080 px gives 1026 px.
            int width = (int) (metrics.widthPixels * 0.95);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        RelativeLayout dialogLayout = (RelativeLayout)dialog.findViewById(R.id.rlDialog);
        TextView titleText = (TextView) dialog.findViewById(R.id.txtNm);
        TextView textView = (TextView) dialog.findViewById(R.id.txtNew);

        // Mode 2 gets the link texts; every other mode gets the directory texts.
        if (mode == 2) {

            titleText.setText(context.getResources().getString(R.string.remove_marks));
            textView.setText(context.getResources().getString(R.string.delLink));
        } else {

            titleText.setText(context.getResources().getString(R.string.remove_direct));
            textView.setText(context.getResources().getString(R.string.delDir));
        }

        TextView yesButton = (TextView) dialog.findViewById(R.id.btn_yes);
        TextView noButton = (TextView) dialog.findViewById(R.id.btn_no);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        this.position = position;
        // Cleared here so a button press on an earlier dialog does not suppress the cancel for
        // this one.
        handled = 0;

        int textColor;

        if (darkTheme) {

            dialogLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_color_dark));
            // Holds a colour resource id, which getColor turns into a colour below.
            textColor = R.color.textLight;
        } else {

            dialogLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_color));
            textColor = R.color.textDark;
        }
        titleText.setTextColor(context.getResources().getColor(textColor));
        yesButton.setTextColor(context.getResources().getColor(textColor));
        noButton.setTextColor(context.getResources().getColor(textColor));

        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (handled == 0) {

                    // In mode 1 marksListener is null, so the directory listener is used.
                    if (marksListener != null) {

                        marksListener.onDeleteCancelled(RemoveDialog.this.position);
                    } else {

                        directoryListener.onDeleteCancelled(RemoveDialog.this.position);
                    }
                }
            }
        });
    }

    /**
     * Sets handled so the dismiss listener does not report a second cancel; show() clears it for
     * the next swipe.
     */
    @Override
    public void onClick(View v) {

            if (v.getId() == R.id.btn_yes) {

                if (marksListener != null) {

                    marksListener.onDeleteConfirmed(position);
                } else {

                    directoryListener.onDeleteConfirmed(position);
                }
            } else if (v.getId() == R.id.btn_no) {

                if (marksListener != null) {

                    marksListener.onDeleteCancelled(position);
                } else {

                    directoryListener.onDeleteCancelled(position);
                }
            } else{

                // Clicks from any other view return without setting handled or dismissing.
                return;
            }

        // Set before dismiss so the dismiss listener sees it and does not report a second cancel.
        handled = 1;
        dialog.dismiss();
    }
}
