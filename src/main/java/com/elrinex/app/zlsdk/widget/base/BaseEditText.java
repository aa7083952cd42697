/*
 * An auto-complete text field that remembers what each user typed into it and offers those values
 * back as suggestions. saveValue stores the current text through InputHistoryProvider, keyed by
 * the user id kept in shared preferences and by a component name built from the hosting context's
 * class and this view's id. As loader callbacks, it answers a loader whose id equals this view's
 * id with a query for the same user and component. It then turns the returned values into a
 * FilterAdapter that matches case-insensitively on substrings. Suggestions appear only after such
 * a loader has been started with this view as its callbacks, and errors show in a dialog rather
 * than inline.
 */
package com.elrinex.app.zlsdk.widget.base;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.elrinex.app.zlsdk.BaseApplication;
import com.elrinex.app.zlsdk.R;
import com.elrinex.app.zlsdk.provider.InputHistoryProvider;

import java.util.ArrayList;

public class BaseEditText extends AutoCompleteTextView implements LoaderManager.LoaderCallbacks<Cursor> {
    public final static String TAG = "BaseEditText";
    protected String mTag;
    protected SharedPreferences mUserPrefs;
    /**
     * Key that ties stored values to this one field, so two fields in the same screen keep
     * separate histories as long as their ids differ.
     */
    private String mComponentName;
    private LoaderManager mLoaderManager;

    public BaseEditText(Context context) {
        super(context);
        init();
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseEditText(Context context, Object tag) {
        super(context);
        setTag(tag);
        init();
    }

    private void init() {
        // Computed once at construction, so a later setId does not change the key; for example, a
        // context class LoginActivity and id 2131 give "LoginActivity2131".
        mComponentName = getContext().getClass().getSimpleName() + getId();
        // AutoCompleteTextView raises a threshold below 1 to 1, so filtering starts from the first
        // typed character.
        setThreshold(0);
        setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        mUserPrefs = BaseApplication.get().getSharedPreferences();
        setTextColor(ContextCompat.getColor(getContext(), R.drawable.selector_label_edittext_text));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // Any other loader id gets null, so only the loader started with this view's id is served
        // here.
        if (id == getId()) {
            String[] projection = {"value"};
            String selection = "user_id=? AND comp_name=?";
            // Falls back to 0 when no user id is stored, which matches nothing that saveValue
            // writes, since it skips id 0.
            long userId = mUserPrefs.getLong(getContext().getString(R.string.file_key_user_id), 0);
            Log.i(TAG,"正在加载数据, userId = " + userId + "  componentName = " +mComponentName);
            String[] selectionArgs = {userId + "", mComponentName};

            cursorLoader = new CursorLoader(getContext(), InputHistoryProvider.CONTENT_URI,
                    projection, selection, selectionArgs, null);

        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        ArrayList<String> datas = new ArrayList<String>();
        // On an empty cursor isAfterLast is already true, so the list stays empty but an adapter
        // is still installed; column 0 is the single "value" column projected above.
        if (data!=null) {
            data.moveToFirst();
            while (!data.isAfterLast()) {
                datas.add(data.getString(0));
                data.moveToNext();
            }

            addDataToAutoComplete(datas);
        }
    }

    private void addDataToAutoComplete(ArrayList<String> datas) {
        Log.i("=========", datas.toString());
        // Each finished load replaces the previous adapter instead of updating it.
        FilterAdapter adapter = new FilterAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, datas);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * ArrayAdapter keeps the given list as its backing store, and publishResults clears and
     * refills that store, so the full set is cloned into itemsAll for every later filter pass to
     * search.
     */
    class FilterAdapter extends ArrayAdapter<String> {
        private ArrayList<String> itemsAll;
        public FilterAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.itemsAll = (ArrayList<String>)items.clone();
        }

        Filter filter = new Filter() {
            private ArrayList<String> suggestions = new ArrayList<String>();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Non-empty input keeps values containing it, ignoring case: with "Apple" and
                // "grape", typing "AP" keeps both.
                if (!TextUtils.isEmpty(constraint)) {
                    // A new list each pass: the last one may still be read by publishResults.
                    suggestions = new ArrayList<String>();
                    for (String value : itemsAll) {
                        if (value.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(value);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                    return filterResults;

                } else {
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = itemsAll;
                    filterResults.count = itemsAll.size();
                    return filterResults;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<String> filteredList = (ArrayList<String>) results.values;
                // When nothing matches, the list is left as the previous pass set it rather than
                // emptied.
                if(results != null && results.count > 0) {
                    clear();
                    for (String c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        };

        @Override
        public Filter getFilter() {
            return filter;
        }

    }

    /**
     * Nothing is stored for empty text or when no user id (0) is in preferences; otherwise one
     * insert carries component name, user id and text.
     */
    public void saveValue() {

        if (TextUtils.isEmpty(getText())) {
            Log.e(TAG, "空文本不能保存");
        } else {
            long userId = mUserPrefs.getLong(getContext().getString(R.string.file_key_user_id), 0);
            if (userId != 0) {
                ContentValues values = new ContentValues();
                values.put("comp_name", mComponentName);
                values.put("user_id", userId);
                values.put("value", getText().toString());
                Log.i(TAG, "正在保存数据。userId=" + userId + " companentName = "+mComponentName+"  value = "+getText().toString());
                getContext().getContentResolver().insert(InputHistoryProvider.CONTENT_URI, values);
            }

        }
    }

    /**
     * Shows the message in a dialog titled with R.string.tip whose single OK button only dismisses
     * it.
     */
    @Override
    public void setError(CharSequence error) {
        // A null error clears it; as errors show in a dialog, there is nothing to clear.
        if (error == null) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.tip))
                .setMessage(error.toString())
                .setPositiveButton(getContext().getString(R.string.ok), null).create();

        alertDialog.show();
    }


}
