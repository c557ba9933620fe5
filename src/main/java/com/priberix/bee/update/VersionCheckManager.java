/*
 * Asks the server whether a newer app version exists, shows an update dialog, downloads the APK to
 * external storage and hands it to the package installer. brtCheckUpdate sends the version name,
 * version code and platform. When the reply reports an update, it stores the VersionInfo both here
 * and in UserSession, then calls the callback or shows the dialog. downloadApk must follow a check
 * or mockUpdate, because DownloadThread reads that stored versionInfo. The thread posts progress,
 * finish and error messages to mHandler, which drives one progress notification unless the update
 * is forced. The file is installed only if its package name and signatures match the installed
 * app.
 */
package com.priberix.bee.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.priberix.bee.AppState;
import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.network.AppApiUrls;
import com.priberix.bee.network.params.VersionCheckParams;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.UiUtils;
import com.priberix.bee.view.dialog.CheckUpdateNewDialog;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 应用程序更新工具包
 */
public class VersionCheckManager implements Serializable {

    private static final long serialVersionUID = -3255033377587981817L;
    private static final String TAG = "VersionCheckManager";
    private static final String FILE_SEPARATOR = File.separator;
    /**
     * The download is always written to this one file name, so each download replaces the previous
     * file.
     */
    public static final String APK_NAME = "dmallbee.apk";

    /**
     * Directory under external storage root; DownloadThread creates it if absent and installApk
     * reads from it.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + FILE_SEPARATOR + "com.priberix.bee" + FILE_SEPARATOR + "apk" + FILE_SEPARATOR;
    // 获得当前状态
    public static final int DOWNLOAD = 1;
    /**
     * What values, alongside DOWNLOAD, that DownloadThread posts to mHandler.
     */
    public static final int DOWNLOAD_FINISH = 2;
    public static final int DOWNLOAD_ERROR = 3;
    /**
     * Static, so it is shared across instances. It is set true when a download starts and reset on
     * finish, error or unmounted storage.
     */
    public static boolean isBackDownloading = false;

    /**
     * Used for toasts, the dialog, version lookups and the API request lifecycle.
     */
    private BaseActivity mContext;
    /**
     * Set by brtCheckUpdate or mockUpdate; DownloadThread and mHandler read it.
     */
    private VersionInfo versionInfo;
    private CheckUpdateNewDialog mCheckUpdateDialog;


    /*处理notification*/
    private NotificationManager mNotifyManager;
    /**
     * Created once in the constructor and reused for every progress update.
     */
    private NotificationCompat.Builder mBuilder;


    /**
     * 更新回调接口
     */
    public interface UpdateCallback {
        /**
         * Called with the version and true when an update exists, or with null and false on no
         * update or failure.
         */
        void onResult(VersionInfo versionInfo, boolean hasNewVersion);
    }

    /**
     * 更新版本
     * @param context context
     */
    public VersionCheckManager(BaseActivity context) {
        this.mContext = context;
        // The notification builder must exist before any download message reaches mHandler.
        buildNotification(context);
    }


