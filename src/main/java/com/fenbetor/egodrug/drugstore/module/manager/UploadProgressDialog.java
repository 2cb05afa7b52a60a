/*
 * Full-screen dialog with one text line that reports upload progress or a message. show inflates a
 * fresh layout and dialog and binds progressText, so it must run before updateProgress or
 * setMessage. dismiss does nothing if the dialog was never shown or is already hidden.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;

/**
 * 正在上传的弹出窗
 */
public class UploadProgressDialog {
	private Activity activity;
	private Dialog dialog;
	private TextView progressText;

	public UploadProgressDialog(Activity context) {
		this.activity = context;
	}

	public void show (){
		LayoutInflater factory = LayoutInflater.from(this.activity);
		View uploadingView = factory.inflate(R.layout.dialog_uploading, null);

		progressText = (TextView) uploadingView.findViewById(R.id.tvProgress);

		this.dialog = new Dialog(this.activity, R.style.myDialogTheme);
		dialog.setTitle("android");
		dialog.setContentView(uploadingView);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.show();
	}

	/**
	 * Truncates to a whole percent: 3 of 7 gives 42.857, shown as 42. An allsize of 0 gives 0 when
	 * size is 0 and Integer.MAX_VALUE when size is above 0.
	 */
	public void  updateProgress(int size , int allsize){
		int i = (int)((double)size / (double)allsize  * 100);
		progressText.setText("已上传" + i + "%...");
	}

	public void setMessage(String msg){
		progressText.setText(msg);
	}

	public void dismiss (){
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}
}
