/*
 * Shows a text-entry dialog pinned to the bottom of the screen and hands the entered text to one
 * of several listeners when the send button or the keyboard's send action is used. The
 * constructors fix the mode and pick the listener by casting the fragment or adapter, so the
 * fragment or adapter must implement the matching interface. show builds and styles the dialog,
 * and in link modes it attaches a watcher that keeps an http or https prefix on the text. onClick
 * then routes by mode: plain text goes back to the fragment, a link goes to the URL listener, a
 * note is renamed through NotesDbHelper, and a new link starts an IconFetchTask.
 */
package com.jalrotra.URL_Saver;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class AddUrlDialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText ed;
    private ImageView btn;
    private Dialog dialog;
    private final int mode;
    private final Fragment fragment;
    private AppPreferences settings;
    private TextEnteredListener textListener;
    private OnUrlChosenListener urlListener;
    private CursorItemListener cursorListener;
    private Context context;
    private FragmentHost host;

    private RecyclerView.Adapter adapter;

    /**
     * Row id of the note renamed in mode 5; it is also passed on to IconFetchTask for new links.
     */
    private String rowId;
    /**
     * Adapter position given to the cursor listener after a rename and to IconFetchTask.
     */
    private int position;

    public interface CursorItemListener {

        void onCursorSelected(int position, Cursor cursor);

    }

    public interface TextEnteredListener {
        void onTextEntered(String s);
    }

    // mode 1: plain text entry, 2: chosen link, 5: edit of an existing note, anything else: new link
    AddUrlDialog(Fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        // Other modes leave both listeners null. A fragment lacking the interface makes the cast
        // throw ClassCastException.
        if (mode == 1) {
            textListener = (TextEnteredListener) fragment;
        } else if (mode == 2) {
            urlListener = (OnUrlChosenListener) fragment;
        }
    }

    /**
     * Constructor for dialogs tied to a list row. Only mode 5 takes a cursor listener, and for
     * that mode the adapter must implement CursorItemListener.
     */
    AddUrlDialog(Fragment fragment, RecyclerView.Adapter adapter, String rowId, int position, int mode, String directoryId) {
        this.fragment = fragment;
        this.mode = mode;
        this.rowId = rowId;
        this.position = position;
        this.directoryId = directoryId;
        this.adapter = adapter;
        if (mode == 5) {
            cursorListener = (CursorItemListener) adapter;
        }
    }

    /**
     * Set only by the second constructor, so it stays null for dialogs made by the first one.
     */
    private String directoryId;

    /**
     * Saves the edited text to the note row, then passes a fresh cursor over all notes to the
     * adapter so it can redraw the row at position. context is set in show, so this only works
     * after show has run.
     */
    private void updateNote() {
        NotesDbHelper helper = new NotesDbHelper(context);
        helper.updateNote(rowId, ed.getText().toString());
        Cursor cursor = helper.getNotes();
        cursorListener.onCursorSelected(position, cursor);
    }

    /**
     * The context must implement FragmentHost or the cast throws. hint is shown while the field is
     * empty, and s is the text shown at the start.
     */
    public final void show(final Context context, final String hint, String s) {
        this.context = context;
        host = (FragmentHost) context;
        dialog = new Dialog(context);
        settings = new AppPreferences(fragment.getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            // Keeps the keyboard up while the dialog is open; closing the keyboard dismisses the
            // dialog through the listener registered below.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        ed = (EditText) dialog.findViewById(R.id.newPop);
        // Modes 1 and 5 take free text with sentence capitals. Every other mode edits a URL and
        // gets the scheme watcher.
        if (mode != 1 && mode != 5) {
            ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
            // Keeps the text prefixed with a scheme and drops a doubled "http://"; text without a
            // scheme keeps its words, and a part-deleted scheme is put back whole.
            ed.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().contains("http://https://")
                            || s.toString().contains("http://http://")) {
                        ed.setText(s.toString().substring(7, s.length()));
                        Selection.setSelection(ed.getText(), ed.getText().length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.toString().startsWith("http://")
                            && !s.toString().startsWith("https://")) {
                        ed.setText("http://" + s.toString().replaceFirst("^[A-Za-z]*:(/+|$)", ""));
                        Selection.setSelection(ed.getText(), ed.getText().length());
                    }
                }
            });
        } else {
            ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        }

        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.rl);

        btn = (ImageView) dialog.findViewById(R.id.back_to_scene);
        if (settings.isDarkTheme()) {
            rl.setBackgroundColor(context.getResources().getColor(R.color.cardDark));
            btn.setColorFilter(context.getResources().getColor(R.color.textLight), PorterDuff.Mode.SRC_IN);
            ed.setTextColor(context.getResources().getColor(R.color.textLight));
        } else {
            rl.setBackgroundColor(context.getResources().getColor(R.color.white));
            btn.setColorFilter(context.getResources().getColor(R.color.textDark), PorterDuff.Mode.SRC_IN);
            ed.setTextColor(context.getResources().getColor(R.color.textDark));
        }

        ed.setHint(hint);
        ed.setText(s);
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(ed, 0);
        }
        ed.requestFocus();

        btn.setOnClickListener(this);
        ed.setOnEditorActionListener(this);

        // Hiding the keyboard closes the dialog without submitting, so it acts as cancel.
        KeyboardVisibilityEvent.setEventListener(fragment.getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean open) {
                if (!open)
                    dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_to_scene) {
            // Empty text is ignored and the dialog stays open.
            if (!ed.getText().toString().equals("")) {
                if (mode == 1) {
                    textListener.onTextEntered(ed.getText().toString());
                    dialog.dismiss();
                } else if (mode == 2) {
                    dialog.dismiss();
                    urlListener.onUrlChosen(ed.getText().toString());
                } else if (mode == 5) {
                    dialog.dismiss();
                    updateNote();
                } else {
                    String url = ed.getText().toString();
                    if (!url.contains("http://") & !url.contains("https://")) {
                        url = "http://" + url;
                    }
                    IconFetchTask task = new IconFetchTask(url, directoryId, adapter, position, rowId);
                    task.setOptions(settings.isIconEnabled(), settings.isTitleEnabled());
                    task.execute();
                    dialog.dismiss();
                    // The icon fetch runs in the background. The host shows progress once the
                    // dialog is gone.
                    host.showProgress();
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's send action does the same as the button. Other actions return false, so
        // the default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            onClick(btn);
            return true;
        }
        return false;
    }
}
