package com.zalterel.kidstube.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The SearchView's suggestion list: one text row per suggestion, held in a MatrixCursor
 * (columns "_id" and "suggestion").
 */
public class SuggestionListAdapter extends CursorAdapter {
    private static final String[] COLUMNS = {"_id", "suggestion"};
    private static final int INDEX_SUGGESTION = 1;

    public SuggestionListAdapter(Context context) {
        super(context, null, 0);
    }

    /** Replaces the rows with the non-blank suggestions, trimmed. */
    public void updateAdapter(ArrayList<String> suggestions) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS, suggestions.size());
        int id = 0;
        for (String suggestion : suggestions) {
            if (suggestion != null && !suggestion.trim().isEmpty()) {
                cursor.addRow(new Object[]{id++, suggestion.trim()});
            }
        }
        changeCursor(cursor);
    }

    /** The text of the suggestion at the given row. */
    public String getSuggestion(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getString(INDEX_SUGGESTION);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(cursor.getString(INDEX_SUGGESTION));
    }
}
