package su.lanleto.maxgroup.supervisor.activities.fingerPaint;

import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;

/**
 * Base of the drawing screen.
 */
public class GraphicsActivity extends CommonActivity {
}
