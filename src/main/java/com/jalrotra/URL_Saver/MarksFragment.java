/*
 * Lists the saved links of the directory given by the "Type" argument, loading them from
 * MarksDbHelper into a DirectoryListAdapter that also takes swipes. A link enters through
 * onUrlChosen, either from dialogs given this fragment as listener or at once from the first URL
 * in shared text. onUrlChosen adds a scheme when missing and starts IconFetchTask, and
 * onPageFetched saves the result and reloads the list. The lifecycle order matters: onAttach sets
 * context and host, onCreate reads arguments and the last link, onCreateView opens the database
 * and builds views, and onDetach closes the database.
 */
package com.jalrotra.URL_Saver;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Patterns;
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

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen listing the saved links of one directory, with an add card and clipboard or shared-text
 * import; the host activity must implement FragmentHost.
 */
public class MarksFragment extends Fragment implements View.OnClickListener,OnUrlChosenListener , FragmentCloser,IconFetchTask.FragmentResultListener{

    private DirectoryListAdapter adapter;
    private Context context;
    private MarksDbHelper database;
    /**
     * Link read in onCreate from a separate "com.url" preferences file; a clipboard URL equal to
     * it is not offered again.
     */
    private String lastLink;

    private String directoryId;
    private String title;
    /**
     * Null when no shared text was passed; that case makes onCreateView check the clipboard
     * instead.
     */
    private String plainText;
    private AddUrlDialog nameDialog;
    private TextView titleView;
    /**
     * Set in onAttach and cleared in onDetach, so code that may run after detach must not rely on
     * it.
     */
    private FragmentHost host;
    private CardView addCard;
    private AppPreferences prefs;

    /**
     * Returns every Patterns.WEB_URL match in order, for example "see a.com and b.org" gives
     * [a.com, b.org]; callers use only the first, and no match gives an empty list.
     */
    private ArrayList<String> extractUrls(String input) {
        ArrayList<String> result = new ArrayList<>();

        Pattern pattern = Patterns.WEB_URL;
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            result.add(matcher.group());
        }

