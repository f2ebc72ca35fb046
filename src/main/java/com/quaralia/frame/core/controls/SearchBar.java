package com.quaralia.frame.core.controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quaralia.frame.R;

/**
 * The search bar of a screen (the views searchBar, searchEdit and searchClear of its layout): each
 * change of the text is a search; the clear button empties it.
 */
public class SearchBar {
    private final View bar;
    private final EditText edit;
    private boolean silent;

    public interface SearchBarListener {
        void search(String key);
    }

    public SearchBar(View root, final SearchBarListener listener) {
        bar = root.findViewById(R.id.searchBar);
        edit = (EditText) root.findViewById(R.id.searchEdit);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!silent) {
                    listener.search(s.toString().trim());
                }
            }
        });
        root.findViewById(R.id.searchClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    /** Empties the text, which searches for everything again. */
    public void clear() {
        edit.setText("");
    }

    /** Empties the text without searching. */
    public void reset() {
        silent = true;
        edit.getText().clear();
        silent = false;
    }

    public void hide() {
        bar.setVisibility(View.GONE);
    }
}