    /**
     * 模拟版本更新数据
     */
    public void mockUpdate(UpdateCallback callback) {
        // Fixed sample data with no download path; it is stored like a real result, including in
        // UserSession.
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setForcedUpdate(false);
        versionInfo.setVersion("2");
        versionInfo.setVersionName("2.0");
        versionInfo.setPlatform("ANDROID");
        versionInfo.setInfo("1.alex改了一个bug\n2.alex改bug引起另外一个bug\n3.alex被开除了");
        this.versionInfo = versionInfo;
        UserSession.setVersionInfo(versionInfo);
        // With a callback, the dialog is left to the caller; otherwise it is shown here.
        if (callback != null) {
            callback.onResult(versionInfo, true);
        } else {
        showConfirmDialog(versionInfo, new CheckUpdateNewDialog.UpdateListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(null, false);
                }
            }
                });
        }
    }


    /**
     * 检查更新
     *
     * @param callback 检查更新回调
     */
    public void brtCheckUpdate(final UpdateCallback callback) {

        VersionCheckParams params = new VersionCheckParams();

        params.setVersionName(UiUtils.getVersionName(mContext));
        // Platform is sent as the string 0, and the version code goes as its decimal string.
        params.setPlatform("0");

        String versionNo = String.valueOf(UiUtils.getVersionCode(mContext));
        params.setVersionCode(versionNo);

            // The request is tied to mContext's lifecycle, and the listener runs with the parsed
            // BrtVersionInfoCheck.
            ApiRequester.requestPathWithParamLifecycle(mContext, AppApiUrls.AppVersionApi.url, params, new ResultListener<BrtVersionInfoCheck>() {
                @Override
                public void onSuccess(BrtVersionInfoCheck versionInfoCheck) {
                    // Counts as an update only if the reply, both fields and a true flag are all
                    // present. A null flag or null versionInfo falls to the no-update branch.
                    if (versionInfoCheck != null && versionInfoCheck.getHasUpdate() != null && null != versionInfoCheck.getVersionInfo() && versionInfoCheck.getHasUpdate()) {
                        // Stored before the callback, so a later downloadApk call can use it.
                        versionInfo = versionInfoCheck.getVersionInfo();
                        UserSession.setVersionInfo(versionInfo);
                        if (callback != null) {
                            callback.onResult(versionInfo, true);
                        } else {
                            showConfirmDialog(versionInfo, new CheckUpdateNewDialog.UpdateListener() {
                                @Override
                                public void onConfirm() {
                                    // 点击下载
                                }

                                @Override
                                public void onCancel() {
                                    // 点击暂不下载
                                    if (callback != null) {
                                        callback.onResult(null, false);
                                    }
                                }
                            });
                        }
                    } else {
                        // 没有更新
                        if (callback != null) {
                            // The callback hears the same no-update result whether the server says
                            // so or the request fails.
                            callback.onResult(null, false);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorCode) {
                    Log.e(TAG, errorMsg);
                    // 检查失败
                    if (callback != null) {
                        callback.onResult(null, false);
                    }
                }
            });
    }

    /**
     * Each call replaces the stored dialog reference. The back key is disabled, but a touch
     * outside the dialog cancels it.
     */
    public void showConfirmDialog(VersionInfo versionInfo, CheckUpdateNewDialog.UpdateListener updateListener) {
        mCheckUpdateDialog = new CheckUpdateNewDialog();
        mCheckUpdateDialog.setup(mContext, versionInfo, updateListener);
        mCheckUpdateDialog.setCancelable(false);
        mCheckUpdateDialog.setCanceledOnTouchOutside(true);
        mCheckUpdateDialog.initNotification(mContext);
        mCheckUpdateDialog.showIn(mContext);
    }



    /**
     * 下载应用程序文件
     */
    public void downloadApk() {
        mContext.showToast(R.string.update_start_downloading, 2000);
        // Set on the calling thread before the thread starts, so the flag is already true when
        // this method returns.
        isBackDownloading = true;
        // 开启新线程下载文件
        Thread thread = new DownloadThread();
        thread.start();
    }

    /**
     * 下载apk线程.
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            // Declared outside the try so the finally block can release whichever ones were
            // opened.
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            try {
                // When external storage is not mounted, nothing is downloaded and only the flag
                // is reset.
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    // Throws here if no check has stored versionInfo; the catch then reports a
                    // download error.
                    URL url = new URL(versionInfo.getDownloadPath());
                    conn = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 6000 ms, surfacing as an exception and
                    // a download error.
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(6000);
                    conn.connect();
                    // This is -1 when the server sends no length, which disables progress messages
                    // below.
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(FILE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                        file.setWritable(true);
                    }
                    File apkFile = new File(FILE_PATH, APK_NAME);
                    // Truncates any earlier APK of the same name.
                    fos = new FileOutputStream(apkFile);

                    int count = 0;
                    byte buf[] = new byte[1024];
                    int lastProgress = 0;
                    int read;
                    while (true) {
                        read = is.read(buf);
                        if (read == -1) {
                            break;
                        }

                        count += read;
                        // For example, 524288 bytes read of 2097152 gives 25. A message goes out
                        // only when the whole percentage changes, so there are at most about 100
                        // per download. Without a content length no progress is posted.
                        int progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        if (lastProgress != progress) {
                            Message msg = mHandler.obtainMessage(DOWNLOAD);
                            msg.obj = progress;
                            msg.sendToTarget();
                            lastProgress = progress;
                        }

                        fos.write(buf, 0, read);
                    }
                    // The loop exits only on -1, so this branch runs after every complete stream.
                    if (read <= 0) {
                        Message msg = mHandler.obtainMessage(DOWNLOAD_FINISH);
                        msg.obj = 100;
                        msg.sendToTarget();
                        //立即更新
                        isBackDownloading = false;
                        // Runs on the download thread, after the flag is cleared and the finish
                        // message is posted.
                        installApk();
                    }
                    fos.close();
                    is.close();
                } else {
                    isBackDownloading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Apk Download Error: " + e.getMessage());

                // Any failure in connecting, reading or writing clears the flag, posts an error
                // message and shows a toast.
                isBackDownloading = false;
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
                mContext.showToast(R.string.update_download_error, 2000);
            } finally {
                try {
                    // Closing again after the normal-path close is harmless for these streams; the
                    // connection is released only here.
                    if (fos != null){
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Close Resource Error", e);
                    // A failure while closing is reported the same way as a download failure.
                    isBackDownloading = false;
                    mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
                    mContext.showToast(R.string.update_download_error, 2000);
                }
            }
        }
    }

    /**
     * 处理下载进度与结果
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // A Handler created with no Looper uses the constructing thread's Looper, so
        // DownloadThread's messages are handled there rather than on the download thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // Forced updates show no progress notification; progress arrives boxed as an
                    // Integer from DownloadThread.
                    if(versionInfo.getForcedUpdate() == false){
                        int progress = (Integer)msg.obj;
                        mBuilder.setProgress(100, progress, false);
                        mBuilder.setContentTitle(mContext.getString(R.string.update_download_new_version_title) + versionInfo.getVersionName());
                        mBuilder.setContentText(progress+"%");
                        // Every state uses notification id 1111, so one notification is updated in
                        // place.
                        mNotifyManager.notify(1111,mBuilder.build());
                    }
                    break;
                case DOWNLOAD_FINISH:
                    if(versionInfo.getForcedUpdate() == false){
                        mBuilder.setContentTitle(mContext.getString(R.string.update_download_new_version_title) + versionInfo.getVersionName());
                        mBuilder.setContentText("100%");
                        mNotifyManager.notify(1111,mBuilder.build());
                        // Posting and then cancelling right away leaves no notification once the
                        // download finishes.
                        mNotifyManager.cancel(1111);
                    }
                    break;
                case DOWNLOAD_ERROR:
                    // Only this case checks versionInfo for null, since an error can occur before
                    // any check stored one.
                    if(versionInfo != null && versionInfo.getForcedUpdate() == false){
                        mBuilder.setContentTitle(mContext.getString(R.string.update_download_new_version_title) + versionInfo.getVersionName());
                        mBuilder.setContentText(mContext.getString(R.string.update_download_error));
                        mNotifyManager.notify(1111,mBuilder.build());
                        mNotifyManager.cancel(1111);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void installApk() {
        File apkfile = new File(FILE_PATH, APK_NAME);
        LogUtils.error(TAG, "installApk: " + apkfile.getPath());
        // Returns quietly if the file is gone.
        if (!apkfile.exists()) {
            return;
        }
        // A file whose package name or signatures differ from the running app is deleted and not
        // installed.
        if (!isSignedLikeInstalledApp(apkfile)) {
            LogUtils.error(TAG, "installApk: package or signature mismatch " + apkfile.getPath());
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        AppState.getContext().startActivity(i);
    }

    /**
     * 校验下载的apk包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File apkfile) {
        Context context = AppState.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            // Returns null when the file cannot be parsed as a package, which counts as a
            // mismatch.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as whole arrays in order. An archive with no signatures is
            // rejected even if the installed app also has none.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for the running app's own package counts as a mismatch.
            return false;
        }
    }

    /**
     * build可视化进度条显示通知
     */
    private void buildNotification(Context context){

        // The title starts without a version name; mHandler appends the version name when it
        // updates the notification.
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.update_download_new_version_title))
                .setContentText(context.getString(R.string.update_start_downloading))
                .setSmallIcon(R.mipmap.icon);
    }
}
