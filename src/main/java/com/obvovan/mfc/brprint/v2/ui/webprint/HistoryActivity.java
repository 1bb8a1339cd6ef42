/*
 * Lists web history or bookmark entries from a cursor opened through WebHistoryStore, turning each
 * row into a map that ButtonListAdapter binds to a row layout. onStart runs the first load in a
 * background task behind a progress dialog, then builds the adapter and list view, or shows an
 * empty-state view when nothing was read. Further pages of up to 300 rows are read as the user
 * scrolls to the end, with totalCount (rows shown plus rows the cursor has not reached) deciding
 * whether the footer and another load are needed. Deleting, editing, restoring a removed bookmark
 * and clearing all keep historyItems and totalCount in step before the list is refreshed. A tapped
 * row ends the activity with its URL left in the static clickedUrl.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import validation.Checks;

@SuppressFBWarnings(value = {"MS_PKGPROTECT"}, justification = "I think this should to refactoring the HistoryActivity to use Fragment.")
public class HistoryActivity extends ActivityBase {
    private static final String TAG = ("Tag." + HistoryActivity.class.getSimpleName());
    // The URL of the tapped row, static so it outlives this instance; onCreate resets it to null
    // and an item click sets it just before finish.
    @Getter @Setter
    protected static String clickedUrl;
    // Null while no entries are shown, because createAdapter returns null for an empty list and
    // refreshList drops it when the last entry goes, so callers check it before use.
    protected ButtonListAdapter adapter;
    // Rows read so far, in cursor order, each a map keyed by the print_web_* names; positions here
    // match the adapter and list positions, the footer row excepted.
    protected List<Map<String, Object>> historyItems = new ArrayList<>();
    protected int mode;
    // Rows shown plus rows the cursor has not reached yet; the list is complete when
    // historyItems.size() equals it.
    private int totalCount;
    // Opened by loadEntries(0) and read page by page; the cursor object is also the lock that
    // readEntries and onDestroy synchronize on.
    private Cursor dbCursor;
    // The paging task; the scroll listener starts a new one only when none is running.
    private HistoryLoadTask loadTask;
    private MessagePopup popup;
    private View footerView;
    protected String selectedTitle = null;
    protected String selectedUrl = null;
    protected String selectedId = null;
    protected ListView listView = null;
    // In bookmark mode, the entry removed last, kept so the popup's button can put it back.
    private Map<String, Object> pendingEntry = null;
    private boolean started = false;
    // False while a page is loading; showItemMenu uses it to enable the menu's second item.
    private boolean canEdit = true;
    // Volatile because the background page read checks it, while onDestroy sets it on the UI
    // thread.
    private volatile boolean destroyed = false;
    // Orders entries newest first by creation date and, on equal creation dates, newest first by
    // modification date; e.g. creation dates 5 and 7 give Long.compare(7, 5) > 0, so the entry
    // created at 7 comes first. Both keys must hold Longs, as putDates sets them.
    private Comparator<Map<String, Object>> dateComparator = new Comparator<Map<String, Object>>() {

        @Override // java.util.Comparator
        public int compare(Map<String, Object> entryA, Map<String, Object> entryB) {
            long dateCreateA = ((Long) entryA.get("print_web_create_date")).longValue();
            long dateCreateB = ((Long) entryB.get("print_web_create_date")).longValue();
            if (dateCreateA != dateCreateB) {
                return Long.compare(dateCreateB, dateCreateA);
            }
            long dateModifyA = ((Long) entryA.get("print_web_modify_date")).longValue();
            return Long.compare(((Long) entryB.get("print_web_modify_date")).longValue(), dateModifyA);
        }
    };
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // More rows are fetched only when the last item, footer included, is visible and the
            // list holds fewer items than totalCount; e.g. 300 entries plus the footer make 301
            // items, and with totalCount 500 that starts a load. In every other case the footer is
            // hidden.
            if (totalItemCount != firstVisibleItem + visibleItemCount || totalItemCount >= HistoryActivity.this.totalCount || HistoryActivity.this.totalCount <= 0) {
                Checks.requireNonNull(HistoryActivity.this.footerView).setVisibility(View.GONE);
                HistoryActivity.this.listView.setFooterDividersEnabled(false);
                return;
            }
            HistoryActivity.this.listView.setFooterDividersEnabled(true);
            Checks.requireNonNull(HistoryActivity.this.footerView).setVisibility(View.VISIBLE);
            // Only one page load runs at a time; the adapter is flagged as loading and the item
            // menu's second item is disabled until the task's onPostExecute re-enables it.
            if (HistoryActivity.this.loadTask == null || HistoryActivity.this.loadTask.getStatus() != AsyncTaskWithTPE.Status.RUNNING) {
                if (HistoryActivity.this.adapter != null) {
                    HistoryActivity.this.adapter.setLoading(true);
                    HistoryActivity.this.setMenuEnabled(false);
                    HistoryActivity.this.adapter.notifyDataSetChanged();
                }
                // A fresh task reads the next page from where the cursor stopped.
                HistoryActivity.this.loadTask = new HistoryLoadTask();
                HistoryActivity.this.loadTask.execute(new Void[0]);
            }
        }
    };
    private PopupMenu popupMenu = null;

    // Builds a listener bound to the row position the menu was opened for; returning true marks
    // the click as handled.
    private synchronized PopupMenu.OnMenuItemClickListener menuItemClickListener(final int position) {
        return new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.delete) {
                    HistoryActivity.this.selectAndDelete(position);
                } else if (id == R.id.edit) {
                    HistoryActivity.this.editEntry(position);
                }
                return true;
            }
        };
    }

    // Reads one further page in the background and appends it on the UI thread, so this task only
    // grows historyItems after the read has finished.
    private class HistoryLoadTask extends AsyncTaskWithTPE<Void, Void, Void> {
        /**
         * Set by cancelLoad so onPostExecute drops the page even if the task still finishes.
         */
        private boolean cancelled = false;
        /**
         * The page read in the background. It is added to the list on the UI thread.
         */
        private List<Map<String, Object>> page;

        private HistoryLoadTask() {
        }

        /**
         * The flag is set first, then the task is interrupted only while it is running.
         */
        public void cancelLoad() {
            this.cancelled = true;
            if (getStatus() == AsyncTaskWithTPE.Status.RUNNING) {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cursor position is used as the offset, so each run reads the next page after
            // the rows already read. The rows are added to the list in onPostExecute.
            Cursor cursor = HistoryActivity.this.dbCursor;
            this.page = HistoryActivity.this.readEntries(cursor == null ? 0 : cursor.getPosition());
            return null;
        }

        /**
         * Appends the page, recomputes totalCount from the cursor's new position, re-enables the
         * item menu and dismisses any open popup menu (view and position are ignored when show is
         * false) before refreshing the list.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!this.cancelled) {
                HistoryActivity.this.historyItems.addAll(this.page);
                HistoryActivity.this.totalCount = HistoryActivity.this.historyItems.size() + HistoryActivity.this.countUnread();
                HistoryActivity.this.setMenuEnabled(true);
                HistoryActivity.this.showItemMenu(new View(HistoryActivity.this), 0, false);
                HistoryActivity.this.refreshList();
            }
        }
    }

    // Clears the store behind a progress dialog, then reloads from a new cursor in onPostExecute,
    // so that reload reads its page on the UI thread. When nothing remains, createAdapter has
    // already shown the empty view.
    private class ClearHistoryTask extends DialogAsyncTask<Void, Void> {
        public ClearHistoryTask(Context context, FragmentManager fm) {
            super(DialogFactory.createProgressDialog(context), fm);
        }

        @Override
        protected Void doInBackground(Void... params) {
            HistoryActivity.this.clearHistoryStore();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            HistoryActivity.this.adapter = HistoryActivity.this.reloadAdapter();
            HistoryActivity.this.listView.setAdapter(HistoryActivity.this.adapter);
        }
    }

    // First load: reads the first page off the UI thread, then builds the adapter and list view on
    // it; with no entries createAdapter shows the empty view and setupListView does nothing.
    private class LoadHistoryTask extends DialogAsyncTask<Void, Void> {
        public LoadHistoryTask(Context context, FragmentManager fm) {
            super(DialogFactory.createProgressDialog(context), fm);
        }

        @Override
        protected Void doInBackground(Void... params) {
            HistoryActivity.this.loadEntries(0);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            HistoryActivity.this.adapter = HistoryActivity.this.createAdapter(HistoryActivity.this.historyItems);
            HistoryActivity.this.setupListView();
        }
    }

    // The icon is either the placeholder drawable id as an Integer, for a missing or empty icon
    // file, or a Bitmap decoded from the bytes; the adapter binds whichever value is under
    // print_img_icon.
    private Map<String, Object> createEntryMap(String url, String title, String id, byte[] byteIcon) {
        Map<String, Object> entryMap = new HashMap<>();
        entryMap.put("print_web_title", title);
        entryMap.put("print_web_url", url);
        if (byteIcon == null || byteIcon.length == 0) {
            entryMap.put("print_img_icon", Integer.valueOf(R.drawable.tile_place_holder_min));
        } else {
            entryMap.put("print_img_icon", BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length));
        }
        entryMap.put("print_web_id", id);
        return entryMap;
    }

    // Needs selectedUrl set first, as selectAndDelete does; passes it to the store with a flag for
    // bookmark mode, then drops the row and lowers totalCount by one so the footer check and
    // scroll trigger stay in step with the list.
    private void removeFromHistory(int position) {
        WebHistoryStore.addEntry(this, this.selectedUrl, this.mode == 1);
        if (this.mode == 1) {
            this.pendingEntry = this.historyItems.get(position);
        }
        this.historyItems.remove(position);
        this.totalCount--;
        refreshList();
    }

    // Reads the whole file at the favicon path in 1 KB chunks; a null path or any IOException
    // gives null, which createEntryMap turns into the placeholder icon.
    private byte[] readFile(String url) {
        if (url == null) {
            return null;
        }
        try {
            FileInputStream is = new FileInputStream(url);
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        os.write(buf, 0, len);
                    }
                    byte[] byteArray = os.toByteArray();
                    os.close();
                    is.close();
                    return byteArray;
                } catch (Throwable th) {
                    os.close();
                    throw th;
                }
            } catch (Throwable th) {
                is.close();
                throw th;
            }
        } catch (IOException e) {
            return null;
        }
    }

    // The three keys map in order to the three view ids of the row layout. An empty list shows the
    // empty view and yields a null adapter.
    private ButtonListAdapter createAdapter(List<Map<String, Object>> items) {
        if (items.isEmpty()) {
            showEmptyView();
            return null;
        }
        ButtonListAdapter newAdapter = new ButtonListAdapter(this, items, R.layout.web_history_item, new String[]{"print_web_title", "print_web_url", "print_img_icon"}, new int[]{R.id.print_web_title, R.id.print_web_url, R.id.print_img_icon});
        newAdapter.setHistoryMode(this.mode != 0);
        newAdapter.setOnMenuButtonClickListener(new ButtonListAdapter.OnItemButtonClickListener() {

            @Override // com.obvovan.mfc.brprint.v2.ui.webprint.ButtonListAdapter.OnItemButtonClickListener
            public void onItemButtonClick(View v, int position) {
                HistoryActivity.this.showItemMenu(v, position, true);
            }
        });
        newAdapter.setOnDeleteButtonClickListener(new ButtonListAdapter.OnItemButtonClickListener() {

            @Override // com.obvovan.mfc.brprint.v2.ui.webprint.ButtonListAdapter.OnItemButtonClickListener
            public void onItemButtonClick(View v, int position) {
                HistoryActivity.this.selectAndDelete(position);
            }
        });
        return newAdapter;
    }

    // The clear-all button is shown only in mode 0 and opens the confirmation dialog.
    private void setupClearButton() {
        int i = 0;
        Button clearAll = (Button) findViewById(R.id.web_history_clear);
        if (clearAll != null) {
            if (this.mode != 0) {
                i = 8;
            }
            clearAll.setVisibility(i);
            clearAll.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    HistoryActivity.this.showClearDialog();
                }
            });
        }
    }

    // Replaces the content view, so it also brings the list back after the empty view was shown.
    // The footer is inflated anew on each call and attached only while rows remain unread; it
    // starts hidden and the scroll listener shows it at the end of the list.
    private void setupListView() {
        if (this.adapter != null) {
            setContentView(R.layout.web_history_listview);
            this.listView = (ListView) findViewById(R.id.listView2);
            this.footerView = LayoutInflater.from(this).inflate(R.layout.web_history_list_footer, null);
            if (this.historyItems.size() < this.totalCount) {
                this.listView.addFooterView(this.footerView);
                Checks.requireNonNull(this.footerView).setVisibility(View.GONE);
            }
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override // android.widget.AdapterView.OnItemClickListener
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A back key press is sent first. The URL is then
                    // left in the static field for the caller to read after finish.
                    // The footer row has no entry and is ignored.
                    if (position >= HistoryActivity.this.historyItems.size()) {
                        return;
                    }
                    String url = (String) HistoryActivity.this.historyItems.get(position).get("print_web_url");
                    HistoryActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    HistoryActivity.setClickedUrl(url);
                    HistoryActivity.this.finish();
                }
            });
            this.listView.setCacheColorHint(Color.TRANSPARENT);
            this.listView.setOnScrollListener(this.scrollListener);
            setupClearButton();
        }
    }

    // With no rows left, the empty view replaces the list and the adapter is dropped; otherwise
    // the footer is removed once every row is loaded, and the loading flag is cleared before the
    // redraw.
    private synchronized void refreshList() {
        if (this.historyItems.size() == 0) {
            showEmptyView();
            this.adapter = null;
        } else {
            if (this.historyItems.size() == this.totalCount) {
                this.listView.removeFooterView(this.footerView);
            }
            this.adapter.setLoading(false);
            this.adapter.notifyDataSetChanged();
        }
    }

    // The row's title, URL and id are kept in fields because removeFromHistory reads selectedUrl
    // and showMessage shows the title.
    private void selectAndDelete(int position) {
        Map<String, Object> selected = this.historyItems.get(position);
        if (selected != null) {
            this.selectedTitle = (String) selected.get("print_web_title");
            this.selectedUrl = (String) selected.get("print_web_url");
            this.selectedId = (String) selected.get("print_web_id");
            deleteEntry(position);
            // In bookmark mode the removal can be undone from the popup.
            if (this.mode == 1) {
                showMessage(this.selectedTitle);
            }
        }
    }

    // Opens the bookmark editor with the row's title, URL and position; request code 123 ties the
    // result back in onActivityResult. Rows missing a URL or title are not opened.
    private void editEntry(int position) {
        Map<String, Object> selected = this.historyItems.get(position);
        if (selected != null) {
            String url = (String) selected.get("print_web_url");
            String title = (String) selected.get("print_web_title");
            if (url != null && title != null) {
                Intent intent = new Intent(this, BookmarkEditActivity.class);
                intent.putExtra("key.bookmark.title", title);
                intent.putExtra("key.bookmark.url", url);
                intent.putExtra("key.bookmark.index.in.list", position);
                startActivityForResult(intent, 123);
            }
        }
    }

    // With from 0 the list is cleared and a new cursor queried, so this is a full reload; any
    // other value only appends rows from the current cursor.
    private void loadEntries(int from) {
        if (from == 0) {
            this.historyItems.clear();
        }
        if (from == 0) {
            this.dbCursor = WebHistoryStore.queryEntries(this, this.mode == 1, null);
        }
        this.historyItems.addAll(readEntries(from));
        // E.g. 300 rows read from a 500-row cursor leave it at position 300, so totalCount is 300
        // + 200 = 500.
        this.totalCount = this.historyItems.size() + countUnread();
    }

    // Reads up to one page from the open cursor, starting at row from, without touching the list.
    // The cursor is read under its own lock, which onDestroy takes to close it.
    private List<Map<String, Object>> readEntries(int from) {
        List<Map<String, Object>> items = new ArrayList<>();
        int count = 0;
        Cursor cursor = this.dbCursor;
        if (cursor == null) {
            return items;
        }
        synchronized (cursor) {
            if (cursor.isClosed()) {
                return items;
            }
            // Moving to from - 1 lets the first moveToNext land on row from; with from 0 that is
            // position -1, before the first row.
            this.dbCursor.moveToPosition(from - 1);
            // loads at most 300 entries per call
            while (true) {
                Cursor currentCursor = this.dbCursor;
                // moveToNext runs before the count check, so when the 301st move succeeds the loop
                // stops with the cursor on an unread row, which becomes the next page's start and
                // is counted by countUnread. E.g. 500 rows from 0: rows 0 to 299 are read and the
                // cursor stops at 300.
                if (this.destroyed || currentCursor == null || !currentCursor.moveToNext() || ++count > 300) {
                    break;
                }
                String title = this.dbCursor.getString(this.dbCursor.getColumnIndex("name"));
                String url = this.dbCursor.getString(this.dbCursor.getColumnIndex("url"));
                String id = this.dbCursor.getString(this.dbCursor.getColumnIndex("id"));
                String path = this.dbCursor.getString(this.dbCursor.getColumnIndex("favicon"));
                long dateCreate = this.dbCursor.getLong(this.dbCursor.getColumnIndex("createdate"));
                long dateModify = this.dbCursor.getLong(this.dbCursor.getColumnIndex("modifydate"));
                // Rows without a URL are skipped. They count in totalCount only until they are
                // read.
                if (!(url == null || "".equals(url))) {
                    Map<String, Object> entryMap = createEntryMap(url, title, id, readFile(path));
                    putDates(entryMap, dateCreate, dateModify);
                    items.add(entryMap);
                }
            }
        }
        return items;
    }

    // Rows the cursor has not reached yet, which later pages still have to read.
    private int countUnread() {
        Cursor cursor = this.dbCursor;
        // Once moveToNext has run past the last row, the position equals getCount(), giving 0 and
        // marking the list complete.
        return cursor == null ? 0 : cursor.getCount() - cursor.getPosition();
    }

    // Puts back the bookmark removed last, re-sorted by date so it returns to its dated place, and
    // raises totalCount; if the removal had emptied the list, the adapter and list view are
    // rebuilt instead of refreshed.
    private void addPendingEntry() {
        if (this.pendingEntry != null) {
            this.historyItems.add(this.pendingEntry);
            Collections.sort(this.historyItems, this.dateComparator);
            this.totalCount++;
        }
        if (this.adapter == null) {
            this.adapter = createAdapter(this.historyItems);
            setupListView();
            return;
        }
        refreshList();
    }

    // Synchronized like showItemMenu, which reads canEdit.
    private synchronized void setMenuEnabled(boolean enable) {
        this.canEdit = enable;
    }

    // When the formatted confirmation starts with the title, the title and the rest minus its
    // final character are passed separately; e.g. title Abc with text "Abc removed." gives Abc and
    // " removed". One popup is created and then reused with new texts.
    private void showMessage(String title) {
        String overlayText = String.format(getString(R.string.re_bookmark_confirmation), title);
        if (this.popup == null) {
            if (!overlayText.startsWith(title)) {
                this.popup = new MessagePopup(this, overlayText, null);
            } else {
                this.popup = new MessagePopup(this, title, overlayText.substring(title.length(), overlayText.length() - 1));
            }
        } else if (!overlayText.startsWith(title)) {
            this.popup.setTexts(overlayText, null);
        } else {
            this.popup.setTexts(title, overlayText.substring(title.length(), overlayText.length() - 1));
        }
        // The button asks the store to commit the bookmark and restores the removed row only when
        // that reports success.
        this.popup.setButton(getString(R.string.button_bookmark_add), new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                HistoryActivity.this.popup.dismiss();
                if (WebHistoryStore.commitBookmark(HistoryActivity.this)) {
                    HistoryActivity.this.addPendingEntry();
                }
            }
        });
        this.popup.show(this.listView, 81, 0, 0);
    }

    // Replaces the whole content view, so the list and clear button are gone until setupListView
    // sets the list layout again.
    private void showEmptyView() {
        setContentView(R.layout.web_no_bookmark_layout);
        TextView text = (TextView) findViewById(R.id.no_bookmark_text);
        // Mode 0 lists the history, mode 1 the bookmarks.
        if (this.mode == 0) {
            text.setText(getResources().getString(R.string.re_history_result_null));
        } else {
            text.setText(getResources().getString(R.string.re_registered_bookmark_result_null));
        }
        text.setGravity(Gravity.CENTER);
    }

    // With show false, the view and position are ignored and only the last opened menu is
    // dismissed. Each shown menu is new and bound to the row position it was opened for.
    private synchronized void showItemMenu(View view, int position, boolean show) {
        if (show) {
            this.popupMenu = new PopupMenu(this, view);
            this.popupMenu.getMenuInflater().inflate(2131427328, this.popupMenu.getMenu());
            this.popupMenu.setOnMenuItemClickListener(menuItemClickListener(position));
            // the second item stays disabled while more entries are loading
            this.popupMenu.getMenu().getItem(1).setEnabled(this.canEdit);
            this.popupMenu.show();
        } else {
            PopupMenu menu = this.popupMenu;
            if (menu != null) {
                menu.dismiss();
            }
        }
    }

    private void putDates(Map<String, Object> entryMap, long dateCreate, long dateModify) {
        entryMap.put("print_web_create_date", dateCreate);
        entryMap.put("print_web_modify_date", dateModify);
    }

    // Asks before clearing; only the positive button starts ClearHistoryTask, and the dialog
    // cannot be dismissed without choosing a button.
    protected void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.re_delete_all_browsing_history);
        builder.setMessage(R.string.re_delete_real_fox_bookmark_record);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                new ClearHistoryTask(HistoryActivity.this, HistoryActivity.this.getSupportFragmentManager()).execute(new Void[0]);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // Returns 1 for the single row removed.
    protected int deleteEntry(int position) {
        removeFromHistory(position);
        return 1;
    }

    // Passes false to the store's clear call; this runs on ClearHistoryTask's background thread.
    protected void clearHistoryStore() {
        WebHistoryStore.clearHistory(this, false);
    }

    // Full reload from a new cursor; returns null and shows the empty view when nothing is left.
    protected ButtonListAdapter reloadAdapter() {
        loadEntries(0);
        return createAdapter(this.historyItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The index is checked because the list may have shrunk while
        // the editor was open.
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("key.bookmark.title");
            // A missing extra gives -1. Only the in-memory title changes; the row's other fields
            // stay as read.
            int index = data.getIntExtra("key.bookmark.index.in.list", -1);
            if (index != -1 && index < this.historyItems.size()) {
                this.historyItems.get(index).put("print_web_title", title);
                refreshList();
            }
        }
    }

    @Override
    public synchronized void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait. Tablets keep any orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Cleared so a URL left by an earlier instance is not read as this one's result.
        setClickedUrl(null);
        // Mode 0 shows the clear button and gives the adapter false for setHistoryMode.
        this.mode = 0;
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Set first so a page read in progress stops at its next row check.
        this.destroyed = true;
        HistoryLoadTask historyLoadTask = this.loadTask;
        // The load is cancelled before the cursor is closed, so a running page stops and its
        // result is not applied. The close waits for the lock the page reads under.
        if (historyLoadTask != null && historyLoadTask.getStatus() == AsyncTaskWithTPE.Status.RUNNING) {
            this.loadTask.cancelLoad();
        }
        Cursor cursor = this.dbCursor;
        if (cursor != null) {
            synchronized (cursor) {
                cursor.close();
            }
        }
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible; the flag keeps the initial load to
        // the first start.
        if (!this.started) {
            new LoadHistoryTask(this, getSupportFragmentManager()).execute(new Void[0]);
            this.started = true;
        }
    }
}
