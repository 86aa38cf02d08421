/*
 * Lists recent search strings and reports taps on them, and on the clear-history link, to
 * listeners the host supplies. The adapter is created in onAttach, before onCreateView attaches it
 * to the ListView, so setData can only be called once the fragment is attached. setData keeps the
 * list for item lookups and hands the same list to the adapter. Clearing passes null to the
 * adapter, calls the clear listener if one is set and shows the empty-result text, but leaves the
 * kept list unchanged.
 */
package com.bratelin.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.SearchHistroyAdapter;

import java.util.ArrayList;

public class SearchHistoryFragment extends Fragment {
    private SearchHistroyAdapter mAdapter; // 查询历史
    private TextView mClearHistoryTextView; // 清空历史按钮
    private TextView mEmptySearchResultTextView; // 空查询结果
    private ListView mSearchHistoryListView;
    /**
     * Same list handed to the adapter; item taps read from it by row position, so its order has to
     * match the adapter's rows.
     */
    private ArrayList<String> data;
    OnClearHistoryClickListener onClearHistoryClickListener;
    private OnHistoryItemClickListener onHistoryItemClickListener;

    public interface OnHistoryItemClickListener {
        public void OnHistoryItemClickListener(View view, String item);
    }

    public interface OnClearHistoryClickListener {
        public void OnClearHistoryClick(View view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAdapter = new SearchHistroyAdapter(getActivity());
    }

    /**
     * Returns a fresh fragment with no arguments; because this is not static, an existing instance
     * is needed to call it.
     */
    public SearchHistoryFragment newInstance() {
        SearchHistoryFragment shFragment = new SearchHistoryFragment();
        return shFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_search_history_cardview, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mEmptySearchResultTextView = (TextView) view.findViewById(R.id.empty_search_result);
        // Hidden at first; only the clear-history click below shows it.
        mEmptySearchResultTextView.setVisibility(View.GONE);
        mClearHistoryTextView = (TextView) view.findViewById(R.id.tv_clear_history);
        mClearHistoryTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空最近使用
                mAdapter.setData(null);
                // Both listeners are optional; when none is set, the adapter is still cleared and
                // the empty text is still shown.
                if (onClearHistoryClickListener != null) {
                    onClearHistoryClickListener.OnClearHistoryClick(v);
                }
                mEmptySearchResultTextView.setVisibility(View.VISIBLE);
            }
        });
        mSearchHistoryListView = (ListView) view.findViewById(R.id.listview_search_history);
        mSearchHistoryListView.setAdapter(mAdapter);
        mSearchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 never reaches the listener. For any other row, the string at the same
                // index in data is passed on, so tapping row 2 sends data.get(2).
                if (position != 0 && onHistoryItemClickListener != null) {
                    onHistoryItemClickListener.OnHistoryItemClickListener(view, data.get(position));
                }
            }
        });
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener onHistoryItemClickListener) {
        this.onHistoryItemClickListener = onHistoryItemClickListener;
    }

    public void setOnClearHistoryClickListener(OnClearHistoryClickListener onClearHistoryClickListener) {
        this.onClearHistoryClickListener = onClearHistoryClickListener;
    }

    /**
     * Setting a new list does not hide the empty-result text if a previous clear has shown it.
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
        mAdapter.setData(data);
    }
}
