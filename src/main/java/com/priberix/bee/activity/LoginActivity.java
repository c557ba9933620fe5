/*
 * Runs a login screen with two account forms, one for 101 and one for 102, switched by a radio
 * group and shown one at a time. Text watchers and the radio listener call checkLoginEnabled,
 * which greys out or enables the login button for the form selected in currentLoginType. A login
 * click reads that form, hashes the password with MD5 and sends it with the type to LoginApi. On
 * success the account, token, type and user info are stored in ConfigManager and UserSession, a
 * push alias may be bound, and openMain replaces this screen with MainActivity.
 */
package com.priberix.bee.activity;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.bee.MainActivity;
import com.priberix.bee.R;
import com.priberix.bee.base.BaseActivity;
import com.priberix.bee.config.ConfigManager;
import com.priberix.bee.getui.BindGetuiParams;
import com.priberix.bee.model.BaseDto;
import com.priberix.bee.model.LoginInfo;
import com.priberix.bee.network.AppApiUrls.LoginApi;
import com.priberix.bee.network.params.LoginParams;
import com.priberix.bee.session.UserSession;
import com.priberix.bee.utils.LogUtils;
import com.priberix.bee.utils.Md5Utils;
import com.priberix.bee.utils.NetworkUtils;
import com.priberix.bee.utils.RequestParams;
import com.priberix.bee.utils.StringUtils;
import com.priberix.common.api.ApiRequester;
import com.priberix.common.api.ResultListener;
import com.material.widget.FloatingEditText;
import com.material.widget.PaperButton;

