/*
 * Binds a cursor of one directory's saved links to RecyclerView cards and turns actions on a card
 * into database changes. Each row is read from the cursor by position in getMarkAt. Tapping a card
 * starts a view intent for its address. A long press opens AddUrlDialog, whose refetch returns
 * through onPageFetchedAt. A position handed to onPosition opens the remove dialog, whose answer
 * arrives at onDeleteConfirmed or onDeleteCancelled. After each database change the cursor is
 * requeried for the directory before the row is notified, so counting and binding see the new
 * rows; icons load in IconLoader tasks that check the view's tag before drawing.
 */
package com.jalrotra.URL_Saver;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Adapter for the links saved in one directory; tapping a row opens its address, long press edits
 * it, swipe deletes it. Rows reuse the directory card.
 */
class DirectoryListAdapter extends RecyclerView.Adapter<DirectoryAdapter.CardViewHolder>
        implements PositionListener, RemoveDialog.MarksDeleteListener, IconFetchTask.AdapterResultListener {

    private final Fragment fragment;
    private final Context context;
    private final TextView emptyView;
    private final boolean darkTheme;
    private final String directoryId;
    private final RemoveDialog removeDialog;
    private final MarksDbHelper marksDb;
    /**
     * Shared by counting, binding and deletion; getMarkAt moves its position, so each read must
     * follow its own moveToPosition.
     */
    private Cursor cursor;

    DirectoryListAdapter(Fragment fragment, Cursor cursor, Context context, TextView emptyView, boolean darkTheme, String directoryId) {

        this.fragment = fragment;
        this.cursor = cursor;
        this.context = context;
        this.emptyView = emptyView;
        this.darkTheme = darkTheme;
        this.directoryId = directoryId;
        // The adapter is handed to the dialog as the listener it can report to.
        removeDialog = new RemoveDialog(this, 2, darkTheme);
        marksDb = new MarksDbHelper(context);
    }

    public void updateCursor(Cursor newCursor) {

        cursor = newCursor;
        // An empty cursor shows the hint; INVISIBLE rather than GONE keeps the hint's space in the
        // layout.
        emptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        notifyDataSetChanged();
    }

    private MarkItem getMarkAt(int position) {

        // Columns are found by name, so the query's column order does not matter; the result of
        // moveToPosition is not checked, so position must lie in 0..getCount()-1.
        cursor.moveToPosition(position);
        return new MarkItem(cursor.getString(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("href")),
                cursor.getString(cursor.getColumnIndex("icon")));
    }

    @Override
    public int getItemCount() {

        return cursor.getCount();
    }

    @Override
    public DirectoryAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards, parent, false);
        DirectoryAdapter.CardViewHolder holder = new DirectoryAdapter.CardViewHolder(v);

        // The light theme keeps the layout's own colours; dark overrides are applied once per
        // created holder, not on each bind.
        if (darkTheme) {

            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardDark));
            holder.title.setTextColor(context.getResources().getColor(R.color.textLight));
        }
        return holder;
    }

    /**
     * Shows the page title, or the address when the page gave none, and the stored icon once it
     * has loaded.
     */
    @Override
    public void onBindViewHolder(final DirectoryAdapter.CardViewHolder holder, int position) {

        final MarkItem mark = getMarkAt(position);

        // A null or empty name, as when no title was fetched, falls back to the address.
        holder.title.setText(TextUtils.isEmpty(mark.name) ? mark.href : mark.name);
        // The placeholder is set first because a recycled holder may still show another row's
        // bitmap.
        holder.icon.setImageResource(R.drawable.link);
        // The tag records which icon this holder now expects; IconLoader compares it when it
        // finishes, so a late result for a rebound holder is dropped.
        holder.icon.setTag(mark.icon);

        if (!TextUtils.isEmpty(mark.icon)) {

            new IconLoader(holder.icon, mark.icon).execute();
        }

        holder.container.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mark.href)));
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning true consumes the press so no click follows; the adapter position is read
            // at press time, so a refetch updates the row where it now stands.
            public boolean onLongClick(View v) {

                // Mode 3 is a link: Send refetches it and reports to onPageFetchedAt.
                AddUrlDialog editDialog = new AddUrlDialog(fragment, DirectoryListAdapter.this, mark.id, holder.getAdapterPosition(), 3, directoryId);
                editDialog.show(context, context.getResources().getString(R.string.name), mark.href);
                return true;
            }
        });
    }

    @Override
    public void onPosition(int position) {

        // Gets the swiped row's position; the card stays drawn shifted until one of the answer
        // callbacks below notifies it.
        removeDialog.show(context, position);
    }

    @Override
    public void onDeleteConfirmed(int position) {

        // The id is read from the old cursor before requerying; the new cursor no longer holds the
        // row, and position there would point at the next one.
        marksDb.deleteMark(getMarkAt(position).id);
        cursor = marksDb.findByTitle(directoryId);
        // Notifying the single removal lets the list animate it; the hint appears only when the
        // last row goes.
        notifyItemRemoved(position);

        if (cursor.getCount() == 0) {

            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteCancelled(int position) {

        // Rebinding the unchanged row puts the swiped card back in place.
        notifyItemChanged(position);
    }

    /**
     * Stores the refetched link in its row and redraws that row in place.
     */
    @Override
    public void onPageFetchedAt(MarkItem item, int position) {

        marksDb.updateMark(item);
        cursor = marksDb.findByTitle(directoryId);
        // Redraws only that row; the cast that follows requires context to be a FragmentHost,
        // which hides the progress bar shown during the fetch.
        notifyItemChanged(position);
        ((FragmentHost) context).hideProgress();
    }

    /**
     * Loads an icon off the main thread; the row shows it only while it still stands for that icon.
     */
    private static class IconLoader extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Weak, so a pending task does not keep a closed screen's view alive.
         */
        private final WeakReference<ImageView> viewRef;
        private final String url;

        IconLoader(ImageView view, String url) {

            viewRef = new WeakReference<>(view);
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            // try-with-resources closes the stream whether decoding succeeds or the read fails.
            try (InputStream in = new URL(url).openStream()) {

                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {

                // A failed download leaves the placeholder; decodeStream likewise returns null for
                // bytes it cannot decode.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            ImageView view = viewRef.get();

            // Skips drawing on a failed load, a collected view, or a holder rebound to another
            // icon since the task started.
            if (bitmap != null && view != null && url.equals(view.getTag())) {

                view.setImageBitmap(bitmap);
            }
        }
    }
}
