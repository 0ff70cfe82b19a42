/*
 * Shows a list of language names read from a string-array resource and lets the user pick one.
 * onCreate sets the layout first, because initialize looks up the toolbar and the list view in it.
 * Tapping a row turns the row's visible text into a locale value through TMSUtils.getLocale. That
 * value goes back to the calling activity as the "selectedLanguage" extra with result code 100,
 * and the screen then closes.
 */
package com.lannovel.tms.ui.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lannovel.tms.R;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

public class TMSSelectLanguageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{
    public static final String TAG = TMSSelectLanguageActivity.class.getSimpleName();

    private ListView mLangListView;
    private ArrayAdapter<String> mAdapter;
    private String[] langList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tmsselect_language);
        initialize();
    }

    private void initialize() {
        // mContext is assigned before configureListView runs, because that method reads the string
        // array through it.
        mContext = this;
        customizeToolBar();
        configureListView();
    }

    private void configureListView() {
         mLangListView = (ListView)findViewById(R.id.languageList);
        langList = mContext.getResources().getStringArray(R.array.language);
        if (langList != null) {
            // Each row is inflated from row_language_list, and onItemClick casts the clicked row
            // view to CheckedTextView.
            mAdapter = new ArrayAdapter<String>(this,
                    R.layout.row_language_list, langList);
            mLangListView.setAdapter(mAdapter);
            mLangListView.setOnItemClickListener(this);

        } else {
            // With no array the adapter and click listener are never attached, so the list stays
            // empty and cannot be tapped.
            DebugUtils.printLog(TAG, "Language list is null");
        }
    }

    public void customizeToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_select_lang));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_close);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The screen closes without calling setResult, so the caller receives the default
        // cancelled result and no language.
        finish();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView textView = (CheckedTextView)view;
        DebugUtils.printLog(TAG, "onItemClick::position=" + position);
        DebugUtils.printLog(TAG, "onItemClick::Text=" + textView.getText().toString());

        // The locale is looked up from the row's displayed text, not from its position or id.
        String lang = TMSUtils.getLocale(textView.getText().toString());

        Intent intent = new Intent();
        intent.putExtra("selectedLanguage", lang);
        // setResult has to run before finish for the intent to reach the caller.
        setResult(100, intent);
        finish();




    }
}