/**
 * Serves as the single click and radio-change listener for its own views, so onClick and
 * onCheckedChanged dispatch on view ids.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private static String TAG = "LoginActivity";
	private View dmLoginLayout;
	private FloatingEditText dmAccountEdit,dmPwdEdit;
	private RelativeLayout dmAccountClearLayout,venderAccountClearLayout,dmShowPwdLayout,venderShowPwdLayout;

	private View venderLoginLayout;
	private FloatingEditText venderAccountEdit,venderPwdEdit;


	private PaperButton loginButton;
	private TextView forgetPasswordText;
	private String account;
	private String password;
	private RadioGroup loginTypeGroup;
	/**
	 * Selects which form's fields are read and checked; it starts at 101, is replaced in initView
	 * by the stored user type, and changes on each radio switch.
	 */
	private int currentLoginType = 101;
	/**
	 * Filled from the intent extra in parseIntent, defaulting to 0 when the extra is absent; this
	 * class only logs it.
	 */
	public int loginType;
	/**
	 * Set from the login response and tested before the push alias binding is attempted.
	 */
	private String token;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void parseIntent() {
		intent = getIntent();
		// A login_exception_msg extra is shown as a toast on entry, so a caller can send the user
		// here with a reason.
		if (null != intent) {
			loginType = intent.getIntExtra("IN_TYPE_STRING", 0);
			LogUtils.debug(TAG, "进入登录界面类型: "+loginType);
			String loginMsg = intent.getStringExtra("login_exception_msg");
			if (!StringUtils.isEmpty(loginMsg)){
				showToast(loginMsg, Toast.LENGTH_SHORT);
			}

		}
	}

	@Override
	protected void initView() {

		//登录界面布局
		dmLoginLayout=findViewById(R.id.dm_login_layout);
		venderLoginLayout=findViewById(R.id.vender_login_layout);

		//平台账号
		dmAccountEdit=(FloatingEditText)findViewById(R.id.dm_account_edit);
		dmPwdEdit=(FloatingEditText)findViewById(R.id.dm_pwd_edit);

		dmAccountClearLayout = (RelativeLayout)findViewById(R.id.dm_account_clear_rl);
		dmShowPwdLayout = (RelativeLayout)findViewById(R.id.dm_show_pwd_rl);

		//商家账号
		venderAccountEdit = (FloatingEditText)findViewById(R.id.vender_account_edit);
		venderPwdEdit = (FloatingEditText)findViewById(R.id.vender_pwd_edit);

		venderAccountClearLayout = (RelativeLayout)findViewById(R.id.vender_account_clear_rl);
		venderShowPwdLayout =(RelativeLayout) findViewById(R.id.vender_show_pwd_rl);

		loginButton = (PaperButton)findViewById(R.id.login_btn);
		forgetPasswordText = (TextView) findViewById(R.id.user_forgetpass_txt);

		//判断显示哪种登录类型
		int type = ConfigManager.getLoginConfig().getUserType();
		// Only 101 and 102 change layout visibility; any other stored type leaves both layouts as
		// inflated.
		showLoginType(type);
		loginTypeGroup = (RadioGroup) findViewById(R.id.login_choose_rg);
		// Keeps the stored value as is, even when it is neither 101 nor 102, in which case no form
		// is read and the button state is left unchanged.
		currentLoginType = type;
		// Any stored type other than 102 checks the radio_priberix button, e.g. 0 or 101.
		loginTypeGroup.check(102 == type ? R.id.radio_vender : R.id.radio_priberix);
		//输入框内容的显示
		String username = ConfigManager.getGlobalConfig().getLastLoginAccount();
		// The last account is refilled only into the form matching the stored type, with the
		// cursor at its end and its clear button shown.
		if(!StringUtils.isEmpty(username)){
			if (101 == type){
				dmAccountEdit.setText(username);
				dmAccountEdit.setSelection(dmAccountEdit.getText().toString().length());
				dmAccountClearLayout.setVisibility(View.VISIBLE);
			}else if (102 == type){
				venderAccountEdit.setText(username);
				venderAccountEdit.setSelection(venderAccountEdit.getText().toString().length());
				venderAccountClearLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void initListener() {
		loginButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		loginTypeGroup.setOnCheckedChangeListener(this);
		dmShowPwdLayout.setOnClickListener(this);
		dmAccountClearLayout.setOnClickListener(this);
		// Each watcher is keyed by the id of the field it watches, so one class drives all four
		// clear and show-password buttons.
		dmAccountEdit.addTextChangedListener(new ClearButtonWatcher(this,R.id.dm_account_edit));
		dmPwdEdit.addTextChangedListener(new ClearButtonWatcher(this,R.id.dm_pwd_edit));

		venderShowPwdLayout.setOnClickListener(this);
		venderAccountClearLayout.setOnClickListener(this);
		venderAccountEdit.addTextChangedListener(new ClearButtonWatcher(this,R.id.vender_account_edit));
		venderPwdEdit.addTextChangedListener(new ClearButtonWatcher(this,R.id.vender_pwd_edit));

		// These four views have no case in onClick below, so their clicks reach only
		// super.onClick.
		findViewById(R.id.start_picking).setOnClickListener(this);
		findViewById(R.id.complete_picking).setOnClickListener(this);
		findViewById(R.id.buchuan).setOnClickListener(this);
		findViewById(R.id.exception).setOnClickListener(this);

	}

	@Override
	protected void afterInit() {

	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the switch then handles only this screen's ids.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.login_btn:
				//登录按钮
				if (101 == currentLoginType){
					account = dmAccountEdit.getText().toString().trim();
					password = dmPwdEdit.getText().toString().trim();
				}else if (102 == currentLoginType){
					account = venderAccountEdit.getText().toString().trim();
					password = venderPwdEdit.getText().toString().trim();
				}
				// Re-checks emptiness here because the button state alone may be stale; nothing is
				// sent unless both trimmed fields are non-empty.
				if (checkLoginEnabled()){
					login(account,password);
				}

				break;

			case R.id.user_forgetpass_txt:
				ForgetPasswordActivity.start(this);
				break;

			case R.id.dm_account_clear_rl:
				//清除平台账号编辑框
				dmAccountEdit.setText("");
				break;

			case R.id.dm_show_pwd_rl:
				//预览密码
				dmShowPwdLayout.setSelected(!dmShowPwdLayout.isSelected());
				if (dmShowPwdLayout.isSelected()) {
					//设置EditText文本为可见的
					dmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					//设置EditText文本为隐藏的
					dmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Puts the cursor back at the end of the password after its display mode changes.
				CharSequence dmPwdText = dmPwdEdit.getText();
				if (dmPwdText instanceof Spannable) {
					Spannable spanText = (Spannable) dmPwdText;
					Selection.setSelection(spanText, dmPwdText.length());
				}

				break;

			case R.id.vender_account_clear_rl:
				//清除商家账号
				venderAccountEdit.setText("");
				break;

			case R.id.vender_show_pwd_rl:
				//预览商家密码
				venderShowPwdLayout.setSelected(!venderShowPwdLayout.isSelected());
				if (venderShowPwdLayout.isSelected()) {
					//设置EditText文本为可见的
					venderPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					//设置EditText文本为隐藏的
					venderPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				CharSequence venderPwdText = venderPwdEdit.getText();
				if (venderPwdText instanceof Spannable) {
					Spannable spanText = (Spannable) venderPwdText;
					Selection.setSelection(spanText, venderPwdText.length());
				}
				break;


		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_priberix:
				currentLoginType = 101;
				break;
			case R.id.radio_vender:
				currentLoginType = 102;
				break;
		}
		// Re-evaluates the button for the newly chosen form, so switching to an empty form greys
		// it out even if the other form was filled.
		checkLoginEnabled();
		showLoginType(currentLoginType);
	}

	class ClearButtonWatcher implements TextWatcher {
		private final Context context;
		private final int  viewId;
		public ClearButtonWatcher(Context context,int viewId) {
			super();
			this.context = context;
			this.viewId = viewId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Trimmed text decides visibility, so a field holding only spaces hides its button as
			// if it were empty.
			String text = s.toString().trim();
			switch (viewId){
				case R.id.dm_account_edit:
					//平台的账号
					if (!StringUtils.isEmpty(text)) {
						dmAccountClearLayout.setVisibility(View.VISIBLE);
					} else {
						dmAccountClearLayout.setVisibility(View.GONE);
					}
					break;

				case R.id.dm_pwd_edit:
					//平台的密码
					if (!StringUtils.isEmpty(text)) {
						dmShowPwdLayout.setVisibility(View.VISIBLE);
					} else {

						dmShowPwdLayout.setVisibility(View.GONE);
					}
					break;

				case R.id.vender_account_edit:
					//商家的账号
					if (!StringUtils.isEmpty(text)) {
						venderAccountClearLayout.setVisibility(View.VISIBLE);
					} else {
						venderAccountClearLayout.setVisibility(View.GONE);
					}
					break;

				case R.id.vender_pwd_edit:
					//商家的密码
					if (!StringUtils.isEmpty(text)) {
						venderShowPwdLayout.setVisibility(View.VISIBLE);
					} else {

						venderShowPwdLayout.setVisibility(View.GONE);
					}
					break;
			}
			// Runs on every keystroke in any of the four fields, keeping the login button in step
			// with the selected form.
			checkLoginEnabled();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Closes with no enter animation and the bottom-out exit animation, the same as
				// the back key and openMain.
				overridePendingTransition(0, R.anim.activity_anim_bottom_out);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen instead of using the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_anim_bottom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检测是否可以登录
	 *
	 * @return true 正常显示，false 灰色显示
	 */
	private boolean checkLoginEnabled() {
		// Stays false when currentLoginType is neither 101 nor 102, and the button's color and
		// clickability are then not touched.
		boolean loginEnbled = false;

		if (101 == currentLoginType){
			String account = dmAccountEdit.getText().toString().trim();
			String password = dmPwdEdit.getText().toString().trim();
			if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
				// Only the color and paper clickability change; the button keeps its click
				// listener either way.
				loginButton.setTextColor(context.getResources().getColor(R.color.white_tra));
				loginButton.setPaperClickable(false);
				loginEnbled = false;
			} else {
				loginButton.setTextColor(context.getResources().getColor(R.color.white));
				loginButton.setPaperClickable(true);
				loginEnbled = true;
			}
		}else if (102 == currentLoginType){

			String account = venderAccountEdit.getText().toString().trim();
			String password = venderPwdEdit.getText().toString().trim();
			if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
				loginButton.setTextColor(context.getResources().getColor(R.color.white_tra));
				loginButton.setPaperClickable(false);
				loginEnbled = false;
			} else {
				loginButton.setTextColor(context.getResources().getColor(R.color.white));
				loginButton.setPaperClickable(true);
				loginEnbled = true;
			}
		}
		return loginEnbled;
	}

	/**
	 * 选择显示哪种登录类型，平台账号或者商家账号
	 * @param value 101代表平台账号；102代表商家账号
	 */
	private void showLoginType(int value) {

		switch (value) {
			case 101:
				dmLoginLayout.setVisibility(View.VISIBLE);
				venderLoginLayout.setVisibility(View.INVISIBLE);
				break;
			case 102:
				dmLoginLayout.setVisibility(View.INVISIBLE);
				venderLoginLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	private void login(final String userName,final String pwd) {

		// Without a network the request is never made and no loading indicator is shown.
		if (!NetworkUtils.isNetworkAvailable()) {
			showToast("网络异常，不能进行登录", Toast.LENGTH_LONG);
			return;
		}
		showLoading(); // 立即显示loading
		LogUtils.debug(TAG, "threadId 1:" + Thread.currentThread().getId());
		//将密码进行MD5加密
		final String md5Password = Md5Utils.md5(pwd);
		LogUtils.debug(TAG, "MD5后: ***");
		// The request is tied to this activity's lifecycle and carries the current login type and
		// the fixed value "5".
		ApiRequester.requestPathWithParamLifecycle(this, LoginApi.url,
				new LoginParams(userName, md5Password, currentLoginType, "5"),

				new ResultListener<LoginInfo>() {
					@Override
					public void onSuccess(LoginInfo loginInfo) {
						LogUtils.debug(TAG, "threadId 2:" + Thread.currentThread().getId());
						LogUtils.error(TAG, "验证成功");
						hideLoading();
						// A null response hides the loading indicator but stores nothing and keeps
						// the user on this screen.
						if (loginInfo != null) {
							token = loginInfo.token;//获取用户token信息
							// The saves run before setLogin(true) and before the common request
							// parameters are rebuilt, so those parameters are built after the new
							// token and user type are stored.
							ConfigManager.getUserConfig().saveAccount(userName, md5Password);
							ConfigManager.getGlobalConfig().setLastLoginAccount(userName);//缓存用户名信息
							LogUtils.error(TAG, "保存的密码：***");
							ConfigManager.getUserConfig().setToken(loginInfo.token);//缓存用户token信息
							ConfigManager.getLoginConfig().setUserType(currentLoginType);//存储登录的类型
							UserSession.setUserInfo(loginInfo.userInfo);//设置userSession对象
							ConfigManager.getLoginConfig().setLogin(true);//设置用户已经登录

							ApiRequester.setCommonParams(RequestParams.buildRequestParams(getApplication()));//设置公共参数

							//调用个推的别名绑定
							if (!StringUtils.isEmpty(token)&&!StringUtils.isEmpty(ConfigManager.getGlobalConfig().getGetuiRegistrationId())){
								int type = 5;
								String clientId = ConfigManager.getGlobalConfig().getGetuiRegistrationId();
								// Uses loginInfo.userInfo.userId with the fixed type 5 and the
								// stored registration id.
								BindGetuiParams params = new BindGetuiParams(type,clientId,loginInfo.userInfo.userId);
								if (NetworkUtils.isNetworkAvailable()){
									ApiRequester.requestProxyWithParamLifecycle(LoginActivity.this, "priberix_push_service-GexinAliasService-bindAlias", params,
											new ResultListener<BaseDto>() {
												@Override
												public void onSuccess(BaseDto result) {
													LogUtils.debug(TAG,"getui bind success!");
													// Both results of the bind call post openMain to the
													// UI thread, so a failed bind only adds a toast and
													// never blocks login.
													LoginActivity.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {

															openMain();
														}
													});

												}

												@Override
												public void onFailure(String msg, int code) {
													LogUtils.debug(TAG,"getui bind fail,msg = "+msg);
													LoginActivity.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showToast("绑定异常", Toast.LENGTH_LONG);
															openMain();
														}
													});
												}
											});
								} else {
									openMain();
								}


							} else {
								openMain();
							}
						}

					}

					@Override
					public void onFailure(String msg, int code) {
						LogUtils.debug(TAG, "threadId 3:" + Thread.currentThread().getId());

						hideLoading();
						//保存用户选择登录的类型
						ConfigManager.getLoginConfig().setUserType(currentLoginType);
						LogUtils.debug(TAG, "msg: "+ msg+" code: "+code);
						showToast(msg,2000);
					}
				});
	}

	/**
	 * Opens the home screen after a login, whether or not its push alias was bound.
	 */
	private void openMain() {
		openActivity(context,MainActivity.class);
		LoginActivity.this.finish();
		LoginActivity.this.overridePendingTransition(0, R.anim.activity_anim_bottom_out);
	}
}
