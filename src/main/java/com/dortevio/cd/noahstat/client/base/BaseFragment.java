/*
 * Gives fragments the helper calls of their host BaseActivity: toasts, user lookup, progress
 * dialogs, posting runnables, starting activities and string requests. Each helper first checks
 * that the host is a BaseActivity. When it is not, or the fragment is detached, the helper does
 * nothing or returns null. Requests issued here are remembered so that onDestroy can cancel them,
 * which stops Volley from delivering their responses to a destroyed fragment.
 */
package com.dortevio.cd.noahstat.client.base;

import android.app.Fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    /**
     * Requests started through this fragment that are still tracked; entries are added only when
     * the activity returns a non-null request and are removed only by clearRequest.
     */
    private ArrayList<StringRequest> requests = new ArrayList<StringRequest>();

    public void showToast(String str){
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            baseActivity.showToast(str);
        }
    }

    /**
     * The resource string is resolved before the host check, so unlike the String overload this
     * needs the fragment to be attached.
     */
    public void showToast(int resId){
        String s = getString(resId);
        showToast(s);
    }

    /**
     * getActivity is null when the fragment is detached, and instanceof is false for null, so this
     * returns null both for a detached fragment and for a host of another type.
     */
    private BaseActivity getBaseActivity(){
        BaseActivity baseActivity = null;
        if(getActivity() instanceof BaseActivity){
            baseActivity = (BaseActivity)getActivity();
        }
        return baseActivity;
    }

    public GUser getGUser(){
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            GUser gUser = baseActivity.getGUser();
            return gUser;
        }
        return null;
    }

    /**
     * Delegates to the activity and keeps the returned request for cancellation later; returns
     * null, sending nothing, when there is no BaseActivity host.
     */
    public StringRequest requestString(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            StringRequest sr = baseActivity.requestString(url, listener, errorListener);
            if(sr != null){
                requests.add(sr);
            }
            return sr;
        }
        return null;
    }

    public StringRequest requestString(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,int timout) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            StringRequest sr = baseActivity.requestString(url, listener, errorListener,timout);
            if(sr != null){
                requests.add(sr);
            }
            return sr;
        }
        return null;
    }

    public void startActivity(Class<?> cls){
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            baseActivity.startActivity(cls);
        }
    }

    public void showProgressDialog(String strMessage) {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            baseActivity.showXProgressDialog(strMessage);
        }
    }

    public void showProgressDialog(int stringResId) {
        showProgressDialog(getString(stringResId));
    }

    public void dismissProgressDialog() {
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            baseActivity.dismissXProgressDialog();
        }
    }

    public void postDelay(Runnable runnable, int delayMs){
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            baseActivity.postDelayed(runnable, delayMs);
        }
    }

    public void post(Runnable runnable){
        BaseActivity baseActivity = getBaseActivity();
        if(baseActivity != null){
            baseActivity.post(runnable);
        }
    }

    /**
     * Each cancel is wrapped on its own so one exception is logged without stopping the rest; the
     * list is then emptied, so a second call finds nothing to cancel.
     */
    public void clearRequest(){
        for(int i = 0; i<requests.size(); ++i){
            StringRequest sr = requests.get(i);
            try{
                sr.cancel();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        requests.clear();
    }

    @Override
    public void onDestroy() {
        clearRequest();
        super.onDestroy();
    }
}
