/*
 * Sets up process-wide state when the app starts: it logs the display metrics, installs a default
 * cookie handler, clears the saved user and starts the QbSdk X5 environment. The current user is
 * cached in mGUser and backed by the "user" preference through Config. setGUser writes both, and
 * getGUser refills the cache from the preference when it is empty. The login flag lives only in
 * memory, so it is false after every process start.
 */
package com.dortevio.cd.noahstat.client.base;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.tencent.smtt.sdk.QbSdk;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;

public class BaseApplication extends Application {

    /**
     * Cached user; null means not loaded yet or not parseable, so getGUser reads the preference
     * again on each call while it stays null.
     */
    private GUser mGUser;
    private CookieManager mCookManager;

    private boolean logined = false;

    @Override
    public void onCreate() {
        super.onCreate();

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        Debug.log(dm.toString());

        // The cookie handler goes in first, then initUser removes any saved user, so each process
        // start begins with no stored user until setGUser saves one.
        initCookieControl();
        initUser();
        initX5();
    }

    private void initX5() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("appinitX5WebView", " onViewInitFinished is " + x5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

    }

    private void initCookieControl() {
        mCookManager = new CookieManager();
        mCookManager.setCookiePolicy(new CookiePolicy() {

            @Override
            public boolean shouldAccept(URI cookieUri, HttpCookie cookie) {
                // Accepts a cookie only when the host it came from domain-matches the host parsed
                // from NetUrl.SERVICE; if that constant cannot be parsed, every cookie is
                // rejected.
                URI uri;
                try {
                    uri = new URI(NetUrl.SERVICE);
                    return HttpCookie.domainMatches(uri.getHost(), cookieUri.getHost());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // As the JVM default handler, this manager's store is the one used by URL connections in
        // the process.
        CookieHandler.setDefault(mCookManager);
        clearCookieStore();
    }

    public CookieStore getCookieStore2(){
        CookieStore store = mCookManager.getCookieStore();
        return store;
    }

    public synchronized void clearCookieStore() {
        getCookieStore2().removeAll();
    }

    private void initUser() {
        mGUser = null;
        Config.clearUser(this);
    }

    /**
     * The caller passes both the object and its JSON so the cache and the saved preference match;
     * nothing here checks that they describe the same user.
     */
    void setGUser(GUser user, String userJSONStr) {
        mGUser = user;

        Config.saveUser(this, userJSONStr);
    }

    /**
     * On a cache miss it parses the saved JSON. An empty string, which is what Config.getUser
     * returns when nothing is saved, makes Gson return null, and malformed JSON is caught and also
     * leaves null, so callers must handle a null user.
     */
    GUser getGUser() {
        if(mGUser == null){
            String userJSONStr = Config.getUser(this);
            try{
                mGUser = new Gson().fromJson(userJSONStr, GUser.class);
            }catch(Exception e){
                e.printStackTrace();
                mGUser = null;
            }
        }
        return mGUser;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }
}
