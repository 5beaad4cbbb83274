package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.DeviceCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DeviceCamera.class)
public class WaterMarkJobsTest {

    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGN4wMyAFWEXHbQSAGUSOMFrQHcDAAAAAElFTkSuQmCC";

    Host host;
    RelativeLayout root;

    void open() throws Exception {
        host = CameraJobsTest.start("{}");
        root = host.activity.findViewById(R.id.mWaterMarkRootView);
    }

    /** A tap through the host at the middle of view, in screen px. */
    void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        host.tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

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
        host.idle(50);
        View mark = root.getChildAt(0);
        assertEquals("T", ((TextView) mark.findViewById(R.id.mWaterMarkTitle)).getText().toString());
        ImageView icon = mark.findViewById(R.id.rightTitleIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(40, icon.getLayoutParams().height);
        assertEquals(View.GONE, mark.findViewById(R.id.leftTitleIcon).getVisibility());
        RecyclerView rows = mark.findViewById(R.id.mWaterMarkItemList);
        assertEquals(2, rows.getAdapter().getItemCount());
        View last = rows.getChildAt(1);
        assertEquals("d", ((TextView) last.findViewById(R.id.mItemContent)).getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mark.getLayoutParams();
        assertEquals(600, params.width);
        assertEquals(12, params.topMargin);
        assertTrue(params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0 && params.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0);
        assertClick(mark, 1, 0);

        host.call("setTextWaterMark", new JSONObject());
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void tableWaterMarkShowsHeadAndRowsAndAnEmptyMapRemovesIt() throws Exception {
        open();
        host.call("setTableWaterMark", JSON.parseObject("{\"tableHead\":[\"A\",\"B\"],\"tableData\":[[\"1\",\"2\"],[\"3\",\"4\"]],"
                + "\"corner\":20,\"cornerRightBottom\":0,\"width\":400}"));
        View mark = root.getChildAt(0);
        LinearLayout head = mark.findViewById(R.id.mWaterMarkTableTitle);
        assertEquals("B", ((TextView) head.getChildAt(1)).getText().toString());
        LinearLayout lastRow = (LinearLayout) ((LinearLayout) mark.findViewById(R.id.mWaterMarkTableList)).getChildAt(1);
        assertEquals("3", ((TextView) lastRow.getChildAt(0)).getText().toString());
        // the bottom-left corner is rounded, the bottom-right is not
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 20, 20}, ((GradientDrawable) lastRow.getBackground()).getCornerRadii(), 0);
        assertEquals(400, mark.getLayoutParams().width);
        tap(mark); // no click on the table: the camera focuses there
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.mClickFocusView).getVisibility());

        host.call("setTableWaterMark", new JSONObject());
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void imageWaterMarksComeOnePerItemAndAnEmptyListClearsThem() throws Exception {
        open();
        host.call("setImageWaterMark", JSON.parseArray("[{\"base64\":\"" + PNG + "\",\"width\":120,\"height\":80},{\"base64\":\"" + PNG + "\"}]"));
        assertEquals(2, root.getChildCount());
        assertEquals(124, root.getChildAt(0).getLayoutParams().width);
        assertEquals(84, root.getChildAt(0).getLayoutParams().height);
        assertClick(root.getChildAt(1), 2, 1);

        host.call("setImageWaterMark", new JSONArray());
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void waterMarksTurnAndShiftWithTheDevice() throws Exception {
        open();
        host.call("setImageWaterMark", JSON.parseArray("[{\"base64\":\"" + PNG + "\",\"width\":200,\"height\":100,"
                + "\"positionHorizontal\":\"left\",\"positionVertical\":\"top\"}]"));
        host.idle(50);
        View mark = root.getChildAt(0);
        assertEquals(204, mark.getWidth());
        host.turn(100);
        assertEquals(270, mark.getRotation(), 0);
        assertEquals(-50, mark.getTranslationX(), 0);
        assertEquals(50, mark.getTranslationY(), 0);
        host.turn(250);
        assertEquals(90, mark.getRotation(), 0);
        assertEquals(-50, mark.getTranslationX(), 0);
        host.turn(170);
        assertEquals(180, mark.getRotation(), 0);
        assertEquals(0, mark.getTranslationX(), 0);
        host.turn(20);
        assertEquals(0, mark.getRotation(), 0);
    }
}
