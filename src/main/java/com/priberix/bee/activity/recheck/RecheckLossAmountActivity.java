/*
 * Lets the user enter a name, a price and a count for the ware passed in the "data" extra, then
 * returns the edited ware to the caller. Both text fields share one watcher that enables the
 * commit button only while the name and the price, without its currency sign, are non-empty. A
 * second watcher on the price field puts ￥ in front of the price. On commit the price is parsed
 * and turned into cents, the status is set to 3, and the ware goes back as "data" with RESULT_OK.
 */
package com.priberix.bee.activity.recheck;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.model.recheck.AbnormalApproveDetailWare;
import com.priberix.bee.view.AddDelButton;

public class RecheckLossAmountActivity extends BaseActivity implements TextWatcher {


    EditText nameEditText;
    EditText priceEditText;
    Button commitButton;
    AddDelButton countButton;

    /**
     * Read from the "data" extra in initData, changed in place on commit, and sent back as the
     * result.
     */
    AbnormalApproveDetailWare ware;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loss_amount;
    }

    @Override
    protected void initData() {
        ware = (AbnormalApproveDetailWare) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initView() {
        nameEditText = (EditText) findViewById(R.id.et_name);
        priceEditText = (EditText) findViewById(R.id.et_price);
        commitButton = (Button) findViewById(R.id.bn_commit);
        countButton = (AddDelButton) findViewById(R.id.btn_add_del);

        nameEditText.addTextChangedListener(this);
        priceEditText.addTextChangedListener(this);
        // keeps the currency sign in front of the price
        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Inserting the sign triggers afterTextChanged again; this check ends that second
                // call, so the sign is added only once.
                if (s.toString().contains("￥")) {
                    return;
                }
                s.insert(0, "￥");
            }
        });

    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        findViewById(R.id.left_title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_title_back:
                onBackPressed();
                break;
            case R.id.bn_commit:
                // For example, "￥12.5" is stripped to "12.5", parsed to 12.5f, multiplied to 1250
                // and cast to long, which drops any fraction of a cent.
                ware.wareName = nameEditText.getText().toString();
                // price is stored in cents
                ware.warePrice = (long) (Float.valueOf(priceEditText.getText().toString().trim().replaceAll("￥", "")) * 100);
                ware.wareCount = countButton.getCount();
                // Status 3 is also the value RecheckScanActivity sets when a scanned ware is
                // confirmed.
                ware.approveStatus = 3;
                Intent intent = new Intent();
                intent.putExtra("data", ware);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The price is read from its field rather than from s, so the check is correct whichever
        // field changed; removing the ￥ makes a field that holds only the sign count as empty.
        String price = priceEditText.getText().toString().replaceAll("￥", "").trim();
        if (TextUtils.isEmpty(nameEditText.getText()) || TextUtils.isEmpty(price)) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    public static void start(Activity context, AbnormalApproveDetailWare ware) {
        Intent intent = new Intent(context, RecheckLossAmountActivity.class);
        intent.putExtra("data", ware);
        // Request code 3 is the code RecheckScanActivity.onActivityResult handles for this screen.
        context.startActivityForResult(intent, 3);
    }
}
