/*
 * Shows an update prompt for a new app version, downloads the APK on a background thread, and then
 * hands it to the package installer if its package name and signatures match this app. setup must
 * be called before the view is created, because initViews and the click handlers use the activity,
 * listener and versionInfo it stores. The confirm button starts DownloadThread, which writes the
 * file under VersionCheckManager.FILE_PATH and posts DOWN_PROGRESS, DOWN_FINISH or DOWN_ERROR
 * messages to the handler. In a forced update the handler drives the in-dialog progress bar and
 * closes every activity on quit, error or finish. Otherwise the dialog closes and progress goes to
 * a system notification.
 */
package com.priberix.bee.view.dialog;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberix.bee.BeeApplication;
import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.update.VersionCheckManager;
import com.priberix.bee.update.VersionInfo;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.view.RoundCornerProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class CheckUpdateNewDialog extends CommonDialog {

    private static final String TAG = "CheckUpdateNewDialog";

    private LinearLayout downloadLayout;
    private BaseActivity activity;

    private VersionInfo versionInfo;

    private RoundCornerProgressBar progressBar;

    /**
     * Latest download percentage, 0 to 100. The download thread writes it and the forced-update
     * progress branch of the handler reads it.
     */
    private int progress;

    private UpdateListener listener;

    private TextView infoText;

    private TextView titleDescText;

    private TextView titleText;

    /**
     * Created in setup through initNotification. The handler uses these only when the update is
     * not forced.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;


    public CheckUpdateNewDialog() {
        dialogType = TYPE_NOTICE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs first because it builds the views that fillTexts fills. It also uses
        // activity, so setup must be called before this view is created.
        initViews();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fillTexts();
        return view;
    }

    /**
     * Call before the dialog is shown. The click handlers and the handler read versionInfo without
     * a null check; only fillTexts guards it.
     */
    public void setup(final BaseActivity activity, VersionInfo versionInfo, UpdateListener listener) {
        this.activity = activity;
        initNotification(activity);
        this.listener = listener;
        this.versionInfo = versionInfo;
    }

    private void initViews() {
        // The middle layout is set as the custom view before super.onCreateView runs, so its text
        // views and progress bar exist by the time fillTexts sets their texts.
        View middleLayout = View.inflate(activity, R.layout.update_dialog_middle_layout, null);

        setCustomView(middleLayout);

        infoText = (TextView) middleLayout.findViewById(R.id.update_info_text);
        titleDescText = (TextView) middleLayout.findViewById(R.id.update_info_title_desc);
        titleText = (TextView) middleLayout.findViewById(R.id.update_info_title);

        downloadLayout = (LinearLayout) middleLayout.findViewById(R.id.download_layout);
        progressBar = (RoundCornerProgressBar) middleLayout.findViewById(R.id.download_progress);
        progressBar.setProgressColor(activity.getResources().getColor(R.color.common_blue));
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        infoText.setMovementMethod(ScrollingMovementMethod.getInstance());

        setClickListener(new ButtonClickListener() {
            @Override
            public void onLeftClick(CommonDialog dialog) {
                // Stops a running download loop at its next pass, and no DOWN_FINISH is posted for
                // a loop stopped this way.
                cancelled = true;
                dismiss();
                // In a forced update, declining closes every activity through the application, not
                // just this dialog. Otherwise only the listener hears about it.
                if (versionInfo.getForcedUpdate()) {
                    ((BeeApplication) activity.getApplicationContext()).finishAllActivities();
                }else if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onRightClick(CommonDialog dialog) {
                if (listener != null) {
                    listener.onConfirm();
                }

                // A normal update dismisses at once and downloads in the background with a
                // notification. A forced update keeps the dialog open, swaps the texts and both
                // buttons for the progress bar, and leaves the user no way out.
                if (!versionInfo.getForcedUpdate()) {
                    dismiss();
                }else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    titleDescText.setVisibility(View.GONE);

                    infoText.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);

                    getRightView().setVisibility(View.GONE);
                    getLeftView().setVisibility(View.GONE);
                }

                activity.showToast(R.string.update_start_downloading, 2000);
                // Set before the thread starts. The handler resets it to false on DOWN_FINISH and
                // on DOWN_ERROR.
                VersionCheckManager.isBackDownloading = true;
                startDownload();
            }
        });

    }

    /**
     * The left button reads quit for a forced update and cancel otherwise. With a null versionInfo
     * only the title and confirm label are set.
     */
    private void fillTexts() {
        setTitleRes(R.string.update_dialog_title);
        setRightRes(R.string.update_dialog_confirm);

        if (versionInfo != null) {
            infoText.setText(versionInfo.getInfo());
            if (versionInfo.getForcedUpdate()) {
                setLeftRes(R.string.update_dialog_quit);
            } else {
                setLeftRes(R.string.update_dialog_cancel);
            }
        }
    }

    private void startDownload() {
        new DownloadThread().start();
    }

    private void installApk() {
        // Same directory and file name that DownloadThread writes to. A missing file or a failed
        // package check returns without installing, leaving only a log line.
        File apkFile = new File(VersionCheckManager.FILE_PATH, "dmallbee.apk");
        LogUtils.error(TAG, "installApk: " + apkFile.getPath());
        if (!apkFile.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(apkFile)) {
            LogUtils.error(TAG, "installApk: package or signature does not match installed app");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * True only if the archive declares this app's package name and its signature array equals the
     * installed one element by element, in order. A null or empty archive signature list, missing
     * installed signatures, or NameNotFoundException all give false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return activity.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * The initial title and text shown here are replaced by the handler on each progress, finish
     * or error update.
     */
    public void initNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder
                .setContentTitle(context.getString(R.string.update_download_new_version_title))
                .setContentText(context.getString(R.string.update_start_downloading))
                .setSmallIcon(R.mipmap.icon);
    }

    /**
     * Set on the UI thread by the left button and read by the download thread after each chunk.
     */
    private boolean cancelled = false;

    /**
     * Streams the download URL into the APK file in 1 KB chunks and reports only through handler
     * messages, never touching views itself.
     */
    private class DownloadThread extends Thread {

        @Override
        public void run() {
            URL url = null;
            int readsize = 0;
            HttpURLConnection ucon = null;
            FileOutputStream fos = null;
            InputStream instream = null;
            try {
                String storageState = Environment.getExternalStorageState();
                // Without mounted external storage nothing is downloaded and DOWN_ERROR is posted.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    url = new URL(versionInfo.getDownloadPath());

                    ucon = (HttpURLConnection) url.openConnection();
                    // Connect or read stalls longer than six seconds throw, which leads to the
                    // catch block and DOWN_ERROR.
                    ucon.setConnectTimeout(6 * 1000);
                    ucon.setReadTimeout(6 * 1000);
                    ucon.connect();

                    // getContentLength gives -1 when the server sends no length. Holding it as a
                    // float makes the percentage division fractional instead of integer.
                    float all = ucon.getContentLength();
                    instream = ucon.getInputStream();

                    File dirPath = new File(VersionCheckManager.FILE_PATH);
                    //判断文件路径是否存在
                    if (!dirPath.exists()) {
                        dirPath.mkdirs();
                    }
                    File apkFile = new File(VersionCheckManager.FILE_PATH, "dmallbee.apk");

                    // Opening the stream replaces any earlier file at this path.
                    fos = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[1024];
                    int progressNum = 0;
                    int tempProgress = 0;
                    do {
                        readsize = instream.read(buffer);
                        progressNum += readsize;
                        // For example, 512000 of 1024000 bytes gives 50; without a content
                        // length it stays 0.
                        progress = all > 0 ? (int)((progressNum / all) * 100) : 0;

                        // Posts only when the whole percent changes. A 1024000-byte file takes
                        // 1000 reads but sends about 100 progress messages.
                        if (tempProgress != progress) {
                            tempProgress = progress;
                            Message msg = handler.obtainMessage(DOWN_PROGRESS);
                            msg.obj = progress;
                            msg.sendToTarget();
                        }

                        // read returns -1 at end of stream, so DOWN_FINISH is posted with 100 and
                        // the loop ends before writing.
                        if (readsize <= 0) {
                            Message msg = handler.obtainMessage(DOWN_FINISH);
                            msg.obj = 100;
                            msg.sendToTarget();
                            break;
                        }
                        fos.write(buffer, 0, readsize);
                    } while (!cancelled);
                    fos.close();
                    instream.close();
                } else {
                    handler.sendEmptyMessage(DOWN_ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG, "Apk Download Error: " + e.getMessage());
                handler.sendEmptyMessage(DOWN_ERROR);
            } finally {
                //关闭资源
                try {
                    // Also closes the streams and drops the connection on the exception and cancel
                    // paths. A failure while closing posts DOWN_ERROR as well.
                    if (fos != null) {
                        fos.close();
                    }
                    if (instream != null) {
                        instream.close();
                    }
                    if (ucon != null) {
                        ucon.disconnect();
                    }
                } catch (Exception e1) {
                    Log.e(TAG, "Close Resource Error", e1);
                    handler.sendEmptyMessage(DOWN_ERROR);
                }
            }
        }
    }
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_FINISH = 2;
    private static final int DOWN_ERROR = 3;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case DOWN_PROGRESS: {
                    // The forced branch reads the shared progress field, while the notification
                    // branch uses the value carried in msg.obj.
                    if (versionInfo.getForcedUpdate()) {
                        progressBar.setProgress(progress);
                    } else {
                        int tempProgress = (int)msg.obj;
                        notificationBuilder.setProgress(100, tempProgress, false);
                        notificationBuilder.setContentTitle(
                                activity.getString(R.string.update_download_new_version_title) + versionInfo.getVersionName());
                        notificationBuilder.setContentText(String.valueOf(tempProgress) + "%");
                        // Reusing one notification id makes each notify replace the previous one,
                        // so a single entry updates in place.
                        notificationManager.notify(1111, notificationBuilder.build());
                    }
                    break;
                }

                case DOWN_FINISH: {
                    VersionCheckManager.isBackDownloading = false;
                    // The installer is launched before a forced update closes every activity, so
                    // installation starts before the app shuts.
                    installApk();

                    if (versionInfo.getForcedUpdate()) {
                        if (CheckUpdateNewDialog.this != null) {
                            dismiss();
                        }
                        if (versionInfo.getForcedUpdate()) {
                            ((BeeApplication) activity.getApplicationContext()).finishAllActivities();
                        }
                    }else {
                        notificationBuilder.setContentTitle(activity.getString(R.string.update_download_new_version_title) + versionInfo.getVersionName());
                        notificationBuilder.setContentText("100%");
                        notificationManager.notify(1111, notificationBuilder.build());
                        // Posting 100% and cancelling right away removes the progress notification
                        // once the download is done.
                        notificationManager.cancel(1111);
                    }

                    break;
                }
                case DOWN_ERROR: {
                    VersionCheckManager.isBackDownloading = false;
                    activity.showToast(activity.getResources().getString(R.string.update_download_error), 2000);
                    // The dialog closes on error in both modes. A forced update then quits the
                    // app, and a normal one updates the notification and reports onCancel.
                    dismiss();

                    if (versionInfo != null) {
                        if (versionInfo.getForcedUpdate()) {
                            ((BeeApplication)activity.getApplicationContext()).finishAllActivities();
                        }else {
                            notificationBuilder.setContentTitle(activity.getString(R.string.update_download_new_version_title) + versionInfo.getVersionName());
                            notificationBuilder.setContentText(activity.getString(R.string.update_download_error));
                            notificationManager.notify(1111, notificationBuilder.build());
                            notificationManager.cancel(1111);

                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * onConfirm fires on the confirm button before the download starts. onCancel fires when a
     * normal update is declined or its download fails.
     */
    public interface UpdateListener {
        void onConfirm();
        void onCancel();
    }
}
