/*
 * Settings screen that links rows to sub-screens, toggles stored auto-login, shows the app
 * version, logs out, and runs an in-app update. The update steps run in a fixed order. The update
 * row first checks write-storage permission, then checkApkUpdate asks the server for its newest
 * build, and getUpdateInfo fetches release notes only when the server build is newer. The update
 * dialog then starts DownloadTask, which hands the saved APK to the system installer.
 * checkApkUpdate stores the download URL and the forced-upgrade flag in fields that the dialog
 * reads later, so they must be set before the dialog appears.
 */
package com.dortevio.cd.noahstat.client.activity.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.login.LoginActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.UpdateInfoResponse;
import com.dortevio.cd.noahstat.client.ui.SelectableImageView;
import com.dortevio.cd.noahstat.client.ui.XDialog;
import com.dortevio.cd.noahstat.client.utils.NetUtils;
import com.dortevio.cd.noahstat.client.utils.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements OnClickListener {

    /**
     * Sent as the "pageType" extra when the help row opens HelpActivity.
     */
    public static final String SETTING_HELP = "settting_help";
    private ImageView mProfileBtn;
    /**
     * Forced-upgrade flag copied from the server's "upgradeuseflag". A value of 1 stops the
     * dialog's "later" button from closing it, and optInt leaves it 0 when the key is absent.
     */
    private int upgradeFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        setTopBarView(true, null, "设置", null, null);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.as_profile_v).setOnClickListener(this);
        findViewById(R.id.as_logout_v).setOnClickListener(this);
        findViewById(R.id.channel_v).setOnClickListener(this);
        findViewById(R.id.privacy_ly).setOnClickListener(this);
        findViewById(R.id.delete_ly).setOnClickListener(this);
        boolean autoLoginFlag = Config.getAutoLoginFlag(this);
        SelectableImageView autoLoginBtn = (SelectableImageView) findViewById(R.id.as_autologin_siv);
        autoLoginBtn.setSelected(autoLoginFlag);
        autoLoginBtn.setOnClickListener(this);

        // Writes the flag just read back to Config unchanged.
        Config.saveAutoLoginFlag(this, autoLoginFlag);
        TextView textView = (TextView) findViewById(R.id.as_version_tv);
        try {
            PackageManager pm = getPackageManager();
            String curPackageName = getPackageName();
            PackageInfo pi = pm.getPackageInfo(curPackageName, 0);
            String curVerName = pi.versionName;

            // A non-zero service index prefixes the version with "Vt" instead of "V", so version
            // name 1.2.3 shows as "Vt1.2.3" or "V1.2.3".
            if (Config.getServiceIndex(getBContext()) != 0) {
                textView.setText("Vt" + curVerName);
            } else {
                textView.setText("V" + curVerName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            textView.setText("");
        }

        View updateView = findViewById(R.id.as_update_v);
        updateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check always goes through the permission check first, and
                // checkApkUpdate is reached only from there.
                checkStoragePermission();
            }
        });

        findViewById(R.id.as_help_v).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBContext(), HelpActivity.class);
                intent.putExtra("pageType", SETTING_HELP);
                startActivity(intent);

            }
        });
    }

    /**
     * Asks the server for its newest build and decides whether to go on to the release notes. When
     * offline it only shows a toast and sends no request.
     */
    private void checkApkUpdate() {
        if (!NetUtils.isNetConnected(this)) {
            showToast("网络异常");
            return;
        }
        String url = NetUrl.GET_UPDATE_URL;
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jo = new JSONObject(s);
                    int errorCode = jo.getInt("msgCode");
                    // Only msgCode 309 carries version data, read from the first element of "obj".
                    // Any other code shows the server's "message" instead.
                    if (errorCode == 309) {
                        jo = jo.getJSONArray("obj").getJSONObject(0);
                        String verName = jo.getString("ver");
                        String packageName = jo.getString("packagename");

                        PackageManager pm = getPackageManager();
                        String curPackageName = getPackageName();

                        PackageInfo pi = pm.getPackageInfo(curPackageName, 0);
                        String curVerName = pi.versionName;
                        // fileUrl is stored before the version test because the update dialog
                        // later downloads from this field.
                        fileUrl = jo.getString("fileurl");
                        // Nothing is shown when the URL is empty or the server's package name
                        // differs from this app's.
                        if (!TextUtils.isEmpty(fileUrl) && curPackageName.equals(packageName)) {
                            // A negative result from Utils.compareVersion(current, server) leads
                            // to fetching release notes; otherwise the user is told the app is
                            // current.
                            if (Utils.compareVersion(curVerName, verName) < 0) {
                                upgradeFlag = jo.optInt("upgradeuseflag");
                                getUpdateInfo();
                            } else {
                                showToast("当前已是最新版本");
                            }
                        }
                    } else {
                        String msg = jo.getString("message");
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(volleyError.getMessage());
            }
        });
    }

    /**
     * Download URL saved by checkApkUpdate and read by the dialog's "update now" button. It stays
     * null until a newer build has been found.
     */
    private String fileUrl;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;

    /**
     * Fetches release notes behind a progress dialog, which is dismissed on both success and
     * error. Only msgCode 302 opens the update dialog; any other parsed code just closes the
     * progress dialog with no message.
     */
    private void getUpdateInfo() {
        showXProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.GET_UPDATE_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                dismissXProgressDialog();
                Gson gson = new Gson();
                UpdateInfoResponse resp;
                try {
                    resp = gson.fromJson(data, UpdateInfoResponse.class);
                } catch (JsonParseException e) {
                    showToast(e.getMessage());
                    return;
                }
                if (resp.msgCode == 302) {
                    showUpdateInfoDialog(resp);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        }, 3000);
    }

    /**
     * Release notes are rendered from HTML, and the content stays empty without them. The dialog
     * cannot be cancelled, so with upgradeFlag 1 the update button is the only way to close it.
     */
    private void showUpdateInfoDialog(UpdateInfoResponse data) {
        final XDialog dialog = new XDialog(this, "新版本提示", "", false);
        if (data.data != null && data.data.updated_details != null) {
            dialog.getContentTextView().setText(Html.fromHtml(data.data.updated_details));
        }
        dialog.setLeftBtn("下次吧", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upgradeFlag == 1) {//强制更新
                    showToast("此版本需要强制更新");
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setRightBtn("现在更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts the download from the URL stored during the check.
                updateApk(fileUrl);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Requests write-storage permission if it is missing, and otherwise goes straight to the
     * update check. The result of a request arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request, so the rationale answer does not change
            // behaviour.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                // 不需要解释为何需要该权限，直接请求权限
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        } else {
            checkApkUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkApkUpdate();
            } else {
                showDenyDialog();
            }
            return;
        }
        // Other request codes are passed to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Explains the denial, but its only button still runs the update check, so a denial does not
     * block checking.
     */
    private void showDenyDialog() {
        final XDialog dialog = new XDialog(this, "SD卡存取权限被拒绝，可能会影响到软件运行，请打开手机设置-权限管理，允许此权限", true);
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


    private void updateApk(String fileUrl) {
        new DownloadTask().execute(fileUrl);
    }

    /**
     * Downloads the APK off the main thread, shows percent progress in the progress dialog, and
     * launches the installer when done.
     */
    private class DownloadTask extends AsyncTask<String, Float, String> {


        @Override
        protected String doInBackground(String... params) {
            // The APK always lands at the same path in the app's private files directory.
            String apkName = "NoahSalesClient.apk";
            File dir = getFilesDir();
            File apkFile = new File(dir, apkName);
            String path = NetUtils.downloadFile(params[0], apkFile.getAbsolutePath(), new NetUtils.DownloadListener() {
                @Override
                public void onProgressChange(int cur, int total) {
                    // For example, cur 512 and total 2048 give 25.0, which is shown as "25.0%".
                    float progress = cur * 100.0f / total;
                    publishProgress(progress);
                }
            });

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
            // A null path from NetUtils.downloadFile is treated as a failed download.
            if (apkFilePath != null) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String authority = "com.dortevio.cd.noahstat.client.provider";
                        uri = FileProvider.getUriForFile(getBContext(), authority, new File(apkFilePath));
                    } else {
                        File apkFile = new File(apkFilePath);
                        apkFile.setReadable(true, false);
                        uri = Uri.fromFile(apkFile);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("安装更新文件失败");
                }

            } else {
                showToast("下载更新文件失败!");
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Handles the rows registered in initViews; the update and help rows have their own
        // listeners.
        switch (v.getId()) {
            case R.id.as_profile_v:
                startActivity(UserInfoActivity.class);
                break;
            case R.id.as_autologin_siv:
                // When the view reads as unselected, the saved username and password are removed
                // before the flag is stored, so turning auto-login off also clears the stored
                // credentials.
                if (!v.isSelected()) {
                    SharedPreferences sp = getSharedPreferences(Config.SP_FILE_CONFIG, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(Config.SP_KEY_USERNAME);
                    editor.remove(Config.SP_KEY_PWD);
                    editor.apply();
                }
                Config.saveAutoLoginFlag(this, v.isSelected());
                break;
            case R.id.privacy_ly:
                startActivity(UserPrivacyActivity.class);
                break;
            case R.id.delete_ly:
                startActivity(DeleteAccountActivity.class);
                break;
            case R.id.channel_v:
                startActivity(SettingChannelActivity.class);
                break;
            case R.id.as_logout_v:
                logout();
                break;
        }
    }

    /**
     * Asks for confirmation. Only the confirm button acts: it broadcasts the logout action and
     * then opens LoginActivity.
     */
    private void logout() {
        final XDialog defDialog = new XDialog(this, "确定要退出登录吗？", false);
        defDialog.setRightBtn("确 定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                defDialog.dismiss();
                sendBroadcast(Config.BROADCAST_LOGOUT);
                startActivity(LoginActivity.class);
            }
        });
        defDialog.show();
    }
}
