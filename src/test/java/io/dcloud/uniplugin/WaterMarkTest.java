/*
 * Robolectric tests of the watermark views that the camera component puts in its watermark root
 * layout: text, table, image and tag. Most tests open a host with an empty page, send watermark
 * JSON through host.call, then inspect the children of mWaterMarkRootView. They check text, sizes,
 * placement rules, onWaterMarkClick events and the turn that follows device rotation. A later call
 * updates the same view in place, and an empty map or list removes the marks. A new page must
 * build its own views in its own activity.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.host.Host;
import io.dcloud.uniplugin.view.watermark.image.WaterMark4Image;
import io.dcloud.uniplugin.view.watermark.tag.WaterMark4Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.DeviceCamera;

/**
 * Same screen as the camera tests, 1080x1920 px, so sizes in px match theirs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DeviceCamera.class)
public class WaterMarkTest {

    /**
     * This form carries a data URI prefix, while the camera tests pass bare base64, and
     * setImageWaterMark accepts both.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGN4wMyAFWEXHbQSAGUSOMFrQHcDAAAAAElFTkSuQmCC";

    Host host;
    RelativeLayout root;

    void open() throws Exception {
        // Reusing start also resets the static camera facing, so the camera is open behind the
        // marks as on a real page.
        host = LuanQingCameraTest.start("{}");
        root = host.activity.findViewById(R.id.mWaterMarkRootView);
    }

    /** A tap through the host at the middle of view, in screen px. */
    void tap(View view) {
        int[] at = new int[2];
        // getLocationOnScreen includes the action bar above the preview, which is what host.tap
        // expects, since it takes screen px.
        view.getLocationOnScreen(at);
        host.tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /**
     * type is 1 for the text mark and 2 for image marks in the tests below, and index is the
     * item's position.
     */
    void assertClick(View mark, int type, int index) {
        tap(mark);
        Object[] event = host.events.get(host.events.size() - 1);
        assertEquals("onWaterMarkClick", event[0]);
        assertEquals(type, ((Map<?, ?>) event[1]).get("type"));
        assertEquals(index, ((Map<?, ?>) event[1]).get("index"));
    }

    @Test
    public void textWaterMarkShowsTitleIconAndRowsAndAnEmptyMapRemovesIt() throws Exception {
        open();
        host.call("setTextWaterMark", JSON.parseObject("{\"title\":\"T\",\"icon\":{\"base64\":\"" + PNG
                + "\",\"width\":60,\"height\":40,\"position\":\"right\"},\"content\":[{\"title\":\"a\",\"content\":\"b\"},"
                + "{\"title\":\"c\",\"content\":\"d\"}],\"width\":600,\"positionHorizontal\":\"right\",\"positionVertical\":\"top\",\"offsetTop\":12}"));
        // A layout pass is needed before the RecyclerView has child rows to read.
        host.idle(50);
        View mark = root.getChildAt(0);
        assertEquals("T", ((TextView) mark.findViewById(R.id.mWaterMarkTitle)).getText().toString());
        ImageView icon = mark.findViewById(R.id.rightTitleIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon takes its given height of 40 px. Position right shows the right icon and hides
        // the left one.
        assertEquals(40, icon.getLayoutParams().height);
        assertEquals(View.GONE, mark.findViewById(R.id.leftTitleIcon).getVisibility());
        RecyclerView rows = mark.findViewById(R.id.mWaterMarkItemList);
        assertEquals(2, rows.getAdapter().getItemCount());
        View last = rows.getChildAt(1);
        assertEquals("d", ((TextView) last.findViewById(R.id.mItemContent)).getText().toString());
        // alpha 60 acts as a transparency percentage: 1 - 0.60 = 0.4.
        assertEquals(0.4f, rows.getAlpha(), 0.01f); // alpha 60 (%) by default
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mark.getLayoutParams();
        // width and offsetTop are used as px unchanged.
        assertEquals(600, params.width);
        assertEquals(12, params.topMargin);
        assertPlaced(mark, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        assertClick(mark, 1, 0);
        // The same mark view is updated. With neither title nor icon the whole title bar is
        // hidden.
        host.call("setTextWaterMark", JSON.parseObject("{\"content\":[]}")); // no title, no icon
        View bar = mark.findViewById(R.id.mWaterMarkTitleBarLayout);
        assertEquals(View.GONE, bar.getVisibility());
        // A title alone brings the bar back. The new position must clear the old right/top rules,
        // which assertPlaced checks.
        host.call("setTextWaterMark", JSON.parseObject("{\"title\":\"U\",\"positionHorizontal\":\"center\",\"positionVertical\":\"bottom\"}"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertPlaced(mark, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM);

        // An empty map removes the text mark from the root.
        host.call("setTextWaterMark", new JSONObject());
        assertEquals(0, root.getChildCount());
        open(); // a new page gets a watermark of its own
        host.call("setTextWaterMark", JSON.parseObject("{\"title\":\"T\"}"));
        // The mark belongs to the new activity, so no view is carried over from the previous page.
        assertSame(host.activity, root.getChildAt(0).getContext());
    }

    /** Placed by these two rules alone. */
    static void assertPlaced(View mark, int horizontal, int vertical) {
        // getRules is indexed by rule verb, and a nonzero entry means the rule is set. Each of the
        // six must be set exactly when it is one of the two given.
        int[] rules = ((RelativeLayout.LayoutParams) mark.getLayoutParams()).getRules();
        for (int rule : new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_BOTTOM}) {
            assertEquals("rule " + rule, rule == horizontal || rule == vertical, rules[rule] != 0);
        }
    }

    @Test
    public void tableWaterMarkShowsHeadAndRowsAndAnEmptyMapRemovesIt() throws Exception {
        open();
        // corner rounds every corner by 20, and cornerRightBottom 0 overrides that one corner.
        host.call("setTableWaterMark", JSON.parseObject("{\"tableHead\":[\"A\",\"B\"],\"tableData\":[[\"1\",\"2\"],[\"3\",\"4\"]],"
                + "\"corner\":20,\"cornerRightBottom\":0,\"width\":400}"));
        View mark = root.getChildAt(0);
        LinearLayout head = mark.findViewById(R.id.mWaterMarkTableTitle);
        assertEquals("B", ((TextView) head.getChildAt(1)).getText().toString());
        LinearLayout lastRow = (LinearLayout) ((LinearLayout) mark.findViewById(R.id.mWaterMarkTableList)).getChildAt(1);
        assertEquals("3", ((TextView) lastRow.getChildAt(0)).getText().toString());
        // the bottom-left corner is rounded, the bottom-right is not
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 20, 20}, ((GradientDrawable) lastRow.getBackground()).getCornerRadii(), 0);
        // GradientDrawable radii run top-left, top-right, bottom-right, bottom-left, each as an
        // x,y pair, so only bottom-right is square.
        assertArrayEquals(new float[]{20, 20, 20, 20, 0, 0, 20, 20}, // and so is the frame's
                ((GradientDrawable) mark.findViewById(R.id.mWaterMarkLayout).getBackground()).getCornerRadii(), 0);
        assertEquals(400, mark.getLayoutParams().width);
        tap(mark); // no click on the table: the camera focuses there
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.mClickFocusView).getVisibility());
        // Sending only a head replaces the head text in the same view and moves the mark to the
        // top right.
        host.call("setTableWaterMark", JSON.parseObject("{\"tableHead\":[\"C\"],\"positionHorizontal\":\"right\",\"positionVertical\":\"top\"}"));
        assertEquals("C", ((TextView) head.getChildAt(0)).getText().toString());
        assertPlaced(mark, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
        // tableData alone replaces the rows, so the first cell of the first row is now 5.
        host.call("setTableWaterMark", JSON.parseObject("{\"tableData\":[[\"5\"]]}"));
        assertEquals("5", ((TextView) ((LinearLayout) ((LinearLayout) mark.findViewById(R.id.mWaterMarkTableList)).getChildAt(0)).getChildAt(0)).getText().toString());

        host.call("setTableWaterMark", new JSONObject());
        assertEquals(0, root.getChildCount());
        open(); // a new page gets a watermark of its own
        host.call("setTableWaterMark", JSON.parseObject("{\"tableHead\":[\"A\"]}"));
        assertSame(host.activity, root.getChildAt(0).getContext());
    }

    @Test
    public void imageWaterMarksComeOnePerItemAndAnEmptyListClearsThem() throws Exception {
        open();
        host.call("setImageWaterMark", JSON.parseArray("[{\"base64\":\"" + PNG + "\",\"width\":120,\"height\":80},{\"base64\":\"" + PNG + "\"}]"));
        // Each list item becomes its own child view, in list order.
        assertEquals(2, root.getChildCount());
        // The view is the given size plus 4 px each way: 120 to 124 and 80 to 84.
        assertEquals(124, root.getChildAt(0).getLayoutParams().width);
        assertEquals(84, root.getChildAt(0).getLayoutParams().height);
        host.idle(50);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, root.getChildAt(1).getLayoutParams().width); // no size: wraps the image
        // More than the 4 px extra means the wrapped image really has width after layout.
        assertTrue(root.getChildAt(1).getWidth() > 4);
        assertClick(root.getChildAt(1), 2, 1);
        WaterMark4Image first = (WaterMark4Image) root.getChildAt(0);
        // Updating the view directly keeps one child, so the image is replaced, not added.
        first.updateData(JSON.parseObject("{\"base64\":\"" + PNG + "\",\"positionHorizontal\":\"left\",\"positionVertical\":\"bottom\"}"));
        assertEquals(1, first.getChildCount());
        assertPlaced(first, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);

        // An empty list clears every image mark.
        host.call("setImageWaterMark", new JSONArray());
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void tagTextTakesItsColour() {
        // Built straight on the application context, without a host or camera.
        WaterMark4Tag tag = new WaterMark4Tag(RuntimeEnvironment.getApplication());
        tag.updateData(JSON.parseObject("{\"tag\":\"x\",\"tagColor\":\"#00ff00\"}"));
        TextView text = (TextView) ((ViewGroup) tag.findViewById(R.id.mWaterMarkLayout)).getChildAt(0);
        // #00ff00 parses to 0xFF00FF00, which is Color.GREEN.
        assertEquals(Color.GREEN, text.getCurrentTextColor());
    }

    @Test
    public void waterMarksTurnAndShiftWithTheDevice() throws Exception {
        open();
        host.call("setImageWaterMark", JSON.parseArray("[{\"base64\":\"" + PNG + "\",\"width\":200,\"height\":100,"
                + "\"positionHorizontal\":\"left\",\"positionVertical\":\"top\"}]"));
        host.idle(50);
        View mark = root.getChildAt(0);
        // 200 px plus the 4 px extra.
        assertEquals(204, mark.getWidth());
        // The values fit turning by 360 minus the device angle's nearest quarter: 100 gives 270.
        // The shift is (204 - 104) / 2 = 50, moving the turned box back to the top left.
        host.turn(100);
        assertEquals(270, mark.getRotation(), 0);
        assertEquals(-50, mark.getTranslationX(), 0);
        assertEquals(50, mark.getTranslationY(), 0);
        host.turn(250);
        assertEquals(90, mark.getRotation(), 0);
        assertEquals(-50, mark.getTranslationX(), 0);
        // A half turn keeps the view's bounds in place, so no shift is needed.
        host.turn(170);
        assertEquals(180, mark.getRotation(), 0);
        assertEquals(0, mark.getTranslationX(), 0);
        host.turn(20);
        assertEquals(0, mark.getRotation(), 0);
    }
}