        return result;
    }

    @Override
    public void closeFragment(){

        // Removes this fragment and pops the back stack; both are carried out asynchronously by
        // the fragment manager.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
        fm.popBackStack();
    }
    /**
     * Implemented by the host activity when it passes shared text; onPageFetched casts the context
     * to it.
     */
    public interface SaveFinishListener{

        void onSaveFinished();
    }
    /**
     * Runs on the main thread after IconFetchTask finishes: stores the mark, reloads the list for
     * the current directory and restores the title replaced by the saving text. When the user has
     * left this screen meanwhile, the title belongs to another screen and host is gone, so the
     * progress is hidden through the context, which is still the host activity.
     */
    @Override
    public void onPageFetched(MarkItem item) {

        database.addMark(item.title,item.name,item.href,item.icon);
        // Reloads by directoryId so the new row appears in this directory's list.
        adapter.updateCursor(database.findByTitle(directoryId));

        Toast.makeText(context,context.getResources().getString(R.string.addLink),Toast.LENGTH_SHORT).show();
        if (host != null) {

            titleView.setText(title);
        }

        // Only shared-text saves notify the activity, which must then implement SaveFinishListener
        // or the cast throws.
        if (plainText != null){

            SaveFinishListener saveFinishListener = (SaveFinishListener) context;
            saveFinishListener.onSaveFinished();
        }
        ((FragmentHost) context).hideProgress();
    }

    @Override
    public void onUrlChosen(String input) {

        // Progress and the saving text stay up until onPageFetched hides the progress and restores
        // the title.
        host.showProgress();
        titleView.setText(context.getResources().getString(R.string.saving));

        String finalUrl = input;

        if (!input.contains("http://") & !input.contains("https://")) {

            finalUrl = "http://" + input;
        }
        IconFetchTask fetchIconTask = new IconFetchTask(finalUrl,directoryId,this);
        // Switches are read at each save, so a settings change applies to the next link saved.
        fetchIconTask.setOptions(prefs.isIconEnabled(),prefs.isTitleEnabled());
        fetchIconTask.execute();
    }

    /**
     * Both onAttach overloads set the same two fields, so the result is the same whichever ones
     * the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;

        if (activity instanceof FragmentHost) {

            host = (FragmentHost) activity;

        } else {

            // Fails at attach time instead of at a later host call.
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        this.context = context;

        if (context instanceof FragmentHost) {

            host = (FragmentHost) context;

        } else {

            throw new RuntimeException(context.toString()
                    + " must implement FragmentHost");
        }
    }

    public void onClick(View v) {

        // Only the add card is handled; the dialog opens and the card hides when the out animation
        // ends, and onResume's keyboard listener shows it again.
        if (v.getId() == R.id.rl) {

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fab_out);
            addCard.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {}

                public void onAnimationRepeat(Animation animation) {}

                public void onAnimationEnd(Animation animation) {

                    nameDialog.show(context, context.getResources().getString(R.string.name),"");
                    addCard.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * Reads the directory id, title and optional shared text from the arguments; uses context, so
     * onAttach must have run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // getActivity() is non-null here because onAttach has already run.
        prefs = new AppPreferences(getActivity());

            if (args != null) {

                directoryId = args.getString("Type");
                title = args.getString("Title");
                plainText = args.getString("Plain");
            }

        // This key lives in a file separate from AppPreferences, and this class only reads it.
        SharedPreferences settings = context.getSharedPreferences("com.url", Context.MODE_PRIVATE);
        lastLink = settings.getString("LastLink","");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_marks, container, false);
        RecyclerView rv=(RecyclerView) root.findViewById(R.id.rvMarks);

        // Mode 2 dialog with this fragment as the receiver of its result.
        nameDialog = new AddUrlDialog( this,2);
        addCard = (CardView) root.findViewById(R.id.rl);
        ImageView plus = (ImageView) root.findViewById(R.id.plus);
        addCard.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Elevation is set only on Lollipop and later, where cards can cast shadows; 4dp is
            // converted to pixels with the screen density.
            int evelation = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            addCard.setCardElevation(evelation);
        }
        rv.setLayoutManager(new LinearLayoutManager(context));
        final TextView emptyView = (TextView) root.findViewById(R.id.textView2);

        database = new MarksDbHelper(context);

        Cursor cursor = database.findByTitle(directoryId);
        // The empty-list hint is shown only when the directory has no saved marks.
        if (cursor.getCount() == 0){

            emptyView.setVisibility(View.VISIBLE);
        }
        // SwipeDeleteCallback below wraps this same adapter, so swipe results reach the list that
        // is shown.
        adapter = new DirectoryListAdapter(this,cursor ,context,emptyView,prefs.isDarkTheme(),directoryId);
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeDeleteCallback(adapter));
        touchHelper.attachToRecyclerView(rv);
        rv.setAdapter(adapter);

        // This is the host's toolbar view, shared with other screens, which is why onPageFetched
        // checks host before resetting it.
        titleView = host.getTitleView();

        host.getPlusButton().setVisibility(View.VISIBLE);
        titleView.setText(title);
        host.getLoadingIcon().setVisibility(View.INVISIBLE);

        final int textColor;

        // Dark theme uses a light card with a dark plus; light theme uses a dark card with a white
        // plus. The empty hint takes the card's colour.
        if (prefs.isDarkTheme()) {

            addCard.setCardBackgroundColor(context.getResources().getColor(R.color.textLight));
            textColor = context.getResources().getColor(R.color.textLight);
            plus.setColorFilter(context.getResources().getColor(R.color.dark), PorterDuff.Mode.SRC_IN);
        } else {

            addCard.setCardBackgroundColor(context.getResources().getColor(R.color.textDark));
            textColor = context.getResources().getColor(R.color.textDark);
            plus.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        emptyView.setTextColor(textColor);

        if (plainText == null){

            ClipboardManager mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String fullUrl = null;

            // The clipboard is read only when clipboard watching is enabled in the settings.
            if (mClipboard != null && prefs.isClipEnabled()){

                ClipData clip = mClipboard.getPrimaryClip();

                if (clip != null){

                    // Clip items holding only a URI or an intent have no text
                    CharSequence clipText = clip.getItemAt(0).getText();

                    if (clipText != null){

                        fullUrl = clipText.toString();
                    }
                }
            }

            // A clipboard link equal to the stored last link is skipped.
            if (fullUrl != null){

                ArrayList<String> matches = extractUrls(fullUrl);

                // Only the first URL found is offered, and only when it differs from lastLink; it
                // is saved after the user confirms.
                if (matches.size() != 0 && !matches.get(0).equals(lastLink)){

                    ConfirmLinkDialog confirmLinkDialog = new ConfirmLinkDialog(this,prefs.isDarkTheme());
                    confirmLinkDialog.show(context,matches.get(0));
                }
            }
        } else {

            ArrayList<String> matches = extractUrls(plainText);

            if (matches.size() != 0){

                // Shared text saves its first URL at once, with no confirmation dialog.
                onUrlChosen(matches.get(0));
            } else {

                Toast.makeText(context,context.getResources().getString(R.string.noLink),Toast.LENGTH_SHORT).show();
            }
        }
        return root;
    }

    /**
     * Host and dialog references are dropped and the database closed; onPageFetched, which can
     * arrive after detach, does without host.
     */
    @Override
    public void onDetach(){

        super.onDetach();

        nameDialog = null;
        host = null;

        // Resources are released before the helper is closed.
        database.releaseResources();
        database.close();
    }

    @Override
    public void onResume(){

        super.onResume();

        host.resetToolbar();

        // Registered again on every resume; when the keyboard hides, the add card that onClick hid
        // comes back with the fab_in animation.
        KeyboardVisibilityEvent.setEventListener(getActivity(),new KeyboardVisibilityEventListener()
        {
            public void onVisibilityChanged(boolean keyboardVisible)
            {
                if (!keyboardVisible) {

                    addCard.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.fab_in);
                    addCard.startAnimation(anim);
                }
            }
        });
    }

}
