/*
 * Shows a centered, cancelable dialog, 300 dp square, holding a QR code image and a refresh area.
 * All views are built in the constructor, so setQrBitmap and setRefreshListener may be called
 * right after creating it. Tapping refresh with a listener set dismisses the dialog before calling
 * onRefresh. With no listener set, the tap does nothing and the dialog stays open.
 */
package com.priberix.bee.lossprevention;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priberix.bee.R;

public class QrCodeDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private RefreshListener refreshListener;
    private ImageView qrImageView;
    private RelativeLayout refreshLayout;

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public QrCodeDialog(Activity context) {
        super(context, R.style.CustomizedDialog);
        this.activity = context;
        initViews(activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relRefresh) {
            if (refreshListener != null) {
                dismiss();
                refreshListener.onRefresh();
            }
        }
    }

    private void initViews(Activity context) {
        View view = View.inflate(context, R.layout.gen_qr_dialog_layout, null);
        setContentView(view);
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Multiplying by the display density converts 300 dp to pixels; at density 2.0 the window
        // is 600 by 600 px.
        lp.width = (int) (300 * activity.getResources().getDisplayMetrics().density);
        lp.height = (int) (300 * activity.getResources().getDisplayMetrics().density);
        win.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        qrImageView = (ImageView) view.findViewById(R.id.imgQrCode);
        refreshLayout = (RelativeLayout) view.findViewById(R.id.relRefresh);
        refreshLayout.setOnClickListener(this);
    }

    public void setQrBitmap(Bitmap bitmap) {
        qrImageView.setImageBitmap(bitmap);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Only builds the dialog. The caller still has to call show() on the result to display it.
     */
    public static QrCodeDialog show(Activity context) {
        return new QrCodeDialog(context);
    }
}
