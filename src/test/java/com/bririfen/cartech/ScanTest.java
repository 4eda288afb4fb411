/*
 * Checks the QR scan screen by encoding a text as a QR code with ZXing into a PNG whose path goes
 * in the cartech.scan.image system property before the screen is built. A code with type 1 and a
 * courseId opens the course's player, while text that is not such a code shows an error dialog
 * whose positive button scans again.
 */
package com.bririfen.cartech;

import static com.bririfen.cartech.HomeTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.SurfaceView;

import com.bririfen.cartech.activity.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ScanTest extends AppTestSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Puts a QR code of text in front of the stand-in camera. */
	File qr(String text) throws Exception {
		// Every call writes the same frame.png, so calling qr again changes what the next scan
		// reads without touching the property.
		File f = new File(tmp.getRoot(), "frame.png");
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240), "png", f.toPath());
		return f;
	}

	ScanActivity scan(String text) throws Exception {
		System.setProperty("cartech.scan.image", qr(text).getPath());
		// the beep the screen loads
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ScanActivity s = Robolectric.buildActivity(ScanActivity.class).setup().get();
		// the camera's surface comes up
		shadowOf((SurfaceView) s.findViewById(R.id.preview_view)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		return s;
	}

	@After
	public void noCamera() {
		// Cleared so that a later test does not read this test's frame.
		System.clearProperty("cartech.scan.image");
	}

	@Test
	public void courseCodeOpensPlayer() throws Exception {
		ScanActivity s = scan("{\"type\":\"1\",\"courseId\":\"301\"}");
		assertEquals("制动系统保养", player(s));
		assertTrue(s.isFinishing());
	}

	@Test
	public void wrongCodeThenMembersCourseShowMessages() throws Exception {
		scan("not a course code");
		assertEquals(string(R.string.error_qrcode), dialogMessage());
		AlertDialog d = waitForDialog();
		// Clears the latest dialog so that the next check cannot see this one again.
		ShadowAlertDialog.reset();
		// a code with no type is no course code either
		qr("{\"courseId\":\"301\"}");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(string(R.string.error_qrcode), dialogMessage());
		d = waitForDialog();
		ShadowAlertDialog.reset();
		// the camera now sees a members' course; closing the message scans again
		qr("{\"type\":\"1\",\"courseId\":\"202\"}");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Course 202 is read as a course code, yet it gives the no-right message instead of the
		// player.
		assertEquals(string(R.string.no_right_to_view_the), dialogMessage());
	}
}
