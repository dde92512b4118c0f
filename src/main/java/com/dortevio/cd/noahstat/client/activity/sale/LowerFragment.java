/*
 * Shows a list of per-person sales totals for the current filters, either at the top level or for
 * the subordinates of one account passed in the arguments. requestSales builds a query URL from
 * the shared SalesParameter values and clears the list. On a successful response it fills
 * mLowerSales, which LowerAdapter wraps directly, and re-sorts by total when needed. Refreshes,
 * re-showing and sorting all work on that same list and adapter. Row taps, detail taps, drags and
 * loaded totals go to an optional LowerFragmentListener, which must be set before onCreateView to
 * receive the first update.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.SalesParameter;
import com.dortevio.cd.noahstat.client.entity.gson.GLowerSalesResponse;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LowerFragment extends SalesFragment
{
	/**
	 * Backing list shared with LowerAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps the same object and only needs notifyDataSetChanged.
	 */
	private ArrayList<GLowerSalesResponse.GLowerSales> mLowerSales = new ArrayList<>();
	// 标记排序
	private int mSortFlag = 0;

	private ListView mListView;
	private LowerAdapter mLowerAdapter;

	private LowerFragmentListener mListener;
	private WatermarkView mWatermarkView;
	private View mEmptyView;

	private String mAccountId;
	private String mAccountName;
	// Incremented on every request so that only the latest response is applied.
	private int mRequestSeq = 0;

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Becoming visible reloads the data, which also reapplies a non-zero sort flag that was
		// set while hidden.
		if (!hidden)
		{
			requestSales();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_lower, container, false);
		initViews(v);
		initData();
		return v;
	}

	private void initViews(View v)
	{
		mListView = (ListView) v.findViewById(R.id.fl_lower_data_lv);
		mListView.setOnTouchListener(mListTouchListener);
		mLowerAdapter = new LowerAdapter(getActivity(), mLowerSales);
		mListView.setAdapter(mLowerAdapter);

		mEmptyView = v.findViewById(R.id.fl_empty_v);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes mLowerSales directly, which is valid because the adapter
				// wraps that same list.
				final GLowerSalesResponse.GLowerSales sale = mLowerSales.get(position);
				// Role 4 rows stop here, so the listener never hears about them.
				if (sale.roleid == 4)
				{
					// 导购员没有下级
					showToast("导购员没有下级");
					return;
				}
				if (mListener != null)
				{
					mListener.onItemClick(sale);
				}
			}
		});

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			mAccountId = bundle.getString("accountId");
			Debug.log("--------mAccountId:" + mAccountId);
			mAccountName = bundle.getString("accountName");
			// Only reached if setListener ran before onCreateView; reports the account name with a
			// zero total until data arrives.
			if (mListener != null)
			{
				mListener.onDataUpdated(mAccountName, 0);
			}
		}

		// The watermark carries the signed-in user's name; if that name is empty the text is left
		// untouched.
		mWatermarkView = (WatermarkView) v.findViewById(R.id.fl_watermark_v);
		BaseActivity baseActivity = (BaseActivity) getActivity();
		String userName = baseActivity.getGUser().userName;
		if (!TextUtils.isEmpty(userName))
		{
			mWatermarkView.setText(userName);
		}
	}

	private void initData()
	{
		requestSales();
	}

	private void requestSales()
	{
		BaseActivity ac = (BaseActivity) getActivity();
		// All filters come from the static SalesParameter fields, so every fragment reads the same
		// shared selection, and the primary account is always the signed-in user.
		String url_list = NetUrl.GET_SALES_FOR_PEOPLE + "p_category_ids=" + SalesParameter.sCategoryIds
				+ "&productids=" + SalesParameter.sProductIds + "&start=" + SalesParameter.sStartDate
				+ "&end=" + SalesParameter.sEndDate + "&countType=" + SalesParameter.sCountType + "&chatFlag=1";
		url_list = url_list + "&primary_accountid=" + ac.getGUser().userid;
		// A non-empty accountId asks for that account's subordinates with lower=1; otherwise the
		// request uses accountid=0 and lower=0.
		if (!TextUtils.isEmpty(mAccountId))
		{
			url_list = url_list + "&accountid=" + mAccountId;
			url_list = url_list + "&lower=1";
		}
		else
		{
			url_list = url_list + "&accountid=0";
			url_list = url_list + "&lower=0";
		}

		//对于销量传过去的值不一样
		if(SalesParameter.sChannelFlag == 1)
		{
			// Channel 1 is sent as the list 1,6,7, channels 4 and 5 are shifted by two (4 becomes
			// 6, 5 becomes 7), and every other value is passed unchanged.
			url_list += "&channelFlag=1,6,7";
		}
		else if (SalesParameter.sChannelFlag == 4 || SalesParameter.sChannelFlag == 5)
		{
			int temp = SalesParameter.sChannelFlag + 2;
			url_list += "&channelFlag=" + temp;
		}
		else
		{
			url_list += "&channelFlag=" + SalesParameter.sChannelFlag;
		}

		ac.showXProgressDialog(R.string.tip_loading_data);
		// Old rows are cleared and the listener gets a zero total before the request, so stale
		// numbers are not shown while loading.
		mLowerSales.clear();
		mLowerAdapter.notifyDataSetChanged();
		if (mListener != null)
		{
			mListener.onDataUpdated(mAccountName, 0);
		}
		// Each callback keeps its own sequence number; a response to an older request returns
		// without touching the list, dialog or views, leaving them to the newest request's
		// callback.
		final int requestSeq = ++mRequestSeq;
		requestString(url_list, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				if (requestSeq != mRequestSeq)
				{
					return;
				}
				dismissProgressDialog();
				GLowerSalesResponse gResponse = null;
				try
				{
					Gson gson = new Gson();
					gResponse = gson.fromJson(response, GLowerSalesResponse.class);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// A parse failure leaves gResponse null and falls through to the generic server
				// error toast.
				if (gResponse == null)
				{
					showToast(getString(R.string.server_data_error));
				}
				else
				{
					// Only msgCode 302 with a non-null people list counts as success; otherwise
					// the server's message is shown and the list stays empty.
					if (gResponse.msgCode == 302 && gResponse.data.peopleCountList != null)
					{
						ArrayList<GLowerSalesResponse.GLowerSales> list = gResponse.data.peopleCountList;
						for (int i = 0, size = list.size(); i < size; i++)
						{
							GLowerSalesResponse.GLowerSales gLowerSale = list.get(i);
							mLowerSales.add(gLowerSale);
						}

						if (mLowerSales.size() > 0)
						{
							// 做一次排序操作，使原始数据和列表数据对应
							if (mSortFlag != 0)
							{
								// Reached only for a non-zero flag; with flag 0 the rows keep the
								// order the server sent.
								doSort(mSortFlag);
							}
						}
						mLowerAdapter.notifyDataSetChanged();

						if (mListener != null)
						{
							// The listener receives the total from the response, not a sum of the
							// rows.
							mListener.onDataUpdated(mAccountName, gResponse.data.total);
						}
					}
					else
					{
						showToast(gResponse.message);
					}
				}
				// Runs for every outcome except a stale response, so the empty view appears after
				// any failure.
				updateViews();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (requestSeq != mRequestSeq)
				{
					return;
				}
				dismissProgressDialog();
				showToast(error.getMessage());
				updateViews();
			}
		}, 120000);
	}

	/**
	 * Shows the list and watermark when there is at least one row, otherwise only the empty view.
	 */
	private void updateViews()
	{
		if (mLowerSales.size() > 0)
		{
			mListView.setVisibility(View.VISIBLE);
			mWatermarkView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		else
		{
			mListView.setVisibility(View.GONE);
			mWatermarkView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshData()
	{
		requestSales();
	}

	/**
	 * Records the new order and sorts at once only when visible; passing the current flag again
	 * returns early with no redraw.
	 */
	@Override
	public void sort(int flag)
	{
		// 0:倒序 1:正序
		if (mSortFlag == flag)
		{
			return;
		}
		mSortFlag = flag;
		if (!isHidden())
		{// 如果当前显示，马上排序，否则等到onHiddenChanged再排序
			doSort(flag);
		}
	}

	private void doSort(int flag)
	{
		// Zero or one row is already in order, so the sort and redraw are skipped.
		if (mLowerSales.size() <= 1)
		{
			return;
		}
		if (flag == 0)
		{
			// Ties keep their relative order because Collections.sort is stable; for example
			// totals 5, 9, 5 become 9, 5, 5.
			Collections.sort(mLowerSales, new Comparator<GLowerSalesResponse.GLowerSales>()
			{
				@Override
				public int compare(GLowerSalesResponse.GLowerSales lhs, GLowerSalesResponse.GLowerSales rhs)
				{
					if (lhs.total > rhs.total)
					{
						return -1;
					}
					else if (lhs.total < rhs.total)
					{
						return 1;
					}
					else
					{
						return 0;
					}
				}
			});
		}
		else
		{
			// Any non-zero flag sorts ascending, so 5, 9, 5 becomes 5, 5, 9.
			Collections.sort(mLowerSales, new Comparator<GLowerSalesResponse.GLowerSales>()
			{
				@Override
				public int compare(GLowerSalesResponse.GLowerSales lhs, GLowerSalesResponse.GLowerSales rhs)
				{
					if (lhs.total > rhs.total)
					{
						return 1;
					}
					else if (lhs.total < rhs.total)
					{
						return -1;
					}
					else
					{
						return 0;
					}
				}
			});
		}
		mLowerAdapter.notifyDataSetChanged();
	}

	/**
	 * A listener set after onCreateView misses the initial zero-total update but gets every later
	 * callback.
	 */
	public void setListener(LowerFragmentListener listener)
	{
		mListener = listener;
	}

	/**
	 * Callbacks for raw touches and drag distance on the list, the account name with its total
	 * around each load, and taps on a row or on its sales area.
	 */
	public interface LowerFragmentListener
	{
		void onTouch();

		void onTouchMove(float moveY);

		void onDataUpdated(String accountName, long total);

		void onItemDetailClick(GLowerSalesResponse.GLowerSales sales);

		void onItemClick(GLowerSalesResponse.GLowerSales sales);
	}

	private class LowerAdapter extends ArrayAdapter<GLowerSalesResponse.GLowerSales>
	{
		public LowerAdapter(Context context, List<GLowerSalesResponse.GLowerSales> objects)
		{
			// Resource id -1 is never inflated because getView builds each row from
			// item_lower_sales itself.
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_lower_sales, null);
			}
			GLowerSalesResponse.GLowerSales sales = getItem(position);

			TextView nameTV = ViewHolder.get(convertView, R.id.ils_name_tv);
			nameTV.setText(sales.username);
			TextView saleTV = ViewHolder.get(convertView, R.id.ils_sale_tv);
			// Count type 1 shows the total as money with a ¥ prefix, any other type as a bare
			// number.
			if (SalesParameter.sCountType == 1)
			{
				saleTV.setText("¥" + sales.total);
			}
			else
			{
				saleTV.setText(String.valueOf(sales.total));
			}
			TextView extTv = ViewHolder.get(convertView, R.id.ils_extra_tv);
			if (!TextUtils.isEmpty(sales.remark))
			{
				extTv.setVisibility(View.VISIBLE);
				extTv.setText(sales.remark);
			}
			else
			{
				extTv.setVisibility(View.GONE);
			}
			View salesLy = ViewHolder.get(convertView, R.id.ils_sale_count_ly);
			// The position is stored as the tag so one shared click listener can find the row; it
			// is reset on every bind because rows are recycled.
			salesLy.setTag(position);
			salesLy.setOnClickListener(mItemDetailClickListener);
			ProgressView progressView = ViewHolder.get(convertView, R.id.ils_progress_pv);
			// A positive total whose percent is zero still gets a sliver of 0.005 so its bar is
			// not drawn empty.
			if (sales.total > 0 && sales.percent == 0f)
			{
				progressView.setProgress(0.005f);
			}
			else
			{
				progressView.setProgress(sales.percent);
			}
			return convertView;
		}
	}

	private View.OnClickListener mItemDetailClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag is the adapter position set in getView, unboxed from Integer.
			int pos = (int) v.getTag();
			GLowerSalesResponse.GLowerSales sale = mLowerSales.get(pos);
			if (mListener != null)
			{
				mListener.onItemDetailClick(sale);
			}
		}
	};

	/**
	 * Raw screen Y of the last ACTION_DOWN, the origin for drag distances.
	 */
	private float downY;
	private View.OnTouchListener mListTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Every event, not only a press, triggers onTouch.
			if (mListener != null)
			{
				mListener.onTouch();
			}
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					downY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Distance from the press point, positive when dragging downward; pressing at
					// 300 and moving to 340 gives 40.
					float moveY = event.getRawY() - downY;
					if (mListener != null)
					{
						mListener.onTouchMove(moveY);
					}
					break;
			}
			// Returning false leaves scrolling and item clicks to the ListView.
			return false;
		}
	};
}
