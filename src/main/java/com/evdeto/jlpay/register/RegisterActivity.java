/*
 * Runs a merchant registration form that also edits an existing profile. Province and city
 * spinners are filled from a local SQLite parameter table. A dialog looks up bank branches over
 * TCP, and the replies arrive through EventBus. Four photos come from the gallery or the camera
 * and are copied to fixed files. The MODE intent extra chooses between the two flows:
 * "MODIFY_INFOR" parses a JSON extra and prefills the form, and any other value starts empty. On
 * submit, the inputs are validated and posted as one multipart HTTP request on a worker thread.
 * The outcome comes back through handler messages, where 0 is success, 1 is a server code with
 * resultMsg, and 2 is the text carried in obj.
 */
package com.evdeto.jlpay.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.device.TcpRequest.TcpRequestMessage;
import com.evdeto.jlpay.entity.BankNoEntity;
import com.evdeto.jlpay.entity.CityDistrict;
import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.ProviceCity;
import com.evdeto.jlpay.entity.RegisterInfo;
import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.iso8583.utils.PropertiesUtil;
import com.evdeto.jlpay.net.json.api.BankNo;
import com.evdeto.jlpay.view.InputEditText;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataBaseUtils;
import com.evdeto.jltpay.utils.GetBankNo;
import com.evdeto.jltpay.utils.JsonUtils;
import com.evdeto.jltpay.utils.MyPermissions;
import com.evdeto.jltpay.utils.PermissionUtils;
import com.evdeto.jltpay.utils.PermissionUtils.OnPermissionsPass;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.evdeto.jltpay.utils.Utils.LogShow;
import static com.evdeto.jltpay.utils.Utils.isEmail;
import static com.evdeto.jltpay.utils.Utils.isNotEmpty;
import static com.evdeto.jltpay.utils.Utils.safeReleaseBitmap;
import static com.evdeto.jltpay.utils.Utils.setText;

