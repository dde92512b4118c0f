/*
 * Sales fragments must support reloading their data and re-sorting by a flag.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import com.dortevio.cd.noahstat.client.base.BaseFragment;

public abstract class SalesFragment extends BaseFragment
{
	public abstract void refreshData();
	public abstract void sort(int flag);
}
