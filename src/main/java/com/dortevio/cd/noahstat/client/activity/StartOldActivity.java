/*
 * Start screen that fades in its background while it checks for a newer APK, then signs the user
 * in automatically or sends them to the login screen. onCreate applies the stored server settings,
 * shows the version label and starts two jobs at once: a three-second fade and a storage
 * permission request followed by the update check. Each job sets its own flag and calls
 * tryToLogin, and only the second of those calls goes on to checkAutoLogin. A chosen update
 * downloads into app storage, must match this app's package name and signing certificates, and
 * then closes this screen by handing the file to the system installer.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.GUser;
import com.dortevio.cd.noahstat.client.entity.gson.UpdateInfoResponse;
import com.dortevio.cd.noahstat.client.ui.XDialog;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.NetUtils;
import com.dortevio.cd.noahstat.client.utils.NetUtils.DownloadListener;
import com.dortevio.cd.noahstat.client.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartOldActivity extends BaseActivity {

    /**
     * Gate flags for tryToLogin: bAnimComplete is set when the fade ends and bUpdateComplete when
     * the update path ends without starting an install, so auto-login starts only once both are
     * true.
     */
    private boolean bUpdateComplete = false, bAnimComplete = false;
    /**
     * Request code that onRequestPermissionsResult uses to recognise the storage permission
     * answer; results with other codes are ignored.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 110;
    /**
     * Root view of the inflated layout, kept so showGradient can find the background view and
     * animate it.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before inflation so NetUrl already points at the stored service index when the
        // update request is built later.
        initConfig();
        view = View.inflate(this, R.layout.act_start, null);
        setContentView(view);
        TextView versionTV = (TextView) findViewById(R.id.as_version_tv);
        String version = getVerName();
        if (!TextUtils.isEmpty(version)) {
            String appName = getResources().getString(R.string.app_name);
            // A non-zero service index adds a "t" to the label, so version 1.2.3 reads as the app
            // name followed by " Vt1.2.3" rather than " V1.2.3".
            if (Config.getServiceIndex(getBContext()) != 0) {
                versionTV.setText(appName + " Vt" + version);
            } else {
                versionTV.setText(appName + " V" + version);
            }
        } else {
            // getVerName returns null when the package lookup fails, and the label is then left
            // empty.
            versionTV.setText("");
        }

        showGradient();

        // Starts the update path, which runs alongside the fade started just above.
        checkManage();
    }

    private void showGradient() {

        // Fades the background from half to full opacity over 3000 ms; the end callback is one of
        // the two triggers for tryToLogin.
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(3000);
        aa.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bAnimComplete = true;
                tryToLogin();
            }
        });

        view.findViewById(R.id.as_bg_view).startAnimation(aa);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reads versionName of this app from the PackageManager, returning null if the lookup throws
     * NameNotFoundException.
     */
    private String getVerName() {
        PackageManager pm = getPackageManager();

        String curPackageName = getPackageName();

        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(curPackageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        String verName = pi.versionName;

        return verName;
    }

    /**
     * When the write-storage permission is missing it is requested, and the answer comes back in
     * onRequestPermissionsResult; the update check runs directly only if the permission is already
     * granted.
     */
    private void checkManage() {

        if (ContextCompat.checkSelfPermission(StartOldActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        } else {
            checkApkUpdate();
        }
    }

    /**
     * Copies the stored service index into NetUrl, sets a static dialog flag on Config and turns
     * on debug logging.
     */
    private void initConfig() {

        int index = Config.getServiceIndex(this);
        NetUrl.setServiceIndex(index);

        Config.showStockChartTongbiDialog = true;

        Config.getBLog(this);
        Debug.setLogEnable(true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty grantResults array, which the system gives when the request is interrupted,
            // is handled like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkApkUpdate();
            } else {
                showDenyDialog();
            }
        }
    }

    /**
     * Non-cancelable notice after a denial; its single button still goes on to the update check,
     * so a refused permission does not block the start flow.
     */
    private void showDenyDialog() {
        final XDialog dialog = new XDialog(this,
                "SD卡存取权限被拒绝，可能会影响到软件运行，请打开手机设置-权限管理，允许此权限", true);
        dialog.setOneBtn("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkApkUpdate();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Ends the update path at once, with bUpdateComplete set, when there is no network or the
     * request fails. Otherwise it asks the server for the newest release and may offer or force an
     * update.
     */
    private void checkApkUpdate() {

        if (!NetUtils.isNetConnected(this)) {
            showToast("网络异常");
            bUpdateComplete = true;
            tryToLogin();
            return;
        }

        String url = NetUrl.GET_UPDATE_URL;
        Debug.log("url-->" + url);
        // The trailing 3000 is passed to requestString along with the two listeners.
        requestString(url, new Listener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    int msgCode = jo.getInt("msgCode");
                    // Only msgCode 309 carries release data in obj; any other code shows the
                    // server's message and moves on to login.
                    if (msgCode == 309) {
                        JSONArray ja = jo.getJSONArray("obj");
                        jo = ja.getJSONObject(0);
                        String verName = jo.getString("ver");

                        String packageName = jo.getString("packagename");

                        PackageManager pm = getPackageManager();
                        String curPackageName = getPackageName();
                        PackageInfo pi = pm.getPackageInfo(curPackageName, 0);
                        String curVerName = pi.versionName;

                        String fileUrl = jo.getString("fileurl");
                        // An update is offered only when the server gives a file URL, names this
                        // same package, and compareVersion ranks the installed version below the
                        // server's.
                        if (!TextUtils.isEmpty(fileUrl)
                                && curPackageName.equals(packageName)
                                && Utils.compareVersion(curVerName, verName) < 0) {
                            // 有新的版本
                            int upgradeFlag = jo.getInt("upgradeuseflag");
                            // With upgradeuseflag 1 the download starts without asking; any other
                            // value shows the optional update dialog.
                            if (upgradeFlag == 1) {
                                // 强制更新
                                showToast("发现新版本，需要强制更新");
                                updateApk(fileUrl);
                            } else {
                                showUpdateDialog(fileUrl);
                            }

                            // Fetches the release notes while the download or dialog proceeds. The
                            // return that follows skips setting bUpdateComplete, so login waits
                            // for the user's choice or a failed download.
                            getUpdatedes();
                            return;
                        }

                    } else {
                        String msg = jo.getString("message");
                        showToast(msg);
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure, for example a missing "ver" key or an empty obj
                    // array, is treated as no update so the start flow goes on.
                    e.printStackTrace();
                    bUpdateComplete = true;
                    tryToLogin();
                    return;
                }

                bUpdateComplete = true;
                tryToLogin();
            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                bUpdateComplete = true;
                tryToLogin();
            }
        }, 3000);
    }

    //获取更新说明
    private void getUpdatedes() {
        showXProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.GET_UPDATE_INFO, new Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                Gson gson = new Gson();
                UpdateInfoResponse data;
                try {
                    data = gson.fromJson(s, UpdateInfoResponse.class);
                } catch (JsonParseException e) {
                    showToast(e.getMessage());
                    return;
                }
                if (data.msgCode == 302)
                    showUpdateInfoDialog(data);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    //更新说明
    private void showUpdateInfoDialog(UpdateInfoResponse data) {
        String info1 = "";
        if (data.data != null && data.data.updated_details != null) {
            info1 = data.data.updated_details;
        }
        final XDialog dialog = new XDialog(StartOldActivity.this, info1, false);
        dialog.setLeftBtn("下次吧", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn("现在更新", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Optional update prompt that cannot be cancelled. The left button finishes the update path
     * and tries login, and the right button starts the download.
     */
    private void showUpdateDialog(final String fileUrl) {
        final XDialog dialog = new XDialog(StartOldActivity.this,
                "发现新版本，是否现在更新？", false);
        dialog.setLeftBtn("下次吧", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bUpdateComplete = true;
                tryToLogin();
            }
        });
        dialog.setRightBtn("现在更新", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateApk(fileUrl);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Auto-login runs only when the saved flag is true. It reuses the stored user name and MD5
     * password, and either value defaults to an empty string if it is missing.
     */
    private void checkAutoLogin() {
        SharedPreferences sp = getSharedPreferences(Config.SP_FILE_CONFIG, Context.MODE_PRIVATE);
        boolean autoLoginFlag = sp.getBoolean(Config.SP_KEY_AUTO_LOGIN, false);
        if (autoLoginFlag) {
            String name = sp.getString(Config.SP_KEY_USERNAME, "");
            String md5Pwd = sp.getString(Config.SP_KEY_PWD, "");
            requestLogin(name, md5Pwd);
        } else {
            startLoginActivity();
        }
    }

    private void requestLogin(String username, String md5Pwd) {
        // ANDROID_ID is sent with the login, and the reply's devicecode is checked against it
        // below so that stored credentials only sign in on the device they are bound to.
        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);

        // The user name and device id are URI-encoded before being placed in the NetUrl.LOGIN
        // format; the MD5 password is inserted as stored.
        String url = String.format(NetUrl.LOGIN, Uri.encode(username), md5Pwd, Uri.encode(androidId));
        String version = Utils.getVerName(getBContext());

        if (!TextUtils.isEmpty(version)) {
            url = url + "&version=" + version;
        }
        // Clears stored cookies before the request, so the new login does not carry an earlier
        // session.
        clearCookieStore();
        requestString(url, new Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                try {
                    JSONObject js = new JSONObject(s);
                    int msgCode = js.getInt("msgCode");
                    if (msgCode == 300) {
                        String data = js.getString("data");
                        // Keeps the raw JSON text next to the parsed GUser, because setGUser
                        // receives both.
                        GUser gUser = new Gson().fromJson(data, GUser.class);
                        String deviceCode = gUser.devicecode;

                        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
                        // An empty devicecode accepts any device; otherwise it must equal this
                        // device's ANDROID_ID, and a mismatch goes to the login screen.
                        if (TextUtils.isEmpty(deviceCode) || androidId.equals(deviceCode)) {
                            setGUser(gUser, data);
                            startMainActivity();
                        } else {
                            startLoginActivity();
                            showToast("自动登录失败");
                        }

                    } else {
                        startLoginActivity();
                        showToast("自动登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    startLoginActivity();
                    showToast("自动登录失败");
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                startLoginActivity();
                showToast("自动登录失败," + volleyError.getMessage());
            }
        });
        // Called after requestString has queued the request; both response listeners dismiss this
        // dialog.
        showXProgressDialog("自动登录中...");
    }

    /**
     * Both navigation helpers finish this screen, so Back does not return to the start screen.
     */
    private void startLoginActivity() {
        startActivity(LoginActivity.class);
        finish();
    }

    private void startMainActivity() {
        startActivity(MainActivity.class);
        finish();
    }

    /**
     * Downloads the APK off the main thread into getFilesDir, reports progress in the progress
     * dialog, and on success launches the installer and finishes this screen.
     */
    private void updateApk(String fileUrl) {

        AsyncTask<String, Float, String> task = new AsyncTask<String, Float, String>() {

            @Override
            protected String doInBackground(String... params) {
                File dir = getFilesDir();
                // Each download writes to the same fixed file name, so a new download replaces the
                // previous file.
                File apkFile = new File(dir, "NoahSalesClient.apk");
                String path = NetUtils.downloadFile(params[0], apkFile.getAbsolutePath(), new DownloadListener() {

                    @Override
                    public void onProgressChange(int cur, int total) {
                        // Percentage as a float, for example cur 512 of total 2048 gives 25.0,
                        // shown as "25.0%"; with total 0 the float division gives Infinity or NaN
                        // instead of throwing.
                        float progress = cur * 100f / total;
                        Float[] fs = {progress};
                        publishProgress(fs);
                    }
                });
                // A downloaded file whose package name or signatures differ from this app is
                // deleted and reported as a failed download.
                if (path != null && !isSameSignedPackage(path)) {
                    new File(path).delete();
                    return null;
                }
                return path;
            }

            @Override
            protected void onProgressUpdate(Float... values) {

                synchronized (this) {
                    String str = "正在下载更新文件...%.1f%%";
                    str = String.format(str, values[0]);
                    showXProgressDialog(str);
                }
            }

            @Override
            protected void onPostExecute(String apkFilePath) {
                dismissXProgressDialog();
                if (apkFilePath != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(getBContext(), "com.dortevio.cd.noahstat.client.provider", new File(apkFilePath));
                    } else {
                        File apkFile = new File(apkFilePath);
                        // On older versions the installer reads the raw file path, so the file in
                        // private storage is made world-readable first.
                        apkFile.setReadable(true, false);
                        uri = Uri.fromFile(apkFile);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);

                    // Finishing here leaves login to the freshly installed version.
                    finish();
                } else {
                    // A failed or rejected download falls back to the normal start flow, with
                    // login still gated on the animation flag.
                    showToast("下载更新文件失败!");
                    bUpdateComplete = true;
                    tryToLogin();
                }
            }

        };

        task.execute(fileUrl);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, has at least
     * one signature, and its signature array equals the installed one element by element and in
     * the same order.
     */
    private boolean isSameSignedPackage(String apkFilePath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo current = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, current.signatures);
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Called from both the animation end and the update path; checkAutoLogin runs only on the call
     * that finds both flags set.
     */
    private void tryToLogin() {
        if (bAnimComplete && bUpdateComplete) {
            checkAutoLogin();
        }

    }
}
