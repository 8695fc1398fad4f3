/*
 * Fills a paged list of store fonts. A change of category, sort order or search calls
 * loader.reload, which clears the list and asks for page one, and scrolling near the end calls
 * loadNext for the following page. Each request runs on a PageRequest thread and comes back as
 * message 1 to resultHandler, which runs onPageLoaded on the handler's thread, where the views are
 * touched. A generation counter drops answers that a newer reload has outrun, and PageLoader's
 * loading, failed and ended flags decide both whether another request may start and which of list,
 * progress and panel updateViews shows.
 */
package com.bradevo.ui.fontlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bradevo.R;
import com.bradevo.ads.AdsController;
import com.bradevo.ads.MediavAds;
import com.bradevo.config.RemoteConfig;
import com.bradevo.entry.DownloadRecord;
import com.bradevo.entry.FontCategory;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.dialog.AboutDialog;
import com.bradevo.ui.activity.OnlineFontPreviewActivity;
import com.bradevo.ui.widget.ActionBar;
import com.bradevo.util.NetUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The online store tab. The fonts of the chosen category come from the store page by page:
 * GET {online_font_base_url}fonts?category=C&sort=S&page=P&count=N[&q=WORDS]
 * answers a JSON array of font records, and a page shorter than N is the last one. The next page
 * is asked for when the list is scrolled near its end. With no network, or when the first page
 * fails, the no-network panel takes the list's place.
 */
