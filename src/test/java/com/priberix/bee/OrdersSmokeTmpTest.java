package com.priberix.bee;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.priberix.bee.activity.MipcaActivityCapture;
import com.priberix.bee.activity.excep.*;
import com.priberix.bee.activity.recheck.*;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.lossprevention.*;
import com.priberix.bee.model.LoginInfo;
import com.priberix.bee.network.AppApiUrls;
import com.priberix.bee.network.params.LoginParams;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.RequestParams;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersSmokeTmpTest {
    static LoginInfo info;

    void login() {
        TestSupport.backend();
        ApiRequester.requestPath(AppApiUrls.LoginApi.url, new ResultListener<LoginInfo>() {
            public void onSuccess(LoginInfo o) { info = o; }
            public void onFailure(String m, int c) { System.out.println("LOGIN FAIL " + m); }
        });
        TestSupport.idleUntil(() -> info != null);
    }

    void show(String tag, Activity a) {
        TestSupport.idleUntil(() -> true);
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} }
        System.out.println("=== " + tag + "\n" + TestSupport.texts(a.getWindow().getDecorView()).replace('\n', '|'));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }

    static Object field(Object o, Class<?> c, String n) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(n); f.setAccessible(true); return f.get(o);
    }

    @Test
    public void screens() throws Exception {
        TestSupport.backend();
        final LoginInfo[] li = new LoginInfo[1];
        com.priberix.common.api.ApiRequester.setCommonParams(RequestParams.buildRequestParams(RuntimeEnvironment.getApplication()));
        ApiRequester.request(new com.priberix.common.api.base.ApiRequest(AppApiUrls.LoginApi.url, new LoginParams("zhangsan", com.priberix.bee.utils.Md5Utils.md5("abc123"), 101, "5")), new ResultListener<LoginInfo>() {
            public void onSuccess(LoginInfo o) { li[0] = o; }
            public void onFailure(String m, int c) { System.out.println("LOGIN FAIL " + m); }
        });
        TestSupport.idleUntil(() -> li[0] != null);
        ConfigManager.getUserConfig().setToken(li[0].token);
        UserSession.setUserInfo(li[0].userInfo);
        ConfigManager.getLoginConfig().setLogin(true);
        ApiRequester.setCommonParams(RequestParams.buildRequestParams(RuntimeEnvironment.getApplication()));
        System.out.println("STORE " + UserSession.getStoreId() + " USER " + UserSession.getUserId());

        ExcepTaskListActivity l = Robolectric.buildActivity(ExcepTaskListActivity.class).setup().get();
        show("excep list", l);
        RecyclerView rv = l.findViewById(R.id.list);
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920);
        System.out.println("rows " + rv.getAdapter().getItemCount());
        ExcepTaskDetailsActivity d = Robolectric.buildActivity(ExcepTaskDetailsActivity.class, new Intent().putExtra("record_id", "3001")).setup().get();
        show("excep detail", d);
        d.findViewById(R.id.tv_goto_details).performClick();
        Intent hi = shadowOf(d).getNextStartedActivity();
        ExcepTaskHistoryActivity h = Robolectric.buildActivity(ExcepTaskHistoryActivity.class, hi).setup().get();
        show("history", h);
        d.findViewById(R.id.bn_commit).performClick();
        show("excep dialog", d);

        RecheckListActivity rl = Robolectric.buildActivity(RecheckListActivity.class).setup().get();
        show("recheck list", rl);
        RecheckDetailsActivity rd = Robolectric.buildActivity(RecheckDetailsActivity.class, new Intent().putExtra("record_id", "4001")).setup().get();
        show("recheck detail", rd);
        RecheckScanActivity rs = Robolectric.buildActivity(RecheckScanActivity.class, new Intent().putExtra("data", new com.priberix.bee.model.recheck.AbnormalApproveDetailWare())).setup().get();
        show("recheck scan", rs);
        show("input", Robolectric.buildActivity(RecheckInputCodeActivity.class, new Intent().putExtra("data", new com.priberix.bee.model.recheck.AbnormalApproveDetailWare())).setup().get());
        show("loss", Robolectric.buildActivity(RecheckLossAmountActivity.class, new Intent().putExtra("data", new com.priberix.bee.model.recheck.AbnormalApproveDetailWare())).setup().get());

        Bundle b = new Bundle(); b.putInt("type", 0);
        FinishLPOrderListActivity f = Robolectric.buildActivity(FinishLPOrderListActivity.class, new Intent().putExtras(b)).setup().get();
        show("finish 0", f);
        b.putInt("type", 2);
        show("finish 2", Robolectric.buildActivity(FinishLPOrderListActivity.class, new Intent().putExtras(b)).setup().get());
        Bundle lb = new Bundle(); lb.putInt("type", 1); lb.putLong("orderId", 6000001L); lb.putSerializable("lpStartTime", new Date());
        LPOrderDetailActivity lp = Robolectric.buildActivity(LPOrderDetailActivity.class, new Intent().putExtras(lb)).setup().get();
        show("lp detail", lp);
        lp.findViewById(R.id.tv_cancel).performClick();
        show("lp cancel", lp);

        MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceView sv = cap.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
        Camera.Parameters p = null;
        show("capture", cap);
        System.out.println("CAMERA id " + ShadowCamera.getLastOpenedCameraId());
        Object ctl = field(cap, MipcaActivityCapture.class, "captureController");
        Camera cam = (Camera) field(ctl, ctl.getClass(), "camera");
        Camera.Size size = cam.getParameters().getPreviewSize();
        System.out.println("SIZE " + size.width + "x" + size.height);
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode("ORDER-6000001", com.google.zxing.BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        shadowOf(cam).invokePreviewCallback(frame);
        TestSupport.idleUntil(() -> cap.isFinishing());
        System.out.println("SCAN RESULT " + shadowOf(cap).getResultIntent().getStringExtra("result"));
    }
}
