/*
 * Lists the table's fields plus the system fields and lets the user choose the single order-by
 * entry for a table share, returning it as a one-element list. start passes the table id and the
 * current order list, and the first entry, if any, becomes the adapter's preselection. initData
 * loads the table through Bratelin.tableHelper and fills the adapter from both the cached and the
 * freshly loaded table. A null table or an error shows the empty view instead. Back always
 * finishes with RESULT_OK and the adapter's current selection.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bratelin.R;
import com.bratelin.adapter.ChoseTableShareFieldOrderAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.OrderByField;
import com.bratelin.model2.SystemFieldEnum;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableShare;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.EmptyView;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

public class TableShareSettingOrderActivity extends BaseActivity {

    public static final int REQ_CODE_SETTING_ORDER = 34;
    public static final String EXTRA_KEY_ORDER = "EXTRA_KEY_ORDER";
    private EmptyView mEmptyView;
    private ListView mListView;
    private TableShare.OrderByBean orderByBean;
    private ChoseTableShareFieldOrderAdapter mAdapter;
    private TableShare.FieldsBean mFields;
    private List<TableShare.OrderByBean> mOrderList;
    private int tableId;


    /**
     * The list is copied into an ArrayList so it can travel as a Serializable extra. The cast
     * requires the context to be an Activity.
     */
    public static void start(Context context, int tableId, List<TableShare.OrderByBean> order) {
        Intent intent = new Intent(context, TableShareSettingOrderActivity.class);
        intent.putExtra("EXTRA_KEY_TABLE_ID", tableId);
        intent.putExtra(EXTRA_KEY_ORDER, new ArrayList<>(order));
        ((Activity) context).startActivityForResult(intent, REQ_CODE_SETTING_ORDER);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_table_share_order;
    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.activity_title_table_order_fields,getBackClickListener());
        mEmptyView=((EmptyView) findViewById(R.id.empty_view));
        parseIntent(getIntent());
        initLV();
        initData();

    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            // Only the first entry is used; an empty or absent list leaves orderByBean null and
            // nothing preselected.
            mOrderList = (List<TableShare.OrderByBean>) intent.getSerializableExtra(EXTRA_KEY_ORDER);
            if (mOrderList != null && mOrderList.size() > 0) {
                orderByBean = mOrderList.get(0);
            }
            // Falls back to 0 when the extra is missing.
            tableId = intent.getIntExtra("EXTRA_KEY_TABLE_ID",0);
        }
    }

    private void initLV() {
        mAdapter = new ChoseTableShareFieldOrderAdapter(this);
        if (orderByBean != null) {
            mAdapter.setSelectedField(orderByBean);
        }
        mListView = (ListView) findViewById(android.R.id.list);

        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        // The cache callback and the fresh-data callback both go through loadData, so the list can
        // be built twice for one request.
        Bratelin.tableHelper.getTable(tableId, new DataLoaderCallback<Table>() {
            @Override public void onLoadCacheFinished(Table object) {
                loadData(object);
            }

            @Override public void onLoadDataFinished(Table object) {
                loadData(object);
            }

            private void loadData(Table object) {
                LogUtil.d(TAG, "loadData: object= " + object);
                if (object != null) {
                    mEmptyView.hideEmptyView();
                    mListView.setVisibility(View.VISIBLE);
                    List<Field> fields = object.getFields();
                    List<OrderByField> fieldMetas=new ArrayList<OrderByField>();
                    for(Field field: fields){
                        // Attach fields are left out. Example: fields 5 and 7, with 7 an attach
                        // field, give the entry "5", followed by one entry per SystemFieldEnum
                        // value with type undefined.
                        if(!field.is_attach_field()){
                            fieldMetas.add(new OrderByField(String.valueOf(field.getFieldId()),field.getName(),field.getType()));
                        }
                    }
                    // append the system fields
                    for (SystemFieldEnum systemFieldEnum : SystemFieldEnum.values()){
                        fieldMetas.add(new OrderByField(systemFieldEnum.getId(), systemFieldEnum.getName(), Field.Type.undefined));
                    }
                    mAdapter.setData(fieldMetas);

                } else {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setEmptyView(getString(R.string.empty_content));
                }

            }
        }, new ErrorListener() {
            @Override public void onErrorOccured(HBException e) {
                // On error the list is hidden, the empty view is shown, and the exception's
                // message is displayed.
                mListView.setVisibility(View.GONE);
                mEmptyView.setEmptyView(getString(R.string.empty_content));
                show(e.getMessage());
            }
        });
    }

    private View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();

            }
        };
    }

    @Override public void onBackPressed() {

        // The result always holds exactly one element, the adapter's current selection, and it is
        // returned with RESULT_OK even if nothing was changed.
        TableShare.OrderByBean selectedOrderByBean = mAdapter.getSelectedOrderByBean();
        Intent data = new Intent();

        ArrayList<TableShare.OrderByBean> orderByBeanList = new ArrayList<TableShare.OrderByBean>(
                1);
        orderByBeanList.add(selectedOrderByBean);
        data.putExtra(EXTRA_KEY_ORDER, orderByBeanList);
        setResult(RESULT_OK, data);

        finish();
    }
}
