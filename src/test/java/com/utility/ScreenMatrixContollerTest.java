package com.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenMatrixContollerTest {
	/** A 400x300 picture fits a 1000x900 view at 2.5; the view losing half its height refits it at 1.5. */
	@Test
	public void viewResizedInOneDimensionRefitsThePicture() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565));
		view.layout(0, 0, 1000, 900);
		ScreenMatrixContoller controller = new ScreenMatrixContoller(view);
		// The picture size is set first, then the view size; the fit uses both.
		controller.resourceSizeChanged(400, 300);
		controller.screenSizeChanged(1000, 900);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// The scale is min(1000/400, 900/300) = min(2.5, 3.0) = 2.5.
		assertEquals(2.5f, values[Matrix.MSCALE_X], 0.001f);

		// At 1000x450 the height limits: min(2.5, 450/300) = 1.5. The call must report the change
		// with true.
		assertTrue(controller.screenSizeChanged(1000, 450));
		view.getImageMatrix().getValues(values);
		assertEquals(1.5f, values[Matrix.MSCALE_X], 0.001f);
	}
}
