package com.cyvonia.ssc.android.phone.account.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.io.InputStream;
import java.net.URL;

/**
 * Weex 图片加载：file://assets/ 读应用资源，其余按网络地址下载
 */
public class WeexImageAdapter implements IWXImgLoaderAdapter {
	private static final String ASSETS_PREFIX = "file://assets/";

	@Override
	public void setImage(final String url, final ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
		if (view == null) {
			return;
		}
		// Clearing first keeps a reused view from showing its previous image while the new one
		// loads.
		view.setImageBitmap(null);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					if (url.startsWith(ASSETS_PREFIX)) {
						in = view.getContext().getAssets().open(url.substring(ASSETS_PREFIX.length()));
					} else {
						in = new URL(url).openStream();
					}
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					// ImageView may only be touched on the UI thread, so the decoded bitmap is
					// handed over through post.
					view.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Failures are only logged, and the view stays cleared.
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
