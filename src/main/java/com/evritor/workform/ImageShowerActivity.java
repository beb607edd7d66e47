/*
 * Full-screen image viewer without a title bar. The image at the URL extra is loaded
 * asynchronously into the view, with a placeholder drawable passed to the loader. Tapping the
 * image closes the screen.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evritor.workform.utils.ImageLoadUtils;
import com.zhzy.server.R;

/**
 * 全屏查看图片（extra "URL"），点击关闭
 */
public class ImageShowerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		ImageLoadUtils.getInstance().asyncLoadImage(getIntent().getStringExtra("URL"), iv_image,
				R.drawable.pic_smallpicplaceholder);
		iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
