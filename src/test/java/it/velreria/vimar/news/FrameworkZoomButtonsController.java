package it.velreria.vimar.news;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric's own shadow of ZoomButtonsController leaves out its controls, so the
 * detail's zoom buttons would not exist. This empty shadow takes its place and lets the
 * framework's own ZoomButtonsController run.
 */
@Implements(ZoomButtonsController.class)
public class FrameworkZoomButtonsController {
}