public class OnlineFontFragment extends LoadAwareFragment implements
        AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Fonts asked for per page.
     */
    static final int PAGE_SIZE = 20;

    /**
     * The next page is asked for once the last visible row is this close to the end.
     */
    private static final int PRELOAD_ROWS = 5;

    // sort scheme: 1 = name, 2 = size, 4 = time, 8 = score
    private static final String[] SORT_NAMES = {"name", "size", "time", "score"};

    /**
     * Taken from the activity in onAttach, so it stays null until the fragment is attached;
     * settings, remote config, network calls and raw resources all read it.
     */
    Context context;

    /**
     * The no-network panel, shown in place of the list; null until the view exists.
     */
    View emptyView;

    /**
     * Holds the paging state; every load goes through it.
     */
    final PageLoader loader = new PageLoader();

    final ScrollListener scrollListener = new ScrollListener();

    /**
     * Built with the fragment, so its handleMessage runs on the looper of the thread that created
     * the fragment.
     */
    final ResultHandler resultHandler = new ResultHandler();

    /**
     * The one list the adapter shows: reload clears it, and each loaded page is appended in the
     * order the store sent it.
     */
    private final ArrayList<DownloadRecord> fonts = new ArrayList<DownloadRecord>();

    private OnlineFontAdapter adapter;
    private ListView listView;
    private View loadingView;
    private EditText filterEdit;
    private ArrayList<FontCategory> categories;
    // 0 is the "all fonts" category of raw/parent
    private int categoryId = 0;
    /**
     * The trimmed search text; when it is empty, no q parameter is sent.
     */
    private String keyword = "";
    /**
     * Released in onDestroy and attached to each new root view in onCreateView.
     */
    private AdsController adsController = new MediavAds();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once per fragment, so a view made again in onCreateView reuses the rows already
        // loaded.
        adapter = new OnlineFontAdapter(context);
        adapter.setItems(fonts);
    }

    @Override
    public void onDestroy() {
        adsController.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_online_font_list, container, false);
        ActionBar actionbar = (ActionBar) root.findViewById(R.id.action_bar);
        // Every action bar listener holds the fragment, not the activity, and looks up getActivity
        // only when clicked.
        actionbar.leftButton.setOnClickListener(new AboutButtonListener(this));
        actionbar.addTextButton(new CategoryButtonListener(this));
        actionbar.addRightButton(R.drawable.ic_action_search, new SearchButtonListener(this));
        actionbar.addRightButton(R.drawable.ic_action_menu, new OptionsButtonListener(this));

        filterEdit = (EditText) root.findViewById(R.id.filter_edit_text);
        // A view made again shows the search the list still follows.
        filterEdit.setText(keyword);
        // The watcher is added after setText, so restoring the box does not count as a new search
        // and does not reload.
        filterEdit.addTextChangedListener(this);

        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setAdapter(adapter);

        loadingView = root.findViewById(android.R.id.progress);
        // The connect_error panel, which updateViews shows only when the list is empty and the
        // load failed.
        emptyView = root.findViewById(R.id.connect_error);
        // The panel object is not kept; it lives on through the listeners it installs on
        // emptyView.
        new NoNetworkPanel(this, emptyView);

        // The ads controller gets the fragment and its new root view each time the view is made.
        adsController.attachToFragment(OnlineFontFragment.this, root);

        // Set before updateViews and requestLoad, which do nothing while it is false.
        viewCreated = true;
        updateFilterVisibility();
        updateViews();
        // A load asked for before the view existed starts now, since requestLoad itself only loads
        // once viewCreated is set.
        if (loadPending) {
            requestLoad();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so page answers that arrive later skip the views that are going away.
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * Loads the first page once the view exists; a list that already holds fonts is kept.
     */
    @Override
    public final void requestLoad() {
        super.requestLoad();
        // With fonts already loaded, or a request in flight, nothing is asked for again; an empty
        // list left by a failure is loaded again.
        if (viewCreated && fonts.isEmpty() && !loader.loading) {
            loader.reload();
        }
    }

    @Override
    public final void cancelLoad() {
        super.cancelLoad();
    }

    /**
     * Redraws after a change of the shown extra info or of the search box bit.
     */
    final void refresh() {
        if (viewCreated) {
            updateFilterVisibility();
            // A change of the shown extra info only needs the rows redrawn, not reloaded.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Bit 0x20 shows the search box; hiding it clears the search.
     */
    final void updateFilterVisibility() {
        // 2 is the value used when nothing is stored; it has bit 0x20 off, so the search box
        // starts hidden.
        int extraInfo = SettingsStore.getInt(context, "online_font_extra_info", 2);
        if ((extraInfo & 0x20) == 0) {
            // Clearing the text fires afterTextChanged, which reloads from page one when a search
            // was in effect.
            filterEdit.setText("");
            filterEdit.setVisibility(View.GONE);
        } else {
            filterEdit.setVisibility(View.VISIBLE);
            // The box takes focus when shown, for example right after the search button turns it
            // on.
            filterEdit.requestFocus();
        }
    }

    /**
     * The loading view shows while the first page loads, the panel when it failed.
     */
    final void updateViews() {
        if (!viewCreated) {
            return;
        }
        boolean empty = fonts.isEmpty();
        // With an empty list, loading shows only the progress view, failed shows only the panel,
        // and neither shows the empty list. Once some fonts are shown, a failed or pending later
        // page leaves the list in view.
        loadingView.setVisibility(empty && loader.loading ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty && loader.failed ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty && (loader.loading || loader.failed) ? View.GONE : View.VISIBLE);
    }

    final void selectCategory(int id) {
        categoryId = id;
        // The list is cleared and page one of the new category is asked for at once.
        loader.reload();
    }

    final String buildPageUrl(int page) {
        String baseUrl = RemoteConfig.getString(context, "online_font_base_url",
                "http://www.fontapp.example/");
        int sortBy = SettingsStore.getInt(context, "online_font_sort_by", 4);
        // Stored values are the single bits 1, 2, 4 and 8, matched to index 0..3; for example, 8
        // gives score. A stored value that is none of these, such as 3, keeps the time default.
        String sort = SORT_NAMES[2];
        for (int i = 0; i < SORT_NAMES.length; i++) {
            if (sortBy == (1 << i)) {
                sort = SORT_NAMES[i];
            }
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("category", String.valueOf(categoryId)));
        params.add(new BasicNameValuePair("sort", sort));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("count", String.valueOf(PAGE_SIZE)));
        // The search goes into q percent-encoded; if encoding throws, the request is sent without
        // q.
        if (keyword.length() > 0) {
            try {
                params.add(new BasicNameValuePair("q", URLEncoder.encode(keyword, "UTF-8")));
            } catch (Exception ignore) {
            }
        }
        return NetUtils.buildUrl(baseUrl, "fonts", params);
    }

    /**
     * A JSON array of records; null for no answer or one that is not such an array.
     */
    static ArrayList<DownloadRecord> parsePage(String body) {
        // A null body gives null, which onPageLoaded treats as a failed page.
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            // An empty array gives an empty page, which is shorter than PAGE_SIZE and so ends the
            // paging.
            ArrayList<DownloadRecord> page = new ArrayList<DownloadRecord>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                DownloadRecord record = new DownloadRecord();
                // Missing fields read as empty strings or zero; an element that is not an object
                // throws and discards the whole page.
                record.name = item.optString("name");
                record.size = item.optLong("size");
                record.url = item.optString("url");
                record.fileName = item.optString("fileName");
                record.signature = item.optString("signature");
                record.sourceUrl = item.optString("sourceUrl");
                record.remark = item.optString("remark");
                record.kind = item.optInt("kind");
                record.timestamp = item.optLong("timestamp");
                page.add(record);
            }
            return page;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The category tree shipped with the app: raw/parent holds the groups, raw/sub their
     * children (JSON arrays of categoryId, parentId, name, count).
     */
    final ArrayList<FontCategory> loadCategories() {
        // The groups are read first, because children attach only to groups already in the list.
        ArrayList<FontCategory> groups = readCategories(R.raw.parent);
        // Each child goes to the first group whose id equals its parentId; a child whose parent is
        // not among the groups is dropped.
        for (FontCategory child : readCategories(R.raw.sub)) {
            for (FontCategory group : groups) {
                if (group.categoryId == child.parentId) {
                    group.children.add(child);
                    break;
                }
            }
        }
        return groups;
    }

    private ArrayList<FontCategory> readCategories(int rawId) {
        ArrayList<FontCategory> result = new ArrayList<FontCategory>();
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            try {
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // stream throws there and gives an empty list.
                JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    FontCategory category = new FontCategory();
                    // categoryId and name are required: a missing one throws, and the categories
                    // read so far are returned.
                    category.categoryId = item.getInt("categoryId");
                    category.parentId = item.optInt("parentId");
                    category.name = item.getString("name");
                    category.count = item.optInt("count");
                    result.add(category);
                }
            } finally {
                // Closed in finally, so a parse error does not leave the resource stream open.
                in.close();
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing opens when getFontAt gives no record or the fragment has no activity.
        DownloadRecord font = adapter.getFontAt(position);
        FragmentActivity activity = getActivity();
        if (font != null && activity != null) {
            // The preview reads the record back with readFromParcel from these bytes.
            Parcel parcel = Parcel.obtain();
            font.writeToParcel(parcel);
            // The bytes are taken before recycle, so the parcel goes back to the pool while the
            // intent carries the copy.
            byte[] data = parcel.marshall();
            parcel.recycle();

            // The preview gets only the bytes under extra_font_data, not the record object.
            Intent preview = new Intent(activity, OnlineFontPreviewActivity.class);
            preview.putExtra("extra_font_data", data);
            activity.startActivity(preview);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The store searches by name; a new search starts again at page one.
        String newKeyword = s.toString().trim();
        // Trimming means padding spaces do not start a new search; for example, "serif " after
        // "serif" changes nothing.
        if (!newKeyword.equals(keyword)) {
            keyword = newKeyword;
            loader.reload();
        }
    }

    /**
     * Fetches pages on a background thread; the answer comes back through resultHandler.
     */
    final class PageLoader {
        /**
         * The number of the page loadNext asks for; it advances only when a page arrives.
         */
        int nextPage = 1;
        /**
         * True from loadNext until the answer for the current generation arrives; it blocks a
         * second request.
         */
        boolean loading = false;
        /**
         * Set when the last answer was null, and cleared by the next request.
         */
        boolean failed = false;
        /**
         * Set once a page comes back with fewer than PAGE_SIZE records; loadNext then does nothing
         * until reload.
         */
        boolean ended = false;
        // Bumped by reload, so an answer to an older request is dropped.
        int generation = 0;

        /**
         * Starts again at page one.
         */
        final void reload() {
            generation++;
            nextPage = 1;
            // Cleared so that the loadNext below is not blocked by a request that the new
            // generation will ignore.
            loading = false;
            failed = false;
            ended = false;
            fonts.clear();
            // The emptied list is drawn at once, before the first page arrives.
            adapter.notifyDataSetChanged();
            // loadNext starts the first request straight away under the new generation.
            loadNext();
        }

        final void loadNext() {
            if (loading || ended) {
                return;
            }
            loading = true;
            failed = false;
            // Shows the progress view if the list is empty.
            updateViews();
            if (NetUtils.isNetworkAvailable(context)) {
                // The URL is built now from the category, sort and search in effect, so later
                // changes affect only later requests; those changes reload and bump the generation
                // anyway.
                new PageRequest(generation, buildPageUrl(nextPage)).start();
            } else {
                // With no network, no thread starts: a message with a null obj goes through the
                // handler as a failed page under the current generation.
                resultHandler.obtainMessage(1, generation, 0, null).sendToTarget();
            }
        }

        final void onPageLoaded(int requestGeneration, ArrayList<DownloadRecord> page) {
            if (requestGeneration != generation) {
                // An answer from before the last reload is dropped and leaves loading as it is.
                return;
            }
            // loading clears even for a failed page, so the next scroll or a retry may ask again.
            loading = false;
            if (page == null) {
                // A later page that fails is asked for again on the next scroll.
                failed = true;
            } else {
                fonts.addAll(page);
                // For example, a full page of 20 keeps paging, and a page of 7 is the last.
                ended = page.size() < PAGE_SIZE;
                adapter.notifyDataSetChanged();
                // A new list starts at its top, not where the old one was scrolled to; an empty one
                // has no top to select.
                if (nextPage == 1 && viewCreated && !fonts.isEmpty()) {
                    listView.setSelection(0);
                }
                // Incremented after the nextPage == 1 test, so setSelection runs only for the
                // first page of a load.
                nextPage++;
            }
            // Runs last, so progress, panel and list match the new loading, failed and fonts
            // state.
            updateViews();
        }
    }

    final class PageRequest extends Thread {
        private final int requestGeneration;
        private final String url;

        PageRequest(int requestGeneration, String url) {
            this.requestGeneration = requestGeneration;
            this.url = url;
        }

        @Override
        public void run() {
            // Runs off the UI thread; only the message posts back, and no view is touched here.
            ArrayList<DownloadRecord> page = parsePage(NetUtils.httpGet(context, url));
            // arg1 carries the generation this request was made for, which may no longer be the
            // current one.
            resultHandler.obtainMessage(1, requestGeneration, 0, page).sendToTarget();
        }
    }

    /**
     * Message 1: a page answer (arg1 the request's generation, obj the records or null).
     */
    final class ResultHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what == 1) {
                loader.onPageLoaded(msg.arg1, (ArrayList<DownloadRecord>) msg.obj);
            }
        }
    }

    final class ScrollListener {
        /**
         * Previews are loaded for the visible rows; near the end the next page is asked for.
         */
        final void onScroll(int firstVisible, int visibleCount) {
            adapter.loadThumbnails(firstVisible, visibleCount);
            // For example, with 20 fonts, first visible row 10 and 6 rows shown, 16 >= 15, so page
            // two is asked for; loadNext drops the call if a request is running or the last page
            // has come.
            if (!fonts.isEmpty() && firstVisible + visibleCount >= fonts.size() - PRELOAD_ROWS) {
                loader.loadNext();
            }
        }
    }

    /**
     * The category dialog: a group without children, or a child, is the category to show.
     */
    final class InfoDialog extends Dialog implements ExpandableListView.OnGroupClickListener,
            ExpandableListView.OnChildClickListener {

        public InfoDialog(Activity activity) {
            super(activity, R.style.BaseDialog);
            setContentView(R.layout.dialog_menu_online_font_category);
            // Touching outside closes the dialog with no change of category.
            setCanceledOnTouchOutside(true);
            getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
            getWindow().setWindowAnimations(R.style.menu_dailog_anim);

            // The category tree is read from raw resources once and kept in the fragment for later
            // dialogs.
            if (categories == null) {
                categories = loadCategories();
            }
            CategoryAdapter categoryAdapter = new CategoryAdapter(activity);
            categoryAdapter.setGroups(categories);
            ExpandableListView list = (ExpandableListView) findViewById(R.id.category_list);
            list.setAdapter(categoryAdapter);
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);
        }

        @Override
        public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                long id) {
            FontCategory group = categories.get(groupPosition);
            if (group.children.size() > 0) {
                // Left to the list: it opens or closes the group.
                return false;
            }
            dismiss();
            selectCategory(group.categoryId);
            // true marks the click as handled, so the list does not expand or collapse anything.
            return true;
        }

        @Override
        public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            dismiss();
            // Positions index categories directly, so the adapter must show the groups and
            // children in the same order.
            selectCategory(categories.get(groupPosition).children.get(childPosition).categoryId);
            return true;
        }
    }

    /**
     * The options dialog: the extra info shown in each row and the store's sort order.
     */
    final class OptionsDialog extends Dialog implements
            CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        public OptionsDialog(Activity activity) {
            super(activity, R.style.BaseDialog);
            setContentView(R.layout.dialog_menu_online_font_more);
            setCanceledOnTouchOutside(true);
            getWindow().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            getWindow().setWindowAnimations(R.style.menu_dailog_anim);

            // bit 2: font size, bit 8: score, bit 0x10: uploader
            int extraInfo = SettingsStore.getInt(context, "online_font_extra_info", 2);
            bindCheckBox(R.id.extra_info_font_size, (extraInfo & 2) != 0);
            bindCheckBox(R.id.extra_info_font_score, (extraInfo & 8) != 0);
            bindCheckBox(R.id.extra_info_font_uploader, (extraInfo & 0x10) != 0);

            int sortBy = SettingsStore.getInt(context, "online_font_sort_by", 4);
            int[] radios = {R.id.menu_sort_by_name, R.id.menu_sort_by_size,
                    R.id.menu_sort_by_time, R.id.menu_sort_by_score};
            for (int i = 0; i < radios.length; i++) {
                RadioButton radio = (RadioButton) findViewById(radios[i]);
                // Radio i stands for sort value 1 << i: name 1, size 2, time 4, score 8; a stored
                // value that matches none leaves all of them unchecked.
                radio.setChecked(sortBy == (1 << i));
                radio.setOnClickListener(this);
            }
        }

        private void bindCheckBox(int id, boolean checked) {
            CheckBox checkBox = (CheckBox) findViewById(id);
            checkBox.setChecked(checked);
            // Attached after setChecked, so setting the initial state does not fire
            // onCheckedChanged and store the flags.
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            int bit;
            switch (button.getId()) {
                case R.id.extra_info_font_size:
                    bit = 2;
                    break;
                case R.id.extra_info_font_score:
                    bit = 8;
                    break;
                // Any other box is the uploader box, bit 0x10.
                default:
                    bit = 0x10;
                    break;
            }
            // Re-read: the search button may have changed the flags since the dialog opened.
            int extraInfo = SettingsStore.getInt(context, "online_font_extra_info", 2);
            // For example, flags 0x22 become 0x2A when score is checked, and 0x20 when size is
            // unchecked.
            extraInfo = isChecked ? (extraInfo | bit) : (extraInfo & ~bit);
            SettingsStore.putInt(context, "online_font_extra_info", extraInfo);
            // Only redraws the rows and the search box; buildPageUrl does not read these flags, so
            // nothing reloads.
            refresh();
        }

        @Override
        public final void onClick(View view) {
            int sortBy;
            switch (view.getId()) {
                case R.id.menu_sort_by_name:
                    sortBy = 1;
                    break;
                case R.id.menu_sort_by_size:
                    sortBy = 2;
                    break;
                case R.id.menu_sort_by_score:
                    sortBy = 8;
                    break;
                // Time, and any other view, maps to 4, the default order.
                default:
                    sortBy = 4;
                    break;
            }
            // The store sorts, so a new order loads again from page one.
            if (sortBy != SettingsStore.getInt(context, "online_font_sort_by", 4)) {
                // Stored before reload, since buildPageUrl reads the order from settings when page
                // one is requested.
                SettingsStore.putInt(context, "online_font_sort_by", sortBy);
                loader.reload();
            }
        }
    }

    /**
     * Wires the no-network panel: a tap on the panel retries, its button opens the network
     * settings.
     */
    static final class NoNetworkPanel {
        final OnlineFontFragment fragment;

        NoNetworkPanel(OnlineFontFragment fragment, View panel) {
            this.fragment = fragment;
            // Tapping anywhere on the panel retries; the settings button inside it has its own
            // listener.
            panel.setOnClickListener(new RetryListener(this));
            panel.findViewById(R.id.network_setting)
                    .setOnClickListener(new NetworkSettingsListener(this));
        }

        /**
         * Hides the panel and loads the first page again.
         */
        static final class RetryListener implements View.OnClickListener {
            final NoNetworkPanel panel;

            RetryListener(NoNetworkPanel panel) {
                this.panel = panel;
            }

            @Override
            public final void onClick(View view) {
                // emptyView may be null, so the reload still runs without it.
                if (panel.fragment.emptyView != null) {
                    panel.fragment.emptyView.setVisibility(View.GONE);
                }
                // reload clears the fonts and starts page one, so the progress view replaces the
                // panel until the answer comes.
                panel.fragment.loader.reload();
            }
        }

        /**
         * Opens the network settings.
         */
        static final class NetworkSettingsListener implements View.OnClickListener {
            final NoNetworkPanel panel;

            NetworkSettingsListener(NoNetworkPanel panel) {
                this.panel = panel;
            }

            @Override
            public final void onClick(View view) {
                // With no activity for this settings action, the exception is swallowed and the click does
                // nothing.
                try {
                    panel.fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    return;
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Opens the About dialog.
     */
    static final class AboutButtonListener implements View.OnClickListener {
        /**
         * Holds the fragment, so the activity is looked up only when clicked.
         */
        final OnlineFontFragment fragment;

        AboutButtonListener(OnlineFontFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            FragmentActivity activity = this.fragment.getActivity();
            // getActivity() returns null once the fragment is detached, so a late click does nothing
            // instead of crashing.
            if (activity != null) {
                AboutDialog.showAbout(activity);
            }
        }
    }

    /**
     * Opens the category dialog.
     */
    static final class CategoryButtonListener implements View.OnClickListener {
        final OnlineFontFragment fragment;

        CategoryButtonListener(OnlineFontFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                // A new dialog is built on each click; only categories is reused.
                OnlineFontFragment.InfoDialog dialog = this.fragment.new InfoDialog(activity);
                // Showing a dialog while the activity is finishing can fail on a stale window, so the
                // dialog is skipped then.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Shows or hides the search box.
     */
    static final class SearchButtonListener implements View.OnClickListener {
        final OnlineFontFragment fragment;

        SearchButtonListener(OnlineFontFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // Toggle bit 0x20 of the extra info flags, then refresh the list
            int flags = SettingsStore.getInt(this.fragment.context, "online_font_extra_info", 2);
            if ((flags & 0x20) == 0) {
                int enabled = flags | 0x20;
                SettingsStore.putInt(this.fragment.context, "online_font_extra_info", enabled);
            } else {
                // 0xFFFFFFDF is ~0x20, so only that bit clears; e.g. 0x22 becomes 0x02. The default 2
                // has the bit off, so the first click sets it.
                int disabled = flags & 0xFFFFFFDF;
                SettingsStore.putInt(this.fragment.context, "online_font_extra_info", disabled);
            }
            // Refresh only after the new flags are stored.
            this.fragment.refresh();
        }
    }

    /**
     * Opens the options dialog.
     */
    static final class OptionsButtonListener implements View.OnClickListener {
        final OnlineFontFragment fragment;

        OptionsButtonListener(OnlineFontFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                OnlineFontFragment.OptionsDialog dialog = this.fragment.new OptionsDialog(activity);
                // Same guards as the info dialog: no activity or a finishing activity means no dialog.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Hands the list's scrolling on to scrollListener.
     */
    static final class ListScrollListener implements AbsListView.OnScrollListener {
        final OnlineFontFragment fragment;

        ListScrollListener(OnlineFontFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Only the first visible index and the visible count are passed on; totalItemCount and
            // scroll-state changes are dropped.
            this.fragment.scrollListener.onScroll(firstVisibleItem, visibleItemCount);
        }
    }
}
