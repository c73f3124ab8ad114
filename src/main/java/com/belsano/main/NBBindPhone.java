/*
 * Runs the bind-phone flow on top of NB. start asks the server whether the uid's phone is bound,
 * and only a 601 (not bound) opens a dialog with a number field, a get-code button and a code
 * field. Both the get-code request and the final bind go through BELSANO, using the uid captured
 * by start.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belsano.helper.NBResult;
import com.belsano.manifest.R;

import java.util.Map;

/**
 * 绑定手机号: checks whether the player's phone is bound and, when it is not, asks for the number
 * and the code that the server sends to it.
 */
public class NBBindPhone {
	private Activity mActivity;

	public NBBindPhone(Activity activity) {
		mActivity = activity;
	}

	public void start(final String uid, String token, final NBResult result) {
		NB.getInstance().bindMobileCheck(uid, token, new NBResult() {
			@Override
			public void onResult(int nbResultCode, Map<String, String> data) {
				// Every check result (600, 601 or 605) is passed on before the dialog opens, so
				// the caller hears 601 first.
				result.onResult(nbResultCode, data);
				if (nbResultCode == 601) {
					// Views can be built here because NBUtils.post delivers the answer on the main
					// looper.
					show(uid);
				}
			}
		});
	}

	private void show(final String uid) {
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText phone = new EditText(mActivity);
		phone.setId(R.id.etPhoneNumber);
		phone.setHint("手机号");
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		layout.addView(phone);
		Button getCode = new Button(mActivity);
		getCode.setId(R.id.btGetCode);
		getCode.setText("获取验证码");
		layout.addView(getCode);
		final EditText code = new EditText(mActivity);
		code.setId(R.id.etAuthCode);
		code.setHint("验证码");
		code.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(code);
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = phone.getText().toString().trim();
				// Trimmed first, so a number made only of spaces counts as empty and sends no
				// request.
				if (mobile.isEmpty()) {
					Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				BELSANO.getInstance().getAuthCode(mobile, uid);
			}
		});
		new AlertDialog.Builder(mActivity).setTitle("绑定手机号").setView(layout)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mobile = phone.getText().toString().trim();
						String authCode = code.getText().toString().trim();
						// Both fields are required; if either is empty the toast shows and no bind
						// request is made.
						if (mobile.isEmpty() || authCode.isEmpty()) {
							Toast.makeText(mActivity, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
							return;
						}
						BELSANO.getInstance().bindMobile(mobile, uid, authCode);
					}
				}).setNegativeButton("取消", null).show();
	}
}
