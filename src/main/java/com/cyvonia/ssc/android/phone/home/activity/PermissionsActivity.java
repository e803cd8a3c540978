/*
 * Requests the permissions passed through startActivityForResult, returns a single result code to
 * the caller under the caller's own request code, and then finishes.
 */
package com.cyvonia.ssc.android.phone.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 权限申请页面：全部授权返回 PERMISSIONS_GRANTED，有拒绝返回 PERMISSIONS_DENIED
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0; // 权限授权
	public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

	private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限管理页面的参数
	private static final String EXTRA_PERMISSIONS = "extra_permissions"; // 权限参数

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipping the request when state is restored keeps a recreated activity, for example
		// after rotation, from prompting a second time.
		if (savedInstanceState == null) {
			ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
					PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, counts as denied; otherwise a
		// single denied entry is enough to return PERMISSIONS_DENIED.
		int result = grantResults.length == 0 ? PERMISSIONS_DENIED : PERMISSIONS_GRANTED;
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				result = PERMISSIONS_DENIED;
			}
		}
		setResult(result);
		finish();
	}
}
