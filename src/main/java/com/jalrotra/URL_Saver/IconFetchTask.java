/*
 * Fetches a page with Jsoup on a background thread, optionally keeps its title, and picks an icon
 * URL from its link tags. It then hands a MarkItem back on the main thread. The constructor
 * chooses the receiver: a fragment that gets an empty row id, or an adapter that gets a row id and
 * list position. setOptions must be called before execute, since both flags start false and then
 * neither title nor icon is extracted. If the fetch throws IOException, the trace is printed and
 * the item is still delivered with an empty title and icon.
 */
package com.jalrotra.URL_Saver;

import android.app.Fragment;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class IconFetchTask extends AsyncTask<Void, Void, Void> {

    private final String url;
    private final String directoryId;
    private FragmentResultListener fragmentListener;

    private String pageTitle = "";
    private String rowId;
    private String iconUrl = "";
    private int position;
    private boolean wantIcons, wantTitle;
    private AdapterResultListener adapterListener;

    IconFetchTask(String url, String directoryId, Fragment targetFragment){

        this.url = url;
        this.directoryId = directoryId;

        // The fragment must implement FragmentResultListener or this cast throws; adapterListener
        // stays null in this form.
        this.fragmentListener = (FragmentResultListener) targetFragment;
    }

    /**
     * Adapter form; the result is sent with position and rowId so the row can be updated.
     */
    IconFetchTask(String url, String directoryId, RecyclerView.Adapter targetAdapter,int position,String rowId){

        this.url = url;
        this.directoryId = directoryId;
        this.position = position;
        this.rowId = rowId;
        // fragmentListener stays null here, which is how onPostExecute picks the adapter path.
        this.adapterListener = (AdapterResultListener) targetAdapter;
    }

    @Override
    protected Void doInBackground(Void... params) {

        final ArrayList<String> foundIcons = new ArrayList<>();

        try{

            // Blocking network call, which is why it runs in doInBackground.
            Document doc = Jsoup.connect(url).get();

            if (wantTitle){

                this.pageTitle = doc.title();
            }

            if (wantIcons) {

                Elements iconLinks = doc.select("link");

                int end = url.indexOf("/", 8);

                StringBuffer baseURL = new StringBuffer();
                baseURL.append((end != -1) ? url.substring(0, end) : url);
                String link = "";

                for (Element e : iconLinks) {

                    String rel = e.attr("rel");

                    // apple-touch-icon links are always kept, and a plain icon link only when
                    // nothing was kept yet. For example, the order icon, apple, apple keeps all
                    // three, and apple, icon keeps one.
                    if (rel.contains("apple-touch-icon")) {

                        link = e.attr("href");
                        foundIcons.add(link);
                    } else if (rel.contains("icon")) {

                        if (foundIcons.size() == 0) {

                            link = e.attr("href");
                            foundIcons.add(link);
                        }
                    }
                }


                int listSize = foundIcons.size();
                if (listSize != 0) {

                    if (listSize >= 2) {

                        // Takes the middle entry: size 2 or 3 gives index 1, size 4 gives index 2;
                        // a single entry gives index 0.
                        iconUrl = foundIcons.get(listSize / 2);
                    } else {

                        iconUrl = foundIcons.get(foundIcons.size() - 1);
                    }

                    if (iconUrl.startsWith("//")) {

                        // Protocol-relative links such as "//cdn.x/i.png" get an https scheme.
                        this.iconUrl = "https:" + iconUrl;

                    } else if (iconUrl.startsWith("/") & !iconUrl.contains(baseURL)) {

                        this.iconUrl = baseURL + iconUrl;
                    }
                }
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // The fragment path sends an empty row id; the adapter path sends the stored row id and
        // position so that row can be updated.
        if (fragmentListener != null) {

            MarkItem item = new MarkItem("", directoryId, pageTitle, url, iconUrl);
            fragmentListener.onPageFetched(item);
        } else {

            MarkItem item = new MarkItem(rowId, directoryId, pageTitle, url, iconUrl);
            adapterListener.onPageFetchedAt(item, position);
        }
    }

    public void setOptions(boolean wantIcons, boolean wantTitle) {

        this.wantIcons = wantIcons;
        this.wantTitle = wantTitle;
    }

    public interface FragmentResultListener {
        void onPageFetched(MarkItem item);
    }

    public interface AdapterResultListener {
        void onPageFetchedAt(MarkItem item, int position);
    }
}
