/*
 * Shows a bottom comment sheet where the user picks a 1 to 3 star rating and types text, then
 * posts both to the comment endpoint with the content type, target id and user id. The constructor
 * wires a rating listener that keeps grade and the rating label in step. It also adds a text
 * watcher that enables the submit button only while text is present, and a touch listener that
 * dismisses the sheet on releases above it. saveComment shares one progress dialog across the HTTP
 * callbacks and dismisses the window only after a successful reply.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评论弹出窗口
 */
public class PopupCommentWindow extends PopupWindow {

	private Context mContext;
	private View mMenuView;
	private RatingBar mRatingBar;
	private EditText mEtComment;
	private Button mBtnComment;
	private String mType;
	private String mId;
	private String mUserid;
	/**
	 * Rating sent with the comment; starts at 3 to match the initial setStar(3) in the
	 * constructor.
	 */
	private Integer grade = 3;

	public PopupCommentWindow(final Context context, String type, String id,
			String userid) {
		super(context);
		this.mContext = context;
		this.mType = type;
		this.mId = id;
		this.mUserid = userid;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_comment, null);
		final TextView mTvComment = (TextView) mMenuView
				.findViewById(R.id.tv_comment);
		mRatingBar = (RatingBar) mMenuView.findViewById(R.id.ratingbar);
		mBtnComment = (Button) mMenuView.findViewById(R.id.btnComment);
		mEtComment = (EditText) mMenuView.findViewById(R.id.et_comment);
		mBtnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveComment();
			}
		});
		mEtComment.addTextChangedListener(new TextChange());
		mRatingBar.setStar(3);
		mRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {

			@Override
			public void onRatingChange(int RatingCount) {
				// Only counts 1 to 3 are mapped; any other count leaves both grade and the label
				// unchanged.
				switch (RatingCount) {
				case 1:
					grade = 1;
					mTvComment.setText("差评");
					break;
				case 2:
					grade = 2;
					mTvComment.setText("中评");
					break;
				case 3:
					grade = 3;
					mTvComment.setText("好评");
					break;
				default:
					break;
				}
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AppTheme);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Dismisses on a finger-up above the top of layout1, in the dimmed area. With layout1
			// at top 400px, a release at y=250 dismisses and one at y=500 keeps the window. Every
			// touch is consumed.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.layout1).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	protected void showCustomToast(String text) {
		View toastRoot = LayoutInflater.from(mContext).inflate(
				R.layout.common_toast, null);
		((HandyTextView) toastRoot.findViewById(R.id.toast_text))
				.setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	/**
	 * 提交评论
	 */
	private void saveComment() {
		// Trimmed text is sent as CContent alongside pid, userid, grade and type.
		String comment = mEtComment.getText().toString().trim();

		// 将提示框定义到外面
		final SweetAlertDialog pDialog = new SweetAlertDialog(mContext,
				SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText("评论提交中...");
		RequestParams params = new RequestParams();
		params.put("pid", mId);
		params.put("userid", mUserid);
		params.put("CContent", comment);
		params.put("grade", grade);
		params.put("type", mType);
		String urlString = "http://203.0.113.12/platform_app/comment/saveComment.shtml";
		// Callbacks run onStart, then onSuccess or onFailure, then onFinish. The progress dialog
		// appears in onStart and is then changed into a success or error dialog rather than
		// closed.
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
				pDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pDialog.setTitleText("评论提交失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A non-JSON error body is routed to the JSON failure overload with a null body,
				// so both failure paths show the same error dialog.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Only a 200 status is examined. A missing success key throws and is reported as a
				// failure, just like a false value. On success the comment window itself is
				// dismissed while the result dialog stays.
				if (statusCode == 200) {
					try {
						if (response.getBoolean("success")) {
							pDialog.setTitleText("评论提交成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							dismiss();
						} else {
							pDialog.setTitleText("评论提交失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						pDialog.setTitleText("评论提交失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * Ignores the parent argument and passes the popup's own content view to PopupWindow.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(mMenuView, gravity, x, y);
	}

	class TextChange implements TextWatcher {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// Reads the EditText directly rather than cs. Non-empty text enables the button in
			// white; empty text disables it in the pale colour.
			boolean hasText = mEtComment.getText().length() > 0;
			if (hasText) {
				mBtnComment.setTextColor(Color.WHITE);
				mBtnComment.setEnabled(true);
			} else {
				mBtnComment.setTextColor(0xffd0efc6);
				mBtnComment.setEnabled(false);
			}
		}
	}

}
