/*
 * Keeps nameList, guidList and dpList in step with the names in the field. setUsers replaces the
 * lists and rewrites the text. After that, any edit runs the watcher, which prunes people whose
 * names are gone and calls removeUser on the hosting Context if it implements the callback. The
 * getters return the live lists.
 */
package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers of a mail as names in a text field ("张三;李四;"); deleting a name's text drops
 * that person, and the screen (an EpointEditTextCallBack) is told.
 */
public class EpointEditTextView extends EditText {
    /**
     * Entry i of all three lists belongs to one person, so each removal takes the same index from
     * every list.
     */
    private List<String> nameList = new ArrayList<String>();
    private List<String> guidList = new ArrayList<String>();
    private List<String> dpList = new ArrayList<String>();
    /**
     * Raised only while setUsers writes the text, so that write is not taken for a user edit.
     */
    private boolean updating;

    public interface EpointEditTextCallBack {
        void removeUser(EpointEditTextView etv);
    }

    public EpointEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updating) {
                    dropRemovedNames(s.toString());
                }
            }
        });
    }

    /**
     * A name survives only if it equals one trimmed ';' segment exactly. If 张三;李四; is edited to
     * 张三;李;, then 李 no longer matches 李四, so 李四 is dropped. Typed text that matches no known name
     * is left alone.
     */
    private void dropRemovedNames(String text) {
        boolean removed = false;
        List<String> present = new ArrayList<String>();
        for (String part : text.split(";")) {
            present.add(part.trim());
        }
        // Runs backwards so that removing index i leaves the indexes still to be checked
        // unchanged.
        for (int i = nameList.size() - 1; i >= 0; i--) {
            if (!present.contains(nameList.get(i))) {
                nameList.remove(i);
                guidList.remove(i);
                dpList.remove(i);
                removed = true;
            }
        }
        if (removed && getContext() instanceof EpointEditTextCallBack) {
            ((EpointEditTextCallBack) getContext()).removeUser(this);
        }
    }

    public void setUsers(List<String> names, List<String> guids, List<String> dps) {
        // Copies the given lists, so later changes to the caller's lists do not reach this view;
        // the three need equal sizes for their indexes to pair up.
        nameList = new ArrayList<String>(names);
        guidList = new ArrayList<String>(guids);
        dpList = new ArrayList<String>(dps);
        StringBuilder sb = new StringBuilder();
        for (String n : nameList) {
            sb.append(n).append(';');
        }
        updating = true;
        setText(sb.toString());
        // Puts the cursor after the last name so typing continues at the end.
        setSelection(length());
        updating = false;
    }

    public List<String> getNameList() {
        return nameList;
    }

    public List<String> getGuidList() {
        return guidList;
    }

    public List<String> getDpList() {
        return dpList;
    }

    /** Whether the text cursor shows. */
    public void setVisible(boolean visible) {
        setCursorVisible(visible);
    }
}
