/*
 * Shows directory cards from a cursor of notes rows with "_id" and "title" columns, with the last
 * cursor row at the top. Tapping a card replaces the main container with a MarksFragment for that
 * directory and adds it to the back stack; a long press opens a rename dialog that reports back
 * through onCursorSelected. onPosition opens a mode 1 RemoveDialog. Its confirm deletes the
 * directory row and its marks and reloads the cursor, and its cancel rebinds the affected rows.
 * The item count is cached in count, so every cursor swap that changes the row count must also
 * refresh it.
 */
package com.jalrotra.URL_Saver;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DirectoryAdapter extends RecyclerView.Adapter implements AddUrlDialog.CursorItemListener,PositionListener,RemoveDialog.DirectoryDeleteListener{

    private final Context context;
    private final Fragment fragment;
    private final TextView emptyView;
    private RemoveDialog removeDialog;
    /**
     * Pixel value of 8dp, set in onAttachedToRecyclerView; bindCard reads it, so it is 0 until the
     * adapter is attached.
     */
    private int margin;
    private final boolean darkTheme;
    /**
     * Cached row count returned by getItemCount; updateCursor and onDeleteConfirmed refresh it,
     * onCursorSelected does not.
     */
    private int count;
    /**
     * Shared text handed on to each opened MarksFragment; the empty string means there is none.
     */
    private String plainText = "";
    private AddUrlDialog renameDialog;

    private Cursor cursor;

    static class CardViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final CardView card;
        final RelativeLayout container;
        final ImageView icon;

        CardViewHolder(View v){

            super(v);

            icon = (ImageView) v.findViewById(R.id.imageV);
            container = (RelativeLayout) v.findViewById(R.id.rlCard);
            card = (CardView) v.findViewById(R.id.cv);
            title = (TextView) v.findViewById(R.id.clickable_text_view);
        }

    }

    DirectoryAdapter(Fragment fragment,Cursor cursor, Context context,TextView emptyView,String plain,boolean darkTheme){

        this.fragment = fragment;
        this.cursor = cursor;
        this.count = cursor.getCount();
        this.context = context;
        this.emptyView = emptyView;
        this.plainText = plain;
        this.darkTheme = darkTheme;
    }

    /**
     * Form without shared text; plainText keeps its empty initial value, so opened directories get
     * no "Plain" argument.
     */
    DirectoryAdapter(Fragment fragment,Cursor cursor, Context context,TextView emptyView,boolean darkTheme){

        this.fragment = fragment;
        this.cursor = cursor;
        this.count = cursor.getCount();
        this.context = context;
        this.emptyView = emptyView;
        this.darkTheme = darkTheme;
    }

    // Rows are listed in reverse cursor order
    private StringPair getDirectoryAt(int pos){

        // Maps adapter position to cursor row from the end: with count 5, position 0 reads row 4
        // and position 4 reads row 0.
        cursor.moveToPosition(getItemCount() - pos - 1);
        // Returns (id, title) as strings; callers use first as the directory id for fragment
        // arguments and deletions.
        return new StringPair(cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("title")));
    }

    @Override
    public int getItemCount() {

        if (cursor != null) {

            return count;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createCard(parent, viewType);
    }

    @Override
    public void onCursorSelected(int position, Cursor cursor){

        this.cursor = cursor;
        // Only the given row is rebound, and count keeps its earlier value.
        notifyItemChanged(position);
        Toast.makeText(context,context.getResources().getString(R.string.upDir),Toast.LENGTH_SHORT).show();
    }

    public void updateCursor(Cursor newCursor) {

        this.cursor = newCursor;

        // Only hides the empty hint; showing it again happens in onDeleteConfirmed when the last
        // row is removed.
        if (newCursor.getCount() > 0){

            emptyView.setVisibility(View.INVISIBLE);
        }
        this.count = newCursor.getCount();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        // Converts 8dp to pixels with the screen density, for example 16 px at density 2.0.
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        // Mode 1 makes the dialog call this adapter's DirectoryDeleteListener methods; onPosition
        // relies on this field, so it needs the adapter to be attached first.
        removeDialog = new RemoveDialog(this,1,darkTheme);
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void onItemPressed(final CardViewHolder holder) {

    }

    public void bindCard(final CardViewHolder holder, final int position) {

        // The top card also gets a top margin, and the others get only side and bottom margins.
        // This keeps the space between two cards one margin wide instead of two.
        if (holder.getAdapterPosition() == 0) {

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);

        } else {

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
            layoutParams.setMargins(margin, 0, margin, margin);
        }

        final StringPair strings = getDirectoryAt(position);
        final String directoryId = strings.first;
        final String title = strings.second;

        holder.title.setText(title);

        holder.container.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final MarksFragment mF = new MarksFragment();
                final Bundle args = new Bundle();
                // MarksFragment reads "Type" as its directory id and "Title" as the toolbar text.
                args.putString("Type",directoryId);
                args.putString("Title", title);

                // Sent only when non-empty, so MarksFragment sees null for "Plain" and checks the
                // clipboard instead.
                if (!plainText.equals("")){

                    args.putString("Plain",plainText);
                }

                mF.setArguments(args);

                // The context must be the MainActivity; any other context type throws
                // ClassCastException here.
                FragmentManager fm = ((MainActivity) context).getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.conteiner, mF);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                // The position is read when the card is pressed, not when it was bound, so it
                // stays right if rows have moved; this adapter is passed as the CursorItemListener
                // that receives the result.
                renameDialog = new AddUrlDialog(fragment,DirectoryAdapter.this,directoryId,holder.getAdapterPosition(),5,null);
                renameDialog.show(context,context.getResources().getString(R.string.nameDir),title);
                return true;
            }
        });
    }

    public CardViewHolder createCard(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cards, viewGroup, false);
        CardViewHolder holder = new CardViewHolder(v);
        // setTextSize(float) takes scaled pixels, so the title follows the user's font scale.
        holder.title.setTextSize(18);

        // In the light theme the colours from the cards layout are kept.
        if (darkTheme){

            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardDark));
            holder.title.setTextColor(context.getResources().getColor(R.color.textLight));
            holder.icon.setColorFilter(context.getResources().getColor(R.color.textLight),PorterDuff.Mode.SRC_IN);
        }

        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        // onItemPressed is empty, so recycling a view currently does nothing.
        onItemPressed((CardViewHolder) holder);
    }

    @Override
    public void onPosition(int position){

        removeDialog.show(context,position);
    }

    @Override
    public void onDeleteConfirmed(int position){

        NotesDbHelper notesDb = new NotesDbHelper(context);
        // Both deletions read the id from the old cursor, so they must run before the cursor is
        // replaced below; marks are removed by that directory id.
        notesDb.deleteNote(getDirectoryAt(position).first);

        MarksDbHelper marksDb = new MarksDbHelper(context);
        marksDb.deleteMarkByTitle(getDirectoryAt(position).first);

        // Announces the removal before the reload so the removed row animates out at its old
        // position.
        notifyItemRemoved(position);
        cursor        = notesDb.getNotes();

        // The card that moves up into the position, if any, is rebound.
        if (position < cursor.getCount()) {

            notifyItemChanged(position);
        }

        // Count is refreshed from the reloaded cursor, for example 5 rows minus the deleted one
        // gives 4, and position 2 < 4 so the card that moved up is rebound.
        count         = cursor.getCount();

        notesDb.close();
        marksDb.close();
        Toast.makeText(context,context.getResources().getString(R.string.deleteDir),Toast.LENGTH_SHORT).show();

        if (getItemCount() == 0){

            // Shows the empty hint once the last directory is gone.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteCancelled(int position){

        // Rebinds from position to the end, for example count 6 and position 2 rebinds rows 2 to
        // 5, so the card at that position is drawn again.
        notifyItemRangeChanged(position,getItemCount() - position);
    }

}
