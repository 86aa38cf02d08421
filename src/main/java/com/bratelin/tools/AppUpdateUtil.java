/*
 * Builds two update dialogs that cannot be cancelled: a forced-update dialog whose only button
 * starts DownloadApkService, and an optional-update dialog that shows a Version's name, size and
 * description. The Version constructor supplies data for createUpdateDialog. The Context-only
 * constructor supplies createDialog's message, taken from a stored Volley error body when that
 * body parses. Both builders cast the context to Activity to inflate layouts, so they need an
 * Activity context. The last dialog built is kept in mDialog, which the button handlers dismiss.
 */
package com.bratelin.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.HBForceUpdateException;
import com.bratelin.config.AppConstants;
import com.bratelin.service.DownloadApkService;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.Version;

import java.math.BigDecimal;

public class AppUpdateUtil {
	private Context mContext;
	private Version mVersion;
	private Dialog mDialog;
	private TextView mTvLeftButton;
	private TextView mTvRightButton;
	private String mContent;
	private HBForceUpdateException mHbForceUpdateException;

	public AppUpdateUtil(Context context, Version version) {
		mContext = context;
		this.mVersion = version;
	}

	/**
	 * The message stays the force_update_info string when no error is stored or when parsing
	 * throws.
	 */
	public AppUpdateUtil(Context context) {
		mContext = context;
		mContent = mContext.getString(R.string.force_update_info);
		if (AppConstants.FORCE_UPDATE_VOLLEY_ERROR != null) {
			// Decodes the raw response bytes with the platform default charset before JSON
			// parsing.
			String body = new String(AppConstants.FORCE_UPDATE_VOLLEY_ERROR.data);
			try {
				mHbForceUpdateException = JsonParser.fromJson(body, HBForceUpdateException.class);
				if (mHbForceUpdateException != null) {
					mContent = mHbForceUpdateException.getMessage();
				}
			} catch (Exception ignore) {
				return;
			}

		}
	}

	public Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_force_udpate, null);
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_material_design_dialog_title);
		tvTitle.setText(R.string.force_update_version_title);
		TextView tvContent = (TextView) contentView.findViewById(R.id.tv_material_design_dialog_content);
		tvContent.setText(mContent);
		mTvLeftButton = (TextView) contentView.findViewById(R.id.btn_material_design_dialog_01);
		mTvRightButton = (TextView) contentView.findViewById(R.id.btn_material_design_dialog_02);
		// Hides the left button so the update button is the only action, in line with the cancel
		// settings below.
		mTvLeftButton.setVisibility(View.GONE);
		mTvRightButton.setText(R.string.button_update);
		mTvRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the service with no extras, unlike createUpdateDialog, which passes the
				// url and version code; this dialog stays open.
				Intent intent = new Intent(mContext, DownloadApkService.class);
				mContext.startService(intent);
			}
			
		});
		builder.setView(contentView);
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		return mDialog;
	}

	public Dialog createUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_udpate_version, null);
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_material_design_dialog_version);
		tvTitle.setText(mContext.getString(R.string.update_version, mVersion.getVersion_name()));
		TextView tvSize = (TextView) contentView.findViewById(R.id.tv_material_design_dialog_size);
		// The size is treated as bytes and shown in MiB rounded half-up to two places, so
		// "5242880" shows 5.00 and a null size shows 0.00. A non-numeric string throws
		// NumberFormatException.
		String size = mVersion.getSize();
		float fsize = 0;
		if (size != null) {
			fsize = Float.parseFloat(size);
		}
		BigDecimal b = new BigDecimal( fsize / (1024 * 1024));
		String sizeStr = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		tvSize.setText(mContext.getString(R.string.update_apk_size, sizeStr));
		TextView tvContent = (TextView) contentView.findViewById(R.id.tv_material_design_dialog_content);
		tvContent.setText(mVersion.getDescription());
		mTvLeftButton = (TextView) contentView.findViewById(R.id.btn_material_design_dialog_01);
		mTvRightButton = (TextView) contentView.findViewById(R.id.btn_material_design_dialog_02);
		// The right button only dismisses; the left button starts the download.
		mTvRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mTvLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing url or version code shows a toast and leaves the dialog open without
				// downloading.
				if (mVersion.getDownload_url() == null || mVersion.getVersion_code() == null) {
					ToastUtil.showToast(mContext, mContext.getString(R.string.download_url_error),
							Toast.LENGTH_LONG);
				} else {
					Intent intent = new Intent(mContext, DownloadApkService.class);
					intent.putExtra(DownloadApkService.EXTRA_KEY_DOWNLOAD_URL, mVersion.getDownload_url());
					intent.putExtra(DownloadApkService.EXTRA_KEY_VERSION_CODE, mVersion.getVersion_code());
					mContext.startService(intent);
					mDialog.dismiss();
				}
			}
		});
		builder.setView(contentView);
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		return mDialog;
	}

}
