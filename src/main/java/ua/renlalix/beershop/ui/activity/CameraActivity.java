/*
 * Lets the user take a single photo and returns its JPEG bytes to the calling activity. On resume
 * it opens the front camera if one opens, otherwise the default camera, then attaches a
 * CameraSurface preview and wires the two buttons. The shot button switches between taking a
 * picture and restarting the preview. The picture callback stores the bytes and enables accept,
 * which returns them with a result code naming the camera used. Pausing releases the camera and
 * finishes, so the camera is held for one visit only.
 */
package ua.renlalix.beershop.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.util.CameraSurface;

public class CameraActivity extends ActivityBase {

	private static final String LOG_TAG = "CameraActivity";
	private FrameLayout mFramePreview;
	private Button shotBtn;
	private Button acceptBtn;

	private Camera mCamera;
	private CameraSurface mCameraPreview;
	private byte[] mData;
	private int index = 0;
	/**
	 * With BACK_CAMERA_CODE, used as the result code on accept so the caller can tell a
	 * front-camera shot (169) from a back-camera one (159).
	 */
	private static int FRONT_CAMERA_CODE = 169;
	static int BACK_CAMERA_CODE = 159;
	/**
	 * Holds whichever of the two codes matches the opened camera; set in init.
	 */
	private int curCameraCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		isNeedShowOrderIndicator = false;

	}
	


	@Override
	protected void refreshUserPic() {
		
	}

	@Override
	public void onClickHome() {
	}

	@Override
	public void onNetworkResponse(Object result) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		mFramePreview = (FrameLayout) findViewById(R.id.camera_preview);
		shotBtn = (Button) findViewById(R.id.shot_btn);
		acceptBtn = (Button) findViewById(R.id.accept_image);
		shotBtn.setOnClickListener(mClickListener);
		acceptBtn.setOnClickListener(mClickListener);
		acceptBtn.setTextColor(getResources().getColor(R.color.disable));
		acceptBtn.setEnabled(false);
		// Front camera tried first; null means no front camera opened, which triggers the fallback
		// below.
		mCamera = openFrontFacingCameraGingerbread();
		curCameraCode = FRONT_CAMERA_CODE;
		 if (mCamera == null) {
			 mCamera = getCameraInstance();
			 curCameraCode = BACK_CAMERA_CODE;
		 }
		if (mCamera != null) {
			// получаем возможные настройки камеры
			Camera.Parameters params = mCamera.getParameters();
			// выставляем ориентацию превью

			mCamera.setDisplayOrientation(90);

			// указываем id-шник камеры
			params.set("camera-id", getBestCameraId());
			mCamera.setParameters(params);

			mCameraPreview = new CameraSurface(this, mCamera);
			mFramePreview.addView(mCameraPreview);

		} else {
			// если у аппарата отсутствует камера, то кнопки становятся не
			// кликабельными
			disableButtons();
		}

	}

	private void disableButtons() {
		shotBtn.setEnabled(false);
		shotBtn.setTextColor(getResources().getColor(R.color.disable));
		acceptBtn.setTextColor(getResources().getColor(R.color.disable));
		acceptBtn.setEnabled(false);
	}

	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // открывает стандартную камеру бэк фейсинг
		} catch (Exception e) {
			// The toast informs the user; the caller receives null and disables the buttons.
			Toast.makeText(getApplicationContext(), "Камера не доступна",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return c; // вернет null, если камера не доступна
	}

	private void makeShot() {
		// Accept turns white here but stays disabled until the picture callback runs.
		acceptBtn.setTextColor(getResources().getColor(R.color.white));
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A Looper is prepared on the worker thread before the camera call; the handler
				// only logs and sets RESULT_CANCELED, it does not finish the activity.
				Looper.prepare();
				Thread.currentThread().setUncaughtExceptionHandler(
						new Thread.UncaughtExceptionHandler() {

							@Override
							public void uncaughtException(Thread thread,
									Throwable ex) {
								Log.v("Debug", "InException");
								setResult(RESULT_CANCELED, null);
								ex.printStackTrace();
							}
						});
				// Only the JPEG callback is given; the shutter and raw callbacks are null.
				mCamera.takePicture(null, null, mPictureCallback);

			}
		}).start();
	}

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The bytes are held until accept puts them into the result intent.
			mData = data;
			prepButtForAccept();

		}
	};

	private void prepButtForAccept() {
		acceptBtn.setEnabled(true);
		shotBtn.setTextColor(getResources().getColor(R.color.white));
		// This label is what the click handler checks to choose between retaking and shooting.
		shotBtn.setText("Изменить");
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
		// Finishing on pause means the camera is opened and released once per visit.
		finish();
	}

	private void releaseCamera() {
		if (mCamera != null) {

			try {

				// The preview is stopped and its callback cleared before release; mCamera becomes
				// null so a second call does nothing. Any failure is ignored.
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;

			} catch (Exception e) {
			}
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.accept_image:
				Intent returnIntent = new Intent();
				returnIntent.putExtra("data", mData);
				// The result code is curCameraCode, not RESULT_OK, and the bytes travel under the
				// "data" key.
				setResult(curCameraCode, returnIntent);
				finish();
				break;

			case R.id.shot_btn:

				// The comparison ignores case; the label matches only after prepButtForAccept has
				// run following a shot.
				if (shotBtn.getText().toString().equalsIgnoreCase("Изменить")) {
					shotBtn.setText("Снять");
					acceptBtn.setEnabled(false);
					acceptBtn.setTextColor(getResources().getColor(
							R.color.disable));
					// The preview stops after takePicture, so retaking must restart it.
					mCamera.startPreview();
				} else {
					makeShot();
				}
				break;
			}

		}
	};

	private Camera openFrontFacingCameraGingerbread() {
	    int cameraCount = 0;
	    Camera cam = null;
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    cameraCount = Camera.getNumberOfCameras();
	    // Scans every camera index; cam ends as the last front-facing camera that opened, or null
	    // when none did, and open failures are only logged.
	    for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
	        Camera.getCameraInfo( camIdx, cameraInfo );
	        if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
	            try {
	                cam = Camera.open( camIdx );
	            } catch (RuntimeException e) {
	            	Log.e("Camera TAG", "Camera failed to open: " + e.getLocalizedMessage());
	            }
	        }
	    }

	    return cam;
	}
}
