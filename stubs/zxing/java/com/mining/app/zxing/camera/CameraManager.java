/*
 * Stand-in for the ZXing scanner's Android parts (not served by any registry), which drive a camera
 * device. This camera's frame is the picture file named by the system property cartech.scan.image.
 */
package com.mining.app.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;

	/** The picture the open camera sees; null while the driver is closed. */
	private volatile File frame;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Like a camera that cannot be opened, fails when no readable picture is set. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty("cartech.scan.image");
		if (path == null || !new File(path).canRead()) {
			throw new IOException("camera unavailable: " + path);
		}
		frame = new File(path);
	}

	public void closeDriver() {
		frame = null;
	}

	public File getFrame() {
		return frame;
	}
}