@SuppressLint({ "SdCardPath", "Override" })
public class RegisterActivity extends MyBaseActivity implements
		OnClickListener, TextWatcher, OnPermissionsPass {

	// Preferences file "applicationData". The handler uses the editor below to blank the stored
	// "pwd" entry after a successful submit.
	SharedPreferences sharep;
	SharedPreferences.Editor Editor_sharep;
	// Cached handle that initDatabase opens lazily. The province, city and district loaders share
	// it, and onDestroy closes it.
	SQLiteDatabase database;

	private Context mContext;
	// Parallel lists kept in step by index: provicecity with provice, and citydistrict with city
	// and Code. The bank names list is offset by one from mBankNoEntity, because bank position 0
	// holds a prompt.
	private ArrayList<ProviceCity> provicecity = null;
	private ArrayList<CityDistrict> citydistrict = null;
	private ArrayList<BankNoEntity> mBankNoEntity = null;
	private ArrayList<String> city = null;
	private ArrayList<String> district = null;
	private ArrayList<String> Code = null;
	private ArrayList<String> provice = null;
	private ArrayList<String> bank = null;

	private String BankOfDeposit = "";
	// address is the string that is uploaded. getInput builds it from proviceOfaddr and
	// cityOfaddr, which the spinner listeners keep current, plus the typed address.
	private String address = "", proviceOfaddr = "", cityOfaddr = "",
			districtOfadd = "";

	private EditText et_merchtName, et_accountName, et_pwd, et_confirmPwd,
			et_identifyNo, et_phoneNum, et_email, et_ageuserName,
			et_settleAcct, et_settleAcctName, et_addr;

	// Snapshot of the form text taken by getInput. checkParams and uploadFile read from this
	// snapshot.
	private String merchtName, accountName, pwd, confirmPwd, identifyNo,
			phoneNum, email, ageuserName, settleAcct, settleAcctName, areaNo,
			speSettledsDetail, addr;

	private Button registerBt = null;
	private LinearLayout infolayout;
	private RelativeLayout showlayout;// 放大图layout
	private TextView getOpenBankNo, BankNoName;// 查询联行号、开户银行名称
	private ImageView back, showImg, close;// 关闭放大图view、头部返回view
	private File file;
	private AlertDialog BankNoDialog; // 开户行选择提示框

	// onActivityResult does not read this field. It dispatches on the static
	// RegisterUserInfo.IMGFLAG, which the same click handlers set.
	private int ImgFlag = 0; // 图片标识， 3：身份证，6：营业执照，8：银行卡，9：门店照片

	// Written by uploadFile on the worker thread and shown by handler case 1.
	private String resultMsg = null;
	private TextView et_areaNo; // 所在地区

	// Path appended to the host in uploadFile. initParams chooses it by mode.
	private String URLImp = null; // 请求地址
	private Uri imgUri; // 图片Uri

	// UI
	private Spinner sp_provice, sp_city, sp_district, sp_bankNo;
	InputEditText inputedittext1 = null, inputedittext2 = null,
			inputedittext3 = null, inputedittext4 = null, inputedittext5 = null,
			inputedittext6 = null, inputedittext7 = null;
	private ArrayAdapter<String> proviceAdapter, cityAdapter, districtAdapter,
			bankNoAdapter;

	private EditText et_speSelltedsDetail, et_register_bankkey;
	private String openStlno; // 开户银行人行联行号
	private Intent intent;
	private String bankKey; // 开户行关键字
	private String title; // 标题显示
	RegisterInfo registerInfo = null;
	private String Mode = null; // 当前模块标识
	private int HttpMode = 0; // 网络请求标识 1：获取支行开户信息 2：提交注册信息
	private String jsonSTR = null;

	private String proviceCode = null; // 省份编号
	// proviceIndex and cityIndex are the start positions for the spinners. proviceStrLength and
	// cityStrLength are the lengths of the matched province and city names. showRegisterInfo uses
	// those lengths to cut the name prefix off a stored address.
	private int proviceIndex = 0,cityIndex = 0,districtIndex = 0, bankNoIndex = 0, proviceStrLength = 0,
			cityStrLength = 0,districtStrLength = 0; // 下标索引

	private ProgressDialog showProDialog = null;
	private Bitmap showBitmap = null;
	private String submitTips = null;

	// Returned by uploadFile when any exception occurs, so the handler treats it as a failure with
	// "请求失败".
	private int Result = -1;
	private File id03NameFile = null;
	private File id06NameFile = null;
	private File card08NameFile = null;
	private File id09NameFile = null;
	// After a successful pick, these hold the copy paths under FinalConstant.REGISTRE_PATH, for
	// example REGISTRE_PATH + "03.jpg". checkParams requires all four to be non-empty.
	private String id03Name, id06Name, id09Name, card08Name;

	// Background job for network work. With HttpMode 1 it runs a bank lookup using a fixed query
	// string. Otherwise it checks connectivity, runs the blocking upload, and posts the outcome to
	// the handler.
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (HttpMode == 1) {
				try {
					GetBankNo.getBankNoJson(mContext,
							"中国银行深圳");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Message msg = new Message();
				if (Utils.isNetworkAvailable(RegisterActivity.this)) {
					// uploadFile blocks on the network, which is why it runs here and not on the
					// UI thread.
					int res = uploadFile();

					// Any non-zero code maps to what 1, including the -1 from an exception, and
					// the toast then shows resultMsg.
					if (res == 0) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}

					handler.sendMessage(msg);
				} else {
					msg.what = 2;
					msg.obj = "当前网络不可用，请检查您的网络";
					handler.sendMessage(msg);
				}
			}
		}
	};
	// Created while the activity is constructed on the main thread, so handleMessage runs on the
	// UI thread. It closes the progress dialog before reacting to any message.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Clears the stored password preference once the server accepts the submission.
				Editor_sharep.putString("pwd", "");
				Editor_sharep.commit();
				// Mode comes from the MODE extra. This branch, initParams and callFunc all call
				// equals on it, so they expect the extra to be present.
				if (Mode.equals("MODIFY_INFOR")) {
					ToastManager.show(mContext, "信息修改成功！");
				} else {
					ToastManager.show(mContext, "注册成功,请登录！");
				}
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				break;
			case 1:
				ToastManager.show(mContext, resultMsg);
				break;
			// Falls through into default, which only breaks, so the effect is the same as a break.
			case 2:
				ToastManager.show(mContext, (String) msg.obj);
			default:
				break;
			}
		}
	};

	private TipsDiaolg tipsDialog = null;

	private Bitmap id03Bitmap = null; // 法人身份证照片
	private Bitmap id06Bitmap = null; // 营业执照照片
	private Bitmap id08Bitmap = null; // 银行卡照片
	private Bitmap id09Bitmap = null; // 门店照片
	private AlertDialog.Builder showBuilder = null;

	private TextView BankNoConfirm = null, BankNoCancel = null;

	@Override
	public void onCreate() {
		// Only inflates the layout. The views are looked up later in initView.
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initUI() {
		initView();
	}

	@Override
	public void registerEvent() {
		InputListener();
	}

	// Sets up the mode-dependent title, endpoint path, tip text and starting province code, then
	// loads the province list. initView depends on the lists and indexes built here. Any exception
	// is printed and swallowed.
	@Override
	public void initParams() {
		try {
			mContext = this;
			getApplicationContext();
			// Mode 0 is MODE_PRIVATE.
			sharep = getSharedPreferences("applicationData", 0);
			Editor_sharep = sharep.edit();
			Mode = getIntent().getStringExtra("MODE");
			if (Mode.equals("MODIFY_INFOR")) {
				jsonSTR = getIntent().getStringExtra("JSONSTRING");
				getRegisterInfo(jsonSTR);

				// Opens a separate database from DataBaseUtils, used only for this one lookup and
				// closed right away. It is distinct from the cached database field.
				SQLiteDatabase areaDb = DataBaseUtils.initDatabase();
				// Derives the province from the stored area number, so that getProviceData can put
				// the province spinner on it.
				proviceCode = DataBaseUtils.getProviceCodeByCityCode(
						registerInfo.getAreaNo(), areaDb);
				areaDb.close();
				URLImp = "/jlagent/MchntModify";
				title = mContext.getResources().getString(
						R.string.register_consummate_title_text);
				submitTips = "正在提交修改信息...";
			} else {
				title = mContext.getResources().getString(
						R.string.register_title_text);
				URLImp = "/jlagent/MchntRegister";
				// In register mode, getProviceData matches this code against each row's KEY to
				// pick the starting province.
				proviceCode = "1000";
				submitTips = "正在提交注册信息...";
			}

			// The adapters in initView wrap these same list instances. Later calls to clear and
			// add therefore show up in the spinners after a refresh.
			provice = new ArrayList<String>();
			provicecity = new ArrayList<ProviceCity>();
			mBankNoEntity = new ArrayList<BankNoEntity>();
			citydistrict = new ArrayList<CityDistrict>();
			city = new ArrayList<String>();
			district = new ArrayList<String>();
			Code = new ArrayList<String>();
			bank = new ArrayList<String>();

			// Must run after proviceCode is set, because it records proviceIndex by matching KEY
			// against that code.
			getProviceData(); // 获取所有省份数据

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callFunc() {
		// Prefill happens only in modify mode, and it needs the views that initView has already
		// looked up.
		if (Mode.equals("MODIFY_INFOR")) {
			showRegisterInfo();
		}
	}

	/**
	 * 解析传入的注册信息json
	 * 
	 * @param json
	 */
	public void getRegisterInfo(String json) {
		// Maps the JSON from the JSONSTRING extra onto a RegisterInfo. The rest of the modify flow
		// reads from it.
		registerInfo = JsonUtils.serializeObject(json, RegisterInfo.class);
		LogShow("registerInfo", registerInfo + "");
	}

	/**
	 * 显示注册信息
	 */
	public void showRegisterInfo() {

		// 设置信息
		setText(et_merchtName, registerInfo.getMchntNm());
		setText(et_accountName, registerInfo.getUserName());
		setText(et_identifyNo, registerInfo.getIdentifyNo());
		setText(et_phoneNum, registerInfo.getTelNo());
		setText(et_email, registerInfo.getMail());
		if (isNotEmpty(registerInfo.getAgeUserName())) {
			setText(et_ageuserName, registerInfo.getAgeUserName());
		}

		setText(et_settleAcct, registerInfo.getSettleAcct());
		setText(et_settleAcctName, registerInfo.getSettleAcctNm());
		setText(BankNoName, registerInfo.getSpeSettleDs());
		// 传入地区 设置地区
		setText(et_areaNo, registerInfo.getAreaNo());
		setText(et_pwd, registerInfo.getPassWord());
		setText(et_confirmPwd, registerInfo.getPassWord());
		// The stored address starts with the province name and then the city name, matching how
		// getInput builds it. Both lengths are set by getProviceData and getCityData. For example,
		// a 10-character address with a 2-character province and a 3-character city shows
		// characters 5 to 9.
		setText(et_addr, registerInfo.getAddr()
				.subSequence(
						(proviceStrLength + cityStrLength), registerInfo
								.getAddr().length()).toString());
		registerBt.setText("确定");

		// Keeps the existing branch number, so checkParams passes without a new bank lookup.
		openStlno = registerInfo.getOpenStlno();

		// The account name is locked and greyed in modify mode.
		et_accountName.setEnabled(false);
		et_accountName.setTextColor(Color.GRAY);

		LogShow("openStlno", openStlno + "");

	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		// Looks up and wires the form views, then builds the province and city spinners from the
		// lists filled in initParams. Selection listeners keep et_areaNo, proviceOfaddr,
		// cityOfaddr and districtOfadd in step with the spinners.
		sp_provice = (Spinner) findViewById(R.id.sp_provice);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		sp_district = (Spinner) findViewById(R.id.sp_district);
		register_title_content = (TextView) findViewById(R.id.register_title_content);
		setText(register_title_content, title);

		et_merchtName = (EditText) findViewById(R.id.et_register_merchtname);
		et_accountName = (EditText) findViewById(R.id.et_register_accountname);
		et_pwd = (EditText) findViewById(R.id.et_register_pwd);
		et_confirmPwd = (EditText) findViewById(R.id.et_register_confirmpwd);
		et_identifyNo = (EditText) findViewById(R.id.et_register_identifyno);
		et_phoneNum = (EditText) findViewById(R.id.et_register_phoneNum);
		et_email = (EditText) findViewById(R.id.et_register_email);
		et_ageuserName = (EditText) findViewById(R.id.et_register_ageusername);
		et_settleAcct = (EditText) findViewById(R.id.et_register_settleacct);
		et_settleAcctName = (EditText) findViewById(R.id.et_register_settleacctnm);
		et_areaNo = (TextView) findViewById(R.id.et_register_areano);
		BankNoName = (TextView) findViewById(R.id.bankNoName);
		et_addr = (EditText) findViewById(R.id.et_register_addr);

		iv_id09Name = (ImageView) findViewById(R.id.iv_register_id09); // 门店照片
		iv_id06Name = (ImageView) findViewById(R.id.iv_register_id06); // 营执照片
		iv_id03Name = (ImageView) findViewById(R.id.iv_register_id03); // 身份证照片
		iv_card08Name = (ImageView) findViewById(R.id.iv_register_card08); // 银行卡照片

		preview03 = (ImageView) findViewById(R.id.preview03); // 预览身份证照片
		preview06 = (ImageView) findViewById(R.id.preview06); // 预览营执照片
		preview08 = (ImageView) findViewById(R.id.preview08); // 预览银行卡照片
		preview09 = (ImageView) findViewById(R.id.preview09); // 门店照片

		showImg = (ImageView) findViewById(R.id.showImg);
		close = (ImageView) findViewById(R.id.closeShow);
		infolayout = (LinearLayout) findViewById(R.id.infolayout);
		showlayout = (RelativeLayout) findViewById(R.id.showlayout);
		registerBt = (Button) findViewById(R.id.bt_register);
		back = (ImageView) findViewById(R.id.register_back);

		registerBt.setOnClickListener(this);
		iv_id09Name.setOnClickListener(this);
		iv_id06Name.setOnClickListener(this);
		iv_id03Name.setOnClickListener(this);
		iv_card08Name.setOnClickListener(this);
		BankNoName.setOnClickListener(this);
		preview09.setOnClickListener(this);
		preview08.setOnClickListener(this);
		preview06.setOnClickListener(this);
		preview03.setOnClickListener(this);
		close.setOnClickListener(this);
		back.setOnClickListener(this);

		ViewClickEffect.Click(iv_id09Name);
		ViewClickEffect.Click(iv_id06Name);
		ViewClickEffect.Click(iv_id03Name);
		ViewClickEffect.Click(iv_card08Name);
		ViewClickEffect.Click(registerBt);

		// Gives the bank spinner one placeholder entry before any lookup has run.
		if (bank.size() == 0) {
			bank.add("暂无联行号数据");
		}

		// 设置省份Spinner适配器
		proviceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provice);
		proviceAdapter.setDropDownViewResource(R.layout.spinner_style);
		sp_provice.setAdapter(proviceAdapter);
		sp_provice.setSelection(proviceIndex, true);
		// Reads the province name at proviceIndex, so it needs the province query to have returned
		// at least one row.
		proviceOfaddr = provice.get(proviceIndex);

		// 设置城市数据，修改模式下定位到已有地区
		if (registerInfo != null && isNotEmpty(registerInfo.getAreaNo())) {
			getCityData(proviceCode, registerInfo.getAreaNo());
		} else {
			getCityData(proviceCode, null);
		}

		// 设置城市Spinner适配器
		cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, city);
		cityAdapter.setDropDownViewResource(R.layout.spinner_style);
		sp_city.setAdapter(cityAdapter);
		sp_city.setSelection(cityIndex, true);
		if(city.size() == 0){
			cityIndex = 0;
		}
		// Records the starting city name for the address, and shows that city's code in the area
		// field.
		cityOfaddr = city.get(cityIndex);
		// 设置默认所在地区
		setText(et_areaNo, Code.get(cityIndex));

		// 省份条目监听
		OnItemSelectedListener listener = new OnItemSelectedListener() {
			// Changing the province shows the province KEY as the area, reloads the cities for
			// that KEY, and installs a fresh adapter over the refilled city list so the city
			// spinner redraws.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setText(et_areaNo, provicecity.get(position).getKEY());
				proviceOfaddr = provice.get(position);
				// 获取市信息
				getCityData(provicecity.get(position).getKEY(), null);

				cityAdapter = new ArrayAdapter<String>(RegisterActivity.this,
						android.R.layout.simple_spinner_item, city);
				cityAdapter.setDropDownViewResource(R.layout.spinner_style);

				sp_city.setAdapter(cityAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		sp_provice.setOnItemSelectedListener(listener);

		// 市
		OnItemSelectedListener listener2 = new OnItemSelectedListener() {
			// position indexes citydistrict and city, which getCityData fills in step. The area
			// field becomes that city's KEY.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setText(et_areaNo, citydistrict.get(position).getKEY());
				cityOfaddr = city.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		sp_city.setOnItemSelectedListener(listener2);

		// 区县
		OnItemSelectedListener listener3 = new OnItemSelectedListener() {
			// position indexes Code and district, which getDistrict fills together.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setText(et_areaNo, Code.get(position));
				districtOfadd = district.get(position);
				LogShow("districtOfadd", districtOfadd);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		sp_district.setOnItemSelectedListener(listener3);

	}

	// Wraps four text fields in InputEditText watchers, with the delete-icon hook left empty, and
	// attaches them.
	private void InputListener() {
		// 公司名
		inputedittext1 = new InputEditText(1,
				et_merchtName) {
			@Override
			public void showDelImg(boolean b) {
			}
		};

		// 联系人姓名
		inputedittext2 = new InputEditText(1,
				et_accountName) {
			@Override
			public void showDelImg(boolean b) {
			}
		};

		// 详细地址
		inputedittext3 = new InputEditText(1,
				et_addr) {
			@Override
			public void showDelImg(boolean b) {
			}
		};

		// 账户姓名
		inputedittext6 = new InputEditText(1,
				et_settleAcctName) {
			@Override
			public void showDelImg(boolean b) {
			}
		};

		et_merchtName.addTextChangedListener(inputedittext1);
		et_accountName.addTextChangedListener(inputedittext2);
		et_addr.addTextChangedListener(inputedittext3);
		et_settleAcctName.addTextChangedListener(inputedittext6);

	}

	/**
	 * 获取用户输入信息
	 */
	public void getInput() {
		// Copies the current field text into the String fields. It must run before checkParams and
		// uploadFile, which read only those copies.
		merchtName = et_merchtName.getText().toString(); // 公司名
		accountName = et_accountName.getText().toString();// 账户姓名
		pwd = et_pwd.getText().toString();// 密码
		confirmPwd = et_confirmPwd.getText().toString(); // 确认密码
		identifyNo = et_identifyNo.getText().toString(); // 身份证号码
		phoneNum = et_phoneNum.getText().toString(); // 手机号码
		email = et_email.getText().toString(); // 邮箱
		ageuserName = et_ageuserName.getText().toString(); // 代理商提交
		settleAcct = et_settleAcct.getText().toString(); // 账号
		settleAcctName = et_settleAcctName.getText().toString(); // 账户姓名
		speSettledsDetail = BankNoName.getText().toString(); // 开户行名称
		areaNo = et_areaNo.getText().toString(); // 所在地区
		addr = et_addr.getText().toString(); // 详细地址
		// A district name of "无" becomes empty.
		if ("无".equals(districtOfadd)) {
			districtOfadd = "";
		}

		// Province name, then city name, then the typed address. With names of lengths 2 and 3 and
		// a typed "xyz", the result is 8 characters. showRegisterInfo later strips the first 5.
		address = proviceOfaddr + cityOfaddr + addr;
	}

	/**
	 * 检测参数 信息是否完整、有效 @return 错误码
	 */
	public int checkParams() {
		// Returns the first failing rule in this order: 1 for any empty field (photos and branch
		// number included), 2 for phone length, 3 for email, 4 for password mismatch, 6 for
		// account length, and 5 for an all-zero password. For example, with everything valid
		// except a password of "00000000", the result is 5.
		boolean checkStr = isNotEmpty(merchtName)
				&& isNotEmpty(accountName) && isNotEmpty(pwd)
				&& isNotEmpty(confirmPwd) && isNotEmpty(identifyNo)
				&& isNotEmpty(phoneNum) && isNotEmpty(email)
				&& isNotEmpty(settleAcct) && isNotEmpty(settleAcctName)
				&& isNotEmpty(speSettledsDetail) && isNotEmpty(openStlno)
				&& isNotEmpty(addr) && isNotEmpty(address)
				&& isNotEmpty(id03Name) && isNotEmpty(id06Name)
				&& isNotEmpty(id09Name) && isNotEmpty(card08Name);
		// Checks the phone number against a length of 11 through Utils.
		boolean checkPhoneNum = Utils.verificateStrLength(phoneNum, 11); // 输入的手机号码长度是否正确
		boolean checkEmail = isEmail(email);
		boolean checkPwd = confirmPwd.equals(pwd);
		boolean equals = "00000000".equals(pwd);
		// The account length must be from 15 to 20 inclusive. 16 digits pass, while 14 or 21 fail
		// with code 6.
		boolean checkStlAcct = (isNotEmpty(settleAcct)&&(settleAcct.length()>=15) && (settleAcct.length()<=20));

		LogShow("merchtName", merchtName + "");
		LogShow("accountName", accountName + "");
		LogShow("email", email + "");
		LogShow("settleAcct", settleAcct + "");
		LogShow("settleAcctName", settleAcctName + "");
		LogShow("openStlno", openStlno + "");
		LogShow("addr", addr + "");
		LogShow("address", address + "");
		LogShow("speSettledsDetail", speSettledsDetail + "");

		// Checks run in a fixed order, so a bad phone number reports 2 even if the email is also
		// bad.
		if (checkStr && checkPhoneNum && checkEmail && checkPwd  && checkStlAcct && !equals) {
			return 0;
		} else if (!checkStr) { // 存在空输入框
			return 1;
		} else if (!checkPhoneNum) { // 手机号码有误
			return 2;
		} else if (!checkEmail) { // 邮箱有误
			return 3;
		} else if (!checkPwd) {
			return 4;
		} else if(!checkStlAcct){
			return 6;
		}else{
			return 5;
		}
	}

	/**
	 * 获取所有省份
	 */
	public void getProviceData() {
		// Loads the rows whose DESCR is "156" as the province list. Every row is added, so the
		// cursor position i equals the spinner position.
		SQLiteDatabase db = initDatabase();
		Cursor cursor = db.rawQuery(
				"select * from CST_SYS_PARAM where DESCR = ?", new String[] { "156"});
		int num = cursor.getCount();
		for (int i = 0; i < num; i++) {
			if (cursor.moveToPosition(i)) {
				String OWNER = cursor.getString(cursor.getColumnIndex("OWNER"));
				String KEY = cursor.getString(cursor.getColumnIndex("KEY"));
				String RESERVE = cursor
						.getString(cursor.getColumnIndex("RESERVE"));
				String TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
				// The name is trimmed, and proviceStrLength is the length of the trimmed name.
				String VALUE = cursor.getString(cursor.getColumnIndex("VALUE"))
						.trim();
				String DESCR = cursor.getString(cursor.getColumnIndex("DESCR"));
				if(KEY.equals(proviceCode)){
					proviceIndex = i;
					proviceStrLength = VALUE.length();
				}
				ProviceCity pc = new ProviceCity(OWNER, KEY, TYPE, VALUE,
						DESCR, RESERVE);
				provice.add(VALUE);
				provicecity.add(pc);
			}
		}
		cursor.close();
	}

	/**
	 * 获取城市数据
	 */
	public void getCityData(String code, String districtStr) {
		// Clears the three parallel city lists, then loads the rows whose DESCR equals code,
		// keeping those with OWNER "CITY".
		city.clear();
		Code.clear();
		citydistrict.clear();
		SQLiteDatabase db = initDatabase();
		Cursor cursor = db.rawQuery(
				"select * from CST_SYS_PARAM where DESCR = ?", new String[] { code});
		int num = cursor.getCount();
		for (int i = 0; i < num; i++) {
			if (cursor.moveToPosition(i)) {
				String OWNER = cursor.getString(cursor.getColumnIndex("OWNER"));
				String KEY = cursor.getString(cursor.getColumnIndex("KEY"));
				String RESERVE = cursor
						.getString(cursor.getColumnIndex("RESERVE"));
				String TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
				String VALUE = cursor.getString(cursor.getColumnIndex("VALUE"))
						.trim();
				String DESCR = cursor.getString(cursor.getColumnIndex("DESCR"));
				// i is the cursor position, not the position in the city list. The two line up
				// while every earlier row is a CITY row.
				if (districtStr!=null&&KEY.equals(districtStr)) {
					cityIndex = i;
					cityStrLength = VALUE.length();
				}

				if ("CITY".equals(OWNER)) {
					CityDistrict cd = new CityDistrict(OWNER, KEY, TYPE, VALUE,
							DESCR, RESERVE);
					citydistrict.add(cd);
					city.add(VALUE);
					Code.add(KEY);
				}
			}
		}
		cursor.close();
	}

	/**
	 * 获取区县数据
	 */
	public void getDistrict(String code, String districtStr) {
		// Loads the rows under a city code and keeps those with OWNER "AREA" in district and Code.
		LogShow("cityNo", code);
		district.clear();
		SQLiteDatabase db = initDatabase();
		Cursor cursor = db.rawQuery(
				"select * from CST_SYS_PARAM where DESCR = ?", new String[] { code });
		int num = cursor.getCount();
		// Code is cleared only when rows exist. An empty result therefore leaves the city codes in
		// Code.
		if (num > 0) {
			Code.clear();
		}
		for (int i = 0; i < num; i++) {
			if (cursor.moveToPosition(i)) {
				String OWNER = cursor.getString(cursor.getColumnIndex("OWNER"));
				String KEY = cursor.getString(cursor.getColumnIndex("KEY"));
				String VALUE = cursor.getString(cursor.getColumnIndex("VALUE"))
						.trim();
				if (districtStr!=null&&KEY.equals(districtStr)) {
					districtIndex = i;
					districtStrLength = VALUE.length();
				}
				if ("AREA".equals(OWNER)) {
					district.add(VALUE);
					Code.add(KEY);
				}
			}
		}
		LogShow("district length", district.size() + "");
	}

	/**
	 * 打开数据库
	 * 
	 * @return db
	 */
	public SQLiteDatabase initDatabase() {
		// Uses "test.db" in the app's database directory. The handle is reopened if it was never
		// opened or has been closed, and openOrCreateDatabase creates the file if it is missing.
		String path = getDatabasePath("test.db").getPath();
		if (database == null || !database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(path, null);
		}
		return database;
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// Builds a new dialog on each call and replaces the field. The handler, onEvent and
		// closeActivity dismiss whichever one the field holds.
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(msg);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Resets the shared intent. The photo and camera branches replace it before they use it.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.bankNoName:
			showBankNoDialog();
			break;
		case R.id.bt_register:
			// getInput must precede checkParams. HttpMode 2 sends the runnable down the upload
			// branch.
			getInput();
			HttpMode = 2;
			LogShow("address", address);
			switch (checkParams()) {
			case 0:
				showProgressDialog(submitTips);
				new Thread(runnable).start();
				break;
			case 1:
				ToastManager.show(mContext, "必填项不能为空");
				break;
			case 2:
				ToastManager.show(mContext, "手机号码格式不正确");
				break;
			case 3:
				ToastManager.show(mContext, "邮箱格式不正确");
				break;
			case 4:
				ToastManager.show(mContext, "密码不一致");
				break;
			case 5:
				ToastManager.show(mContext, "请勿使用8个0作为密码");
				break;
			case 6:
				ToastManager.show(mContext, "仅支持15到20位长度的结算银行卡号");
				break;
			}

			break;
		case R.id.getOpenBankNo:
			// Both bank fields exist only after showBankNoDialog has inflated its layout. This
			// button lives in that dialog.
			String key = et_speSelltedsDetail.getText().toString();
			bankKey = et_register_bankkey.getText().toString();
			if (Utils.isNetworkAvailable(this)) {
				if (isNotEmpty(key) && isNotEmpty(bankKey)) {
					showProgressDialog("正在加载...");
					getBankNoJson(key, bankKey);
				} else {
					ToastManager.show(mContext, "必填项不能为空");
				}
			} else {
				ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
			}
			break;
		case R.id.iv_register_id09:
			// The static IMGFLAG is what onActivityResult reads to decide which photo slot the
			// returned image fills.
			RegisterUserInfo.IMGFLAG = 9;
			ImgFlag = 9;
			imgFlag = "09";
			showTipsDialog("系统提示", "请选择图片来源");
			break;
		case R.id.iv_register_id06:
			ImgFlag = 6;
			RegisterUserInfo.IMGFLAG = 6;
			imgFlag = "06";
			showTipsDialog("系统提示", "请选择图片来源");
			break;
		case R.id.iv_register_id03:
			ImgFlag = 3;
			RegisterUserInfo.IMGFLAG = 3;
			imgFlag = "03";
			showTipsDialog("系统提示", "请选择图片来源");
			break;
		// The cancel button of the tips dialog opens the gallery. Request code 1 matches the
		// gallery branch of onActivityResult.
		case R.id.tipsBtCancel: // 从相册选取
			tipsDialog.dismiss();

			// 访问gallery
			intent = null;
			intent = new Intent(Intent.ACTION_PICK, null);
			// 指定内容源
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");

			startActivityForResult(intent, 1);
			break;
		// The confirm button starts the camera path. It creates the output directories, then
		// requests the permissions under code 110. The capture itself starts in doWork, either
		// from onPermissionsPass or from onRequestPermissionsResult.
		case R.id.tipsBtConfirm: // 拍照
			tipsDialog.dismiss();

			// 设置拍照路径
			if (PropertiesUtil.setOutputDir(FinalConstant.REGISTRE_PATH)
					&& PropertiesUtil.setOutputDir(FinalConstant.REGISTRE_PATH_TEMP)) {

				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				PermissionUtils.checkPermissions(RegisterActivity.this,110,this,MyPermissions.CAMERA,MyPermissions.READ_EXTERNAL_STORAGE,MyPermissions.WRITE_EXTERNAL_STORAGE);
			}

			break;
		case R.id.iv_register_card08:
			RegisterUserInfo.IMGFLAG = 8;
			ImgFlag = 8;
			imgFlag = "08";
			showTipsDialog("系统提示", "请选择图片来源");

			break;
		// Preview reads the copy written by onActivityResult rather than the original file. It
		// recycles the previous enlarged bitmap first, then swaps the form layout for the
		// full-size view.
		case R.id.preview09:
			try {
				if (isNotEmpty(id09Name)) {
					if (showBitmap != null && !showBitmap.isRecycled()) {
						showBitmap.recycle();
					}

					showBitmap = Utils
							.readBitMap(FinalConstant.REGISTRE_PATH
									+ "09.jpg");
					showImg.setImageBitmap(showBitmap);
					infolayout.setVisibility(View.GONE);
					showlayout.setVisibility(View.VISIBLE);

				} else {
					ToastManager.show(mContext, "暂未选择图形文件");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.preview06:
			try {
				if (isNotEmpty(id06Name)) {
					if (showBitmap != null && !showBitmap.isRecycled()) {
						showBitmap.recycle();
					}

					showBitmap = Utils
							.readBitMap(FinalConstant.REGISTRE_PATH
									+ "06.jpg");
					showImg.setImageBitmap(showBitmap);
					infolayout.setVisibility(View.GONE);
					showlayout.setVisibility(View.VISIBLE);
				} else {
					ToastManager.show(mContext, "暂未选择图形文件");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.preview08:
			try {
				if (isNotEmpty(card08Name)) {
					if (showBitmap != null && !showBitmap.isRecycled()) {
						showBitmap.recycle();
					}

					showBitmap = Utils
							.readBitMap(FinalConstant.REGISTRE_PATH
									+ "08.jpg");
					showImg.setImageBitmap(showBitmap);
					infolayout.setVisibility(View.GONE);
					showlayout.setVisibility(View.VISIBLE);
				} else {
					ToastManager.show(mContext, "暂未选择图形文件");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.preview03:
			try {
				if (isNotEmpty(id03Name)) {
					if (showBitmap != null && !showBitmap.isRecycled()) {
						showBitmap.recycle();
					}

					showBitmap = Utils
							.readBitMap(FinalConstant.REGISTRE_PATH
									+ "03.jpg");
					showImg.setImageBitmap(showBitmap);
					infolayout.setVisibility(View.GONE);
					showlayout.setVisibility(View.VISIBLE);
				} else {
					ToastManager.show(mContext, "暂未选择图形文件");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Restores the form and frees the enlarged bitmap.
		case R.id.closeShow:
			showlayout.setVisibility(View.GONE);
			infolayout.setVisibility(View.VISIBLE);
			if (showBitmap != null && !showBitmap.isRecycled()) {
				showBitmap.recycle();
			}

			break;
		// speSettledsDetail is set by the bank spinner listener, so confirming requires a real
		// branch to be chosen. The list is then reset to the placeholder, while openStlno keeps
		// the chosen branch number.
		case R.id.BankNoConfirm:
			if (isNotEmpty(speSettledsDetail)) {
				setText(BankNoName, speSettledsDetail);
				BankNoDialog.dismiss();
				bank.clear();
				mBankNoEntity.clear();
				bank.add("暂无联行号数据"); // 当前的选择将会失效
			} else {
				ToastManager.show(mContext, "请选择开户行");
			}

			break;
		// Resets the list. Any branch already picked in the spinner stays in openStlno and
		// speSettledsDetail.
		case R.id.BankNoCancel:
			BankNoDialog.dismiss();
			bank.clear();
			mBankNoEntity.clear();
			bank.add("暂无联行号数据"); // 当前的选择将会失效
			break;
		case R.id.register_back:
			closeActivity();
			break;
		}
	}

	/**
	 * 商家开户行信息推送回调
	 * 
	 * @param message
	 * @throws JSONException
	 */
	public void onEvent(TcpRequestMessage message) throws JSONException {
		// EventBus calls this while the activity is registered between onStart and onStop. This
		// method name runs on the posting thread, so toasts go through the handler and the adapter
		// refresh goes through runOnUiThread.
		if (showProDialog != null && showProDialog.isShow()) {
			showProDialog.dismiss();
		}

		// A message code other than 1 is reported as a failed request.
		if (message.getCode() == 1) {
			LogShow("msg:", (new String(message.getTcpRequestMessage())));

			JSONObject josnMessage = message.getTcpRequestJosnMessage();
			// A server code of "0" carries bankList as a JSON array of objects with openstlNo and
			// bankName.
			if (josnMessage.get("code").toString().equals("0")) {
				if (josnMessage.get("bankList").toString().length() > 0) {
					String bankListJsonStr = josnMessage.get("bankList")
							.toString();
					JSONArray jsonArray = new JSONArray(bankListJsonStr);

					bank.clear();
					mBankNoEntity.clear();
					if (jsonArray.length() > 0) {
						// The prompt sits at position 0, so spinner position p maps to
						// mBankNoEntity index p - 1. With 3 banks, bank holds 4 entries, and
						// picking position 2 selects entity 1.
						bank.add("请选择开户行");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							BankNoEntity bankno = new BankNoEntity(jsonObject
									.get("openstlNo").toString(), jsonObject
									.get("bankName").toString());
							bank.add(bankno.getBankName());

							mBankNoEntity.add(bankno);
						}
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "未查询到相关联行号信息";
						handler.sendMessage(msg);
						bank.add("暂无联行号数据");
					}
				}
			} else {
				Message msg = new Message();
				msg.what = 2;
				// The failure text prefix follows the current mode.
				if (Mode.equals("MODIFY_INFOR")) {
					msg.obj = "修改失败" + josnMessage.getString("message");
				} else {
					msg.obj = "注册失败" + josnMessage.getString("message");
				}
				handler.sendMessage(msg);
			}

		} else {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = "请求失败";
			handler.sendMessage(msg);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// bankNoAdapter exists once showBankNoDialog has run. When results exist, confirm
				// is shown and the query button is hidden.
				bankNoAdapter.notifyDataSetChanged();
				if (mBankNoEntity.size() > 0) {
					BankNoConfirm.setVisibility(View.VISIBLE);
					getOpenBankNo.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * 上传注册信息及图片
	 * 
	 * @return 服务端返回码，0为成功；异常时返回-1
	 */
	private int uploadFile() {

		// Builds File objects from the four copy paths that checkParams required to be non-empty.
		id06NameFile = new File(id06Name);
		id03NameFile = new File(id03Name);
		card08NameFile = new File(card08Name);
		id09NameFile = new File(id09Name);

		// The URL is plain HTTP to Construction.HOST on port 80, plus the mode path.
		HttpPost httpPost = new HttpPost("http://" + Construction.HOST + ":80"
				+ URLImp);
		LogShow("URLImp", URLImp);
		// Browser-compatible mode with UTF-8, so the Chinese text parts are sent as UTF-8.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// 将字符串添加到http协议
			reqEntity.addPart("mchntNm", new StringBody(merchtName.trim(),
					Charset.forName("UTF-8")));
			reqEntity.addPart("userName", new StringBody(accountName.trim(),
					Charset.forName("UTF-8")));
			reqEntity.addPart("passWord", new StringBody(pwd.trim(),
					Charset.forName("UTF-8")));
			reqEntity.addPart("identifyNo", new StringBody(identifyNo.trim(),
					Charset.forName("UTF-8")));
			reqEntity.addPart("telNo",
					new StringBody(phoneNum.trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("speSettleDs", new StringBody(
					speSettledsDetail.trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("settleAcctNm", new StringBody(
					settleAcctName.trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("settleAcct",
					new StringBody(settleAcct.trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("areaNo",
					new StringBody(areaNo.trim(), Charset.forName("UTF-8")));

			// ageUserName is sent even when blank, as an empty part.
			if (Utils.isNotEmpty(ageuserName)) {
				reqEntity.addPart("ageUserName", new StringBody(
						ageuserName.trim(), Charset.forName("UTF-8")));
			} else {
				reqEntity.addPart("ageUserName",
						new StringBody("", Charset.forName("UTF-8")));
			}
			// The "addr" part carries the combined province, city and street string, not just the
			// typed text.
			reqEntity.addPart("addr",
					new StringBody(address.trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("openStlno", new StringBody(openStlno.trim(),
					Charset.forName("UTF-8")));
			reqEntity.addPart("mail",
					new StringBody(email.trim(), Charset.forName("UTF-8")));

			// The part names "03", "06", "08" and "09" match the photo slots used throughout the
			// activity.
			reqEntity.addPart("03", new FileBody(id03NameFile));
			reqEntity.addPart("06", new FileBody(id06NameFile));
			reqEntity.addPart("08", new FileBody(card08NameFile));
			reqEntity.addPart("09", new FileBody(id09NameFile));

			httpPost.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			StringBuilder sb = new StringBuilder();

			String s = "";
			// Lines are joined without separators before JSON parsing.
			while ((s = reader.readLine()) != null) {
				sb.append(s);
			}
			reader.close();

			JSONObject json = new JSONObject(sb.toString());
			String code = json.getString("code").trim();
			resultMsg = json.getString("message").trim();

			// A non-numeric code throws, and the catch below turns that into Result.
			return Integer.parseInt(code);

		} catch (Exception e) {
			e.printStackTrace();
			resultMsg = "请求失败";
			return Result;
		} finally {
			// Runs on success and failure alike to release the client's connections.
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * 获取商家开户行
	 * 
	 * @param key
	 *            开户行名称
	 * @param keyword
	 *            关键字
	 */
	private void getBankNoJson(String key, String keyword) {
		// Resets the bank list to the placeholder at position 0, then sends the query over TCP to
		// FinalConstant.GETOPENBANKNO on port 8088. The reply arrives later through onEvent. It
		// passes the bankKey field, which onClick set from the same text as keyword.
		try {
			bank.clear();
			bank.add("暂无联行号数据");
			bankNoIndex = 0;
			sp_bankNo.setSelection(bankNoIndex, true);
			bankNoAdapter.notifyDataSetChanged();
			TcpRequest.messtype = 0;
			TcpRequest tcpRequest = new TcpRequest(FinalConstant.GETOPENBANKNO,
					8088);
			BankNo bankNo = new BankNo(mContext, key, bankKey);
			tcpRequest.request(bankNo.getMessage().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示提示框
	 * @param title 标题
	 * @param msg 消息
	 */
	public void showTipsDialog(String title, String msg) {
		// The dialog's buttons call back into this activity's onClick as tipsBtCancel (gallery)
		// and tipsBtConfirm, which is labelled "拍照".
		tipsDialog = new TipsDiaolg(this);

		tipsDialog.builder().setCancelable(false);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(title);
		tipsDialog.setBtText(null, "拍照");
		tipsDialog.setContentText(msg);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.setBtVisiable(0, 1);
		tipsDialog.show();
	}

	private ImageView iv_id09Name;// 门店照片
	private ImageView iv_id06Name;// 营执照片
	private ImageView iv_id03Name;// 身份证照片
	private ImageView iv_card08Name;// 银行卡照片

	private ImageView preview03;// 预览身份证照片
	private ImageView preview06;// 预览营执照片
	private ImageView preview08;// 预览银行卡照片
	private ImageView preview09;// 预览门店照片

	private static String imgFlag;

	private TextView register_title_content;

	// 处理相册选取或拍照返回的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 resolves the gallery URI to a file path, and request 2 uses the camera file
		// from doWork. After a type check, the image is read with its rotation, and IMGFLAG
		// chooses the slot. The bitmap is loaded into that slot's thumbnail, with the slot's copy
		// path passed to Utils.readBitMap. The name field then points at that copy for preview and
		// upload.
		try {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 1: // 相册
					RegisterUserInfo.IMGPATH = getAbsoluteImagePath(
							(Activity) mContext, data.getData());
					break;
				case 2: // 拍照
					if (file != null) {
						RegisterUserInfo.IMGPATH = file.getAbsolutePath();
					}
					break;
				}
				// The failure toast asks for jpg or png.
				if (Utils.checkImgType(RegisterUserInfo.IMGPATH)) {
					try {
						int degree = Utils
								.readPictureDegree(RegisterUserInfo.IMGPATH);
						switch (RegisterUserInfo.IMGFLAG) {
						case 3:// 身份证照片
							// If readBitMap throws, the catch leaves id03Name holding the source
							// path, because the reassignment below is skipped. The other three
							// slots behave the same way.
							id03Name = RegisterUserInfo.IMGPATH;
							if (id03Bitmap != null && !id03Bitmap.isRecycled()) {
								id03Bitmap.recycle();
							}
							id03Bitmap = Utils.readBitMap(mContext,
									RegisterUserInfo.IMGPATH, 4, 0,
									FinalConstant.REGISTRE_PATH + "03.jpg",
									degree);
							iv_id03Name.setImageBitmap(id03Bitmap);
							id03Name = FinalConstant.REGISTRE_PATH + "03.jpg";
							break;
						case 6: // 营业执照照片
							id06Name = RegisterUserInfo.IMGPATH;
							if (id06Bitmap != null && !id06Bitmap.isRecycled()) {
								id06Bitmap.recycle();
							}
							id06Bitmap = Utils.readBitMap(mContext,
									RegisterUserInfo.IMGPATH, 4, 0,
									FinalConstant.REGISTRE_PATH + "06.jpg",
									degree);
							iv_id06Name.setImageBitmap(id06Bitmap);
							id06Name = FinalConstant.REGISTRE_PATH + "06.jpg";
							break;
						case 8: // 银行卡照片
							card08Name = RegisterUserInfo.IMGPATH;
							if (id08Bitmap != null && !id08Bitmap.isRecycled()) {
								id08Bitmap.recycle();
							}
							id08Bitmap = Utils.readBitMap(mContext,
									RegisterUserInfo.IMGPATH, 4, 0,
									FinalConstant.REGISTRE_PATH + "08.jpg",
									degree);

							iv_card08Name.setImageBitmap(id08Bitmap);
							card08Name = FinalConstant.REGISTRE_PATH + "08.jpg";
							break;
						case 9: // 门店照片
							id09Name = RegisterUserInfo.IMGPATH;
							if (id09Bitmap != null && !id09Bitmap.isRecycled()) {
								id09Bitmap.recycle();
							}
							id09Bitmap = Utils.readBitMap(mContext,
									RegisterUserInfo.IMGPATH, 4, 0,
									FinalConstant.REGISTRE_PATH + "09.jpg",
									degree);
							iv_id09Name.setImageBitmap(id09Bitmap);
							id09Name = FinalConstant.REGISTRE_PATH + "09.jpg";
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastManager.show(mContext, "请选择正确的图片格式(jpg/png)");
				}
			}
			// Reached only when nothing above threw.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public static String getAbsoluteImagePath(Activity context, Uri uri) {

		// Queries the DATA column through a CursorLoader, running loadInBackground on the calling
		// thread. On any exception, including a null cursor, it falls back to the path part of the
		// URI.
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, uri, proj, null, null,
				null);
		Cursor cursor = loader.loadInBackground();
		try {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 查询失败时直接取uri路径
		return uri.getPath();
	}

	/**
	 * 文件重命名
	 * 
	 * @param oldPath
	 *            原文件路径
	 * @param newPath
	 *            新文件路径
	 */
	public void renameFile(String oldPath, String newPath) {
		// Renames only an existing file that is not a directory. The renameTo result is ignored.
		File file = new File(oldPath);
		if (file.exists()) {
			if (!file.isDirectory()) {
				file.renameTo(new File(newPath));
			}
		}
	}

	/**
	 * 显示开户银行选择提示框
	 */
	public void showBankNoDialog() {
		// Inflates a fresh dialog layout on each call and reassigns the view fields that onClick,
		// onEvent and onTextChanged use. The activity itself watches both inputs, so any edit
		// shows the query button and hides confirm, forcing a new lookup after changes.
		showBuilder = new AlertDialog.Builder(this);

		View bankNolayout = LayoutInflater.from(this).inflate(
				R.layout.bankno_layout, null);
		et_speSelltedsDetail = (EditText) bankNolayout
				.findViewById(R.id.et_register_spesettleds);
		et_register_bankkey = (EditText) bankNolayout
				.findViewById(R.id.et_register_bankkey);

		inputedittext4 = new InputEditText(1,
				et_speSelltedsDetail) {

			@Override
			public void showDelImg(boolean b) {
			}
		};
		et_speSelltedsDetail.addTextChangedListener(inputedittext4);

		inputedittext5 = new InputEditText(1,
				et_register_bankkey) {

			@Override
			public void showDelImg(boolean b) {
			}
		};
		et_register_bankkey.addTextChangedListener(inputedittext5);

		getOpenBankNo = (TextView) bankNolayout.findViewById(R.id.getOpenBankNo);
		BankNoConfirm = (TextView) bankNolayout.findViewById(R.id.BankNoConfirm);
		BankNoCancel = (TextView) bankNolayout.findViewById(R.id.BankNoCancel);
		sp_bankNo = (Spinner) bankNolayout.findViewById(R.id.sp_BankNo);

		getOpenBankNo.setOnClickListener(this);
		BankNoConfirm.setOnClickListener(this);
		BankNoCancel.setOnClickListener(this);

		et_speSelltedsDetail.addTextChangedListener(this);
		et_register_bankkey.addTextChangedListener(this);

		ViewClickEffect.Click(getOpenBankNo);

		bankNoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, bank);

		bankNoAdapter.setDropDownViewResource(R.layout.spinner_style);
		sp_bankNo.setAdapter(bankNoAdapter);

		// Restores the last selection index, which getBankNoJson resets to 0.
		sp_bankNo.setSelection(bankNoIndex, true);
		OnItemSelectedListener listener4 = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// 第0项为提示语，实际数据从第1项开始
				if (position > 0) {
					// The position - 1 offset skips the prompt at position 0.
					openStlno = mBankNoEntity.get(position - 1).getOpenstlNo();
					speSettledsDetail = mBankNoEntity.get(position - 1)
							.getBankName().toString();

					LogShow("已选择bankNo", openStlno + "");
				} else {
					// Selecting the prompt clears speSettledsDetail, so BankNoConfirm refuses
					// until a branch is chosen.
					speSettledsDetail = null;
				}
				LogShow("已选择speSettledsDetail", speSettledsDetail + "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		sp_bankNo.setOnItemSelectedListener(listener4);

		showBuilder.setView(bankNolayout);

		BankNoDialog = showBuilder.show();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat from a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Dismisses the open dialogs before finishing, so their windows do not outlive the activity.
	// onDestroy also calls this.
	public void closeActivity() {
		if (showProDialog != null && showProDialog.isShow()) {
			showProDialog.dismiss();
		}

		if (BankNoDialog != null) {
			BankNoDialog.dismiss();
		}

		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		try {
			// Frees the four thumbnail bitmaps and closes the cached database. Errors are printed
			// and skipped, so super.onDestroy still runs.
			safeReleaseBitmap(id03Bitmap);
			safeReleaseBitmap(id06Bitmap);
			safeReleaseBitmap(id08Bitmap);
			safeReleaseBitmap(id09Bitmap);
			if (database != null) {
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		closeActivity();
		super.onDestroy();

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Registered only while started, so bank replies posted while the activity is stopped do
		// not reach onEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the two bank dialog fields register this watcher, and they do so after
		// getOpenBankNo and BankNoConfirm are assigned.
		getOpenBankNo.setVisibility(View.VISIBLE);
		BankNoConfirm.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 权限已授予回调，开始拍照
	 */
	@Override
	public void onPermissionsPass() {
		// PermissionUtils calls this through OnPermissionsPass when the camera permissions are in
		// place.
		doWork();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	//开启权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 110 matches the camera check in onClick. If permission is denied, the app settings
		// page opens and a toast asks for the grant.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 110://拍照
				if (PermissionUtils.verifyPermissions(grantResults)) {
					doWork();
				} else {
					PermissionUtils.startAppSettings(mContext);
					ToastManager.show(mContext,"权限未授受，请在设置权限管理授权");
				}
				break;

		}
	}

	// Creates the output directories and closes the tips dialog. It names the capture file from
	// Utils.getSysMTime plus ".jpg" in the temp directory and keeps it in file for the camera
	// branch of onActivityResult.
	private void doWork() {

		intent = null;
		Utils.setOutputDir(FinalConstant.REGISTRE_PATH);
		Utils.setOutputDir(FinalConstant.REGISTRE_PATH_TEMP);

		if (tipsDialog!=null){
			tipsDialog.dismiss();
		}

		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		file = new File(FinalConstant.REGISTRE_PATH_TEMP
				.concat(Utils.getSysMTime(mContext).concat(
						".jpg")));

		LogShow("file create", file.getAbsolutePath());

		// From API 23 it uses a FileProvider content URI with a read grant, and the authority must
		// match a provider declared in the manifest. Older versions pass a plain file URI.
		if (Build.VERSION.SDK_INT >= 23) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			imgUri = FileProvider.getUriForFile(mContext, "com.evdeto.jltpay.fileprovider", file);
		} else {
			imgUri = Uri.fromFile(file);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", false); // 全屏
		// Request code 2 matches the camera branch in onActivityResult.
		startActivityForResult(intent, 2);

	}

}
