/*
 * Lists notes from NotesDbHelper in a RecyclerView through DirectoryAdapter, and lets the user add
 * a note through a floating card that opens an AddUrlDialog in text mode. The host activity must
 * implement FragmentHost. onAttach enforces this and opens the notes helper that onCreateView and
 * onTextEntered use. An optional "Plain" argument builds the adapter with that text and shows a
 * title and the host's plus button instead of the loading icon. The card animates out before the
 * dialog opens and back in when the keyboard hides; onDetach releases the helper.
 */
package com.jalrotra.URL_Saver;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class MainFragment extends Fragment implements AddUrlDialog.TextEnteredListener, View.OnClickListener {
    private Context context;
    private FragmentHost host;
    /**
     * Created in mode 1 in onCreateView, so text entered in it comes back through onTextEntered.
     */
    private AddUrlDialog addDialog;
    private CardView card;
    /**
     * Empty means no "Plain" argument was given; onCreateView picks the adapter constructor and
     * toolbar state from it.
     */
    private String plain = "";
    private DirectoryAdapter adapter;
    private NotesDbHelper notesDb;

    @Override
    public void onTextEntered(String name) {
        // A new helper replaces the one created in onAttach, which is released first. The adapter
        // gets a fresh cursor that includes the inserted note.
        notesDb.releaseResources();
        notesDb = new NotesDbHelper(context);
        notesDb.addNote(name);
        adapter.updateCursor(notesDb.getNotes());
        Toast.makeText(context, context.getResources().getString(R.string.addDir), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        notesDb = new NotesDbHelper(context);
        if (activity instanceof FragmentHost) {
            host = (FragmentHost) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        notesDb = new NotesDbHelper(this.context);
        if (context instanceof FragmentHost) {
            host = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public void onClick(View v) {
        // The card plays fab_out, and the dialog opens only once the animation ends. The card is
        // then hidden, and it stays hidden until the keyboard closes.
        if (v.getId() == R.id.rl2) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fab_out);
            card.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addDialog.show(context, context.getResources().getString(R.string.name), "");
                    card.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments, plain keeps its empty default.
            plain = bundle.getString("Plain");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        addDialog = new AddUrlDialog(this, 1);
        AppPreferences settings = new AppPreferences(context);

        card = (CardView) v.findViewById(R.id.rl2);
        ImageView plus = (ImageView) v.findViewById(R.id.plus);
        TextView empView = (TextView) v.findViewById(R.id.textView);

        card.setOnClickListener(this);
        // Converts 4 dp to pixels; at density 2.0 this gives 8 px. Card elevation is set only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int elevation = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    4, getResources().getDisplayMetrics());
            card.setCardElevation(elevation);
        }

        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rvMai);
        rv.setLayoutManager(new LinearLayoutManager(context));

        TextView title = host.getTitleView();
        host.getPlusButton().setVisibility(View.INVISIBLE);
        ImageView backIcon = host.getLoadingIcon();
        backIcon.setVisibility(View.VISIBLE);

        // The helper keeps this cursor in a field, so releaseResources can close it later.
        Cursor cursor = notesDb.getNotes();

        // The empty view starts visible only when there are no notes. It is also handed to the
        // adapter.
        if (cursor.getCount() == 0) {
            empView.setVisibility(View.VISIBLE);
        }

        if (plain.equals("")) {
            title.setText("");
            adapter = new DirectoryAdapter(this, cursor, context, empView, settings.isDarkTheme());
        } else {
            backIcon.setVisibility(View.INVISIBLE);
            title.setText(context.getResources().getString(R.string.lookDir));
            host.getPlusButton().setVisibility(View.VISIBLE);
            adapter = new DirectoryAdapter(this, cursor, context, empView, plain, settings.isDarkTheme());
        }
        // Swipe gestures on rows go to SwipeDeleteCallback, which works on the same adapter the
        // list shows.
        new ItemTouchHelper(new SwipeDeleteCallback(adapter)).attachToRecyclerView(rv);
        rv.setAdapter(adapter);

        if (settings.isDarkTheme()) {
            card.setCardBackgroundColor(context.getResources().getColor(R.color.textLight));
            plus.setColorFilter(context.getResources().getColor(R.color.dark), PorterDuff.Mode.SRC_IN);
            empView.setTextColor(context.getResources().getColor(R.color.textLight));
        } else {
            card.setCardBackgroundColor(context.getResources().getColor(R.color.textDark));
            plus.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            empView.setTextColor(context.getResources().getColor(R.color.textDark));
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        addDialog = null;
        notesDb.releaseResources();
        notesDb.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        host.resetToolbar();
        // Each resume registers a keyboard listener that brings the card back with fab_in once the
        // keyboard hides, which is also when the add dialog dismisses itself.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean open) {
                if (!open) {
                    card.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fab_in);
                    card.startAnimation(animation);
                }
            }
        });
    }
}
