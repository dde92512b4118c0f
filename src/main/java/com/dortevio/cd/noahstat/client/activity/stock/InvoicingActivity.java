/*
 * The screen starts empty until a product is picked. The top-right button opens the picker with
 * the current key, and its result is looked up in Statics.sModelIdMap and passed to requestData,
 * which fills the list with one row per update time. Tapping a row's sales or stock figure calls
 * requestInvoicing with that row's ID and update time, and the answer opens one of two dialogs.
 * Both requests share parse, which closes the progress dialog and turns an unreadable answer into
 * null.
 */
package com.dortevio.cd.noahstat.client.activity.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelStockSingleSelectActivity;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.Model;
import com.dortevio.cd.noahstat.client.entity.gson.stock.InvoicingResponse;
import com.dortevio.cd.noahstat.client.entity.gson.stock.ProductSalesStockResponse;
import com.dortevio.cd.noahstat.client.ui.PCBDialog;
import com.dortevio.cd.noahstat.client.ui.StockOutDialog;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 产销存（公司备料与库存评估）: production, sales and stock of the product picked in
 * ModelStockSingleSelectActivity; a row's stock opens its material (PCB / PCBA) figures, its sales the
 * stock-out figures.
 */
public class InvoicingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_SELECT_PRODUCT = 0x70;
    /**
     * Sent to HelpActivity as "pageType" from the stock-out dialog's description link.
     */
    public static final String PRODUCT_SALE_STOCK = "product_sale_stock";

    private TextView mProductTv;
    private TextView mEmptyTv;
    private StockAdapter mAdapter;
    /**
     * Key of the last picked product, null before the first pick; it is sent back to the picker as
     * the "selectedModel" extra.
     */
    private String mSelectedModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invoicing);
        // The activity itself is the right-button listener; onClick filters on btb_top_right_btn.
        setTopBarView(true, null, "产销存", R.drawable.ic_models_01, this);
        mProductTv = (TextView) findViewById(R.id.ai_product_tv);
        ListView listView = (ListView) findViewById(R.id.ai_list_lv);
        mAdapter = new StockAdapter(this);
        listView.setAdapter(mAdapter);
        mEmptyTv = (TextView) findViewById(R.id.ai_empty_view);
        // While the list is empty this view shows instead, and its text marks the state: blank
        // while loading, "无数据" after an answer, "获取数据失败" after a network error.
        listView.setEmptyView(mEmptyTv);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btb_top_right_btn) {
            Intent intent = new Intent(getBContext(), ModelStockSingleSelectActivity.class);
            intent.putExtra("selectedModel", mSelectedModel);
            startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without choosing gives a result other than RESULT_OK, which keeps the
        // current product and list.
        if (requestCode == REQUEST_SELECT_PRODUCT && resultCode == RESULT_OK && data != null) {
            mSelectedModel = data.getStringExtra("selectedModel");
            // The picker's ids are serial numbers of its list, kept with the product in Statics.sModelIdMap.
            Model model = Statics.sModelIdMap.get(mSelectedModel);
            mProductTv.setText(model.category + " " + model.name);
            requestData(model);
        }
    }

    private void requestData(Model model) {
        // Old rows are removed before the request, so a failed request never leaves the previous
        // product's figures on screen.
        mEmptyTv.setText("");
        mAdapter.clear();
        String url;
        try {
            // Category and name are URL-encoded as UTF-8 and filled into the format string in that
            // order, so non-ASCII text and spaces survive in the query.
            url = String.format(NetUrl.GET_PRODUCT_SALES_STOCK, URLEncoder.encode(model.category, "UTF-8"),
                    URLEncoder.encode(model.name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, and this return comes before the progress dialog is
            // shown, so nothing is left open.
            return;
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The text is set before parsing, so every outcome, whether an empty list, an
                // error code or a parse failure, leaves the empty view saying "无数据".
                mEmptyTv.setText("无数据");
                ProductSalesStockResponse stockResponse = parse(response, ProductSalesStockResponse.class);
                if (stockResponse == null) {
                    return;
                }
                // Rows are added only for msgCode 309 with a data list; any other code shows the
                // server's message.
                if (stockResponse.msgCode == 309 && stockResponse.data != null) {
                    mAdapter.addAll(stockResponse.data);
                } else {
                    showToast(stockResponse.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors skip parse, so the progress dialog is dismissed here.
                dismissXProgressDialog();
                showToast(error.getMessage());
                mEmptyTv.setText("获取数据失败");
            }
        });
    }

    /**
     * Fetches the detail figures of a row; out picks the stock-out dialog, else the PCB / PCBA one.
     */
    private void requestInvoicing(ProductSalesStockResponse.ProductStock stock, final boolean out) {
        // The row's ID and UPDATE_TIME go into the URL without encoding.
        String url = String.format(NetUrl.GET_INVOICING, stock.ID, stock.UPDATE_TIME);
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                InvoicingResponse invoicingResponse = parse(response, InvoicingResponse.class);
                if (invoicingResponse == null) {
                    return;
                }
                // This endpoint answers success with msgCode 302, unlike the 309 of the list
                // request.
                if (invoicingResponse.msgCode == 302 && invoicingResponse.data != null) {
                    if (out) {
                        showOutDialog(invoicingResponse.data);
                    } else {
                        showPcbDialog(invoicingResponse.data);
                    }
                } else {
                    showToast(invoicingResponse.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissXProgressDialog();
                showToast(error.getMessage());
            }
        });
    }

    /**
     * Closes the progress dialog and parses the answer; null (after a toast) when it can't be read.
     */
    private <T> T parse(String response, Class<T> cls) {
        // Dismissing first means every response path closes the dialog, whatever parsing gives.
        dismissXProgressDialog();
        T parsed = null;
        try {
            parsed = new Gson().fromJson(response, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parsed == null) {
            showToast(getString(R.string.server_data_error));
        }
        return parsed;
    }

    private void showPcbDialog(InvoicingResponse.GData data) {
        PCBDialog dialog = new PCBDialog(this);
        dialog.setTittle("备料");
        dialog.setFirstText("PCB：" + data.pcb_count);
        dialog.setSecondText("PCBA：" + data.pcba_count);
        dialog.setOkBtn("确定", dialog);
        dialog.show();
    }

    private void showOutDialog(InvoicingResponse.GData data) {
        StockOutDialog dialog = new StockOutDialog(this);
        dialog.setTittle("出库");
        dialog.setFirstText("PCB：" + data.out_pcb_count);
        dialog.setSecondText("PCBA：" + data.out_pcba_count);
        dialog.setThirdText("整机：" + data.out_count);
        // The description link opens the help page for this screen.
        dialog.setDescriptionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(getBContext(), HelpActivity.class);
                helpIntent.putExtra("pageType", PRODUCT_SALE_STOCK);
                startActivity(helpIntent);
            }
        });
        dialog.setOkBtn("确定", dialog);
        dialog.show();
    }

    private class StockAdapter extends ArrayAdapter<ProductSalesStockResponse.ProductStock> {

        StockAdapter(Context context) {
            // The resource id -1 is never inflated, because getView is overridden and never calls
            // super.
            super(context, -1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_invoicing, null);
            }
            final ProductSalesStockResponse.ProductStock stock = getItem(position);
            ((TextView) ViewHolder.get(convertView, R.id.date_tv)).setText(stock.UPDATE_TIME);
            ((TextView) ViewHolder.get(convertView, R.id.produce_tv)).setText("生产：" + stock.PRODUCE_COUNT);
            // A new listener per call captures this row's stock even when the view is recycled;
            // both figures share it, and the tapped view's id sets out, so sale_tv gives true and
            // stock_tv gives false.
            View.OnClickListener detailListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestInvoicing(stock, v.getId() == R.id.sale_tv);
                }
            };
            TextView saleTv = ViewHolder.get(convertView, R.id.sale_tv);
            saleTv.setText("销售：" + stock.SALE_COUNT);
            saleTv.setOnClickListener(detailListener);
            TextView stockTv = ViewHolder.get(convertView, R.id.stock_tv);
            stockTv.setText("库存：" + stock.STOCK_COUNT);
            stockTv.setOnClickListener(detailListener);
            return convertView;
        }
    }
}
