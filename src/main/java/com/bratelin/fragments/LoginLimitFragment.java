/*
 * Shows an image captcha after too many login attempts and hands the typed answer back to the
 * hosting activity. onCreateView binds the views, onActivityCreated requests the first image, and
 * the change-image link requests a new one; each successful response stores its witness and
 * decodes its data into the ImageView. Tapping confirm hides the keyboard, puts the stored witness
 * and the typed code into a result Intent tagged with
 * LoginValidateActivity.RESULT_CODE_LOGIN_LIMIT, and finishes the activity.
 */
package com.bratelin.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.LoginCallBackResult;
import com.bratelin.tools.Base64Utils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.account.login.LoginValidateActivity;
import com.bratelin.view.HBToast;

/**
 * @description 处理输入次数过多，需要显示验证码
 */
public class LoginLimitFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "LoginLimitFragment";
	private EditText mAuthCodeEditText;
	/**
	 * Witness returned with the most recent captcha image; confirm sends it back unchanged so the
	 * typed code can be matched to the image it answers. It stays null until the first non-null
	 * response arrives.
	 */
	private String imageWitness;
	private String imageData;
	private ImageView mAuthCodeImageView;
	private Button mConfirmButton;
	private ProgressBar mProgressbar;
	private TextView mChangeImageTextView;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_validate_step2, container,false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		mProgressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		mChangeImageTextView = (TextView) view.findViewById(R.id.tv_change_image);
		mChangeImageTextView.setOnClickListener(this);
		mConfirmButton = (Button) view.findViewById(R.id.confirm);
		mConfirmButton.setOnClickListener(this);
		mAuthCodeImageView = (ImageView) view.findViewById(R.id.iv_code_image);
		mAuthCodeEditText = (EditText) view
				.findViewById(R.id.et_register_authcode);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated:imageData = " + imageData);
		// The first request is made here, after onCreateView, because getImageCode touches the
		// progress bar and image view that initView binds.
		getImageCode();
	
	}
	
	private void setImageBitmap(String imageData){
		if(!TextUtils.isEmpty(imageData)){
			// Strips the PNG data-URI prefix so that only the Base64 payload is decoded; data
			// without that prefix is decoded as is. Null or empty data leaves the previous image
			// showing.
			Bitmap bitmap = Base64Utils.stringtoBitmap(imageData.replace("data:image/png;base64,", ""));
			mAuthCodeImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Compared by identity against the two views registered in initView; clicks from any other
		// view are ignored.
		if(v == mConfirmButton){
			KeyBoardUtils.hideKeyBoard(getActivity(), mAuthCodeEditText);
			confirm();
		}else if(v == mChangeImageTextView){
			getImageCode();
		}
	}
	
	private void getImageCode(){
		// The spinner replaces the image while the request runs; only the non-null success branch
		// below swaps them back, so after an error or a null result the spinner stays visible.
		mProgressbar.setVisibility(View.VISIBLE);
		mAuthCodeImageView.setVisibility(View.GONE);
		Bratelin.imageCaptchaHelper.getImage(new NetDataLoaderCallback<LoginCallBackResult>() {
			
			@Override
			public void onLoadDataFinished(LoginCallBackResult object) {
				if(object != null){
					imageWitness = object.getWitness();
					mProgressbar.setVisibility(View.GONE);
					mAuthCodeImageView.setVisibility(View.VISIBLE);
					setImageBitmap(object.getData());
				}
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorOccured(HBException e) {
				if (e != null) {
					HBToast.showToast(e.getMessage());
				}
			}
		});
	}
	
	private void confirm(){
		Intent data = new Intent();
		// If confirm is tapped before any image has loaded, this extra is null; the code extra is
		// the field's text as typed, possibly empty.
		data.putExtra("EXTRA_KEY_IMAGE_WITNESS", imageWitness);
		data.putExtra("EXTRA_KEY_IMAGE_CODE", mAuthCodeEditText.getText().toString());
		getActivity().setResult(LoginValidateActivity.RESULT_CODE_LOGIN_LIMIT, data);
		getActivity().finish();
	}

}
