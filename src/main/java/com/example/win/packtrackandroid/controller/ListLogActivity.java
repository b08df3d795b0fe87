/*
 * Lists the 120 newest rows of the data_logs table, highest _id first, from a SQLite file kept
 * under external storage, and narrows that list as the user types. onCreate wires the search box
 * first and builds the cursor adapter second. The watcher only reads the adapter field once text
 * changes, so the adapter is assigned before the watcher needs it. Each keystroke goes through the
 * adapter's filter to the query provider. The provider calls getDataFilter for a fresh cursor with
 * a LIKE match, and the adapter then shows that cursor in place of the old one.
 */
package com.example.win.packtrackandroid.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.example.win.packtrackandroid.DBInfo;
import com.example.win.packtrackandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListLogActivity extends AppCompatActivity {
    private ListView listView;
    private SimpleCursorAdapter adapter;
    DBInfo dbInfo = DBInfo.INSTANCE;
    EditText inputSearch;

    /**
     * Column names and view ids pair up by position, so "_id" fills txtID, strDateTime fills
     * txtDate and strLogTeks fills txtLog. The "_id" column also has to be in every cursor,
     * because a cursor adapter needs it.
     */
    final String[] from = new String[] {"_id", "strDateTime", "strLogTeks" };
    final int[] to = new int[] {R.id.txtID, R.id.txtDate, R.id.txtLog };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initScreen();

        //get the listview
        displayListViewFromCursor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void initScreen(){
        inputSearch = findViewById(R.id.inputSearch);

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The filter runs the provider's query away from the main thread and then swaps
                // the resulting cursor into the adapter.
                adapter.getFilter().filter(cs);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    private void displayListViewFromCursor() {
        /// ------- getting list view from the database

        Cursor cursor = null;
        try {
            // The file path is the external storage root, a slash, and then the DB path and file
            // name joined with nothing between them; getDataFilter builds the same path.
            SQLiteDatabase objDatabase = openOrCreateDatabase(Environment.getExternalStorageDirectory() + "/" + dbInfo.getDBPath() + dbInfo.getDBFILE(), Context.MODE_PRIVATE, null);

            // Both queries return the same three columns in the same order, so from and to fit
            // either cursor.
            String strQuery = "SELECT _id, strDateTime, strLogTeks " +
                              "FROM data_logs " +
                              "ORDER BY _id DESC LIMIT 120";

            cursor = objDatabase.rawQuery(strQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }

            objDatabase.close();
        }catch (Exception e) {
        }

        //------- get listview
        listView = findViewById(R.id.listView1);

        //------- urai cursor menjadi innermemory data
        adapter = new SimpleCursorAdapter(
                this,
                R.layout.list_log,
                cursor,
                from,
                to,
                0){
            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                // Views are recycled, so both branches set a colour; otherwise a view tinted at an
                // odd position could keep that tint when reused at an even one. Positions 0 and 2
                // come out white, 1 and 3 light blue.
                View view = super.getView(position, convertView, parent);

                if( position % 2 == 1) {
                    view.setBackgroundColor(Color.parseColor("#E3F2FD"));
                }else{
                    view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                return view;
            }
        };

        //--- merkrasi listview dengan database
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //-------- proses pencarian
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence filterStr) {
                String stringQuery = filterStr.toString();
                return getDataFilter(stringQuery);
            }
        });
    }

    private Cursor getDataFilter(String text) {
        Cursor cursor = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String todayString = sdf.format(new Date());

            SQLiteDatabase objDatabase = openOrCreateDatabase(Environment.getExternalStorageDirectory() + "/" + dbInfo.getDBPath() + dbInfo.getDBFILE(), Context.MODE_PRIVATE, null);

            String strQuery = "SELECT _id, strDateTime, strLogTeks " +
                              "FROM data_logs WHERE strLogTeks LIKE ? " +
                              "ORDER BY _id DESC LIMIT 120";

            // The typed text is a bound argument wrapped in wildcards. For example, "scan" becomes
            // "%scan%" and matches any log text containing it, while an empty box gives "%%",
            // which matches every row up to the limit.
            cursor = objDatabase.rawQuery(strQuery, new String[] {"%" + text + "%"});
            // The rows are read before the handle is closed, as for the first list.
            if (cursor != null) {
                cursor.moveToFirst();
            }

            objDatabase.close();
        } catch (Exception e) {
            e.toString();
        }
        // If opening the file or running the query throws first, cursor is still null, and null is
        // what the adapter receives.
        return cursor;
    }


}
