/*
 * Draws a single text tag as a watermark. The constructor inflates a layout and finds its
 * FrameLayout container. Each updateData call clears that container and builds a fresh TextView
 * from the map's keys, with missing keys falling back to defaults. The view's text, color and
 * alignment are set directly, and its background is a GradientDrawable with a fill, alpha, border
 * and chosen rounded corners. The TextView is then placed at the given x/y margins.
 */
package io.dcloud.uniplugin.view.watermark.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.util.DataUtil;
import io.dcloud.uniplugin.util.Utils;
import io.dcloud.uniplugin.view.watermark.BaseWaterMark;
import io.dcloud.uniplugin.view.watermark.WaterMarkCallBack;

import java.util.Map;

public class WaterMark4Tag extends BaseWaterMark implements WaterMarkCallBack {

    /**
     * Looked up once after inflation; if the layout lacks this id it stays null and updateData
     * returns without drawing.
     */
    private FrameLayout mWaterMarkLayout;
    private Context context;

    public WaterMark4Tag(Context context) {
        super(context);
        this.context = context;
        View view= LayoutInflater.from(context).inflate(R.layout.layout_water_mark_tag,null);
        addView(view);
        mWaterMarkLayout=findViewById(R.id.mWaterMarkLayout);
    }

    @Override
    public void initWaterMark() {

    }

    @Override
    public void updateData(Map<String, Object> data) {
        if(null==mWaterMarkLayout){return;}
        // Clearing first makes each update replace the previous tag instead of stacking a new one
        // on top.
        mWaterMarkLayout.removeAllViews();
        String tag= DataUtil.getStringValue(data,"tag","");
        String tagColor=DataUtil.getStringValue(data,"tagColor","");
        String tagAlign=DataUtil.getStringValue(data,"tagAlign","center");
        String tagBackground=DataUtil.getStringValue(data,"tagBackground","");
        String tagBorderColor=DataUtil.getStringValue(data,"tagBorderColor","");
        int tagBold= DataUtil.getIntValue(data,"tagBold",0);
        // setTextSize(int) treats this as sp, so the default 30 scales with the user's font
        // setting.
        int tagFontSize= DataUtil.getIntValue(data,"tagFontSize",30);
        // By default the tag sizes itself to its text.
        int tagHeight= DataUtil.getIntValue(data,"tagHeight",ViewGroup.LayoutParams.WRAP_CONTENT);
        int tagWidth= DataUtil.getIntValue(data,"tagWidth",ViewGroup.LayoutParams.WRAP_CONTENT);
        int x= DataUtil.getIntValue(data,"x",0);
        int y= DataUtil.getIntValue(data,"y",0);
        int tagAlpha= DataUtil.getIntValue(data,"tagAlpha",255);
        int tagBorderWidth= DataUtil.getIntValue(data,"tagBorderWidth",0);
        // One shared radius; the four per-corner values below only choose which corners get it.
        int corner= DataUtil.getIntValue(data,"corner",20);
        int cornerLeftTop= DataUtil.getIntValue(data,"cornerLeftTop",0);
        int cornerLeftBottom= DataUtil.getIntValue(data,"cornerLeftBottom",0);
        int cornerRightTop= DataUtil.getIntValue(data,"cornerRightTop",0);
        int cornerRightBottom= DataUtil.getIntValue(data,"cornerRightBottom",0);
        TextView textView=new TextView(context);
        //设置字体加粗
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(tagBold>0);
        textView.setTextSize(tagFontSize);
        // Parsed as HTML, so the tag text may carry inline markup.
        textView.setText(Html.fromHtml(tag));
        if(!"".equals(tagColor)){
            // An empty color leaves the TextView's default color; a non-empty string that
            // parseColor cannot read throws IllegalArgumentException.
            textView.setTextColor(Color.parseColor(tagColor));
        }
        GradientDrawable tagDrawable=new GradientDrawable();
        // Any positive flag selects the shared radius, e.g. cornerLeftTop=1 with corner=20 gives
        // 20, while 0 keeps that corner square.
        cornerLeftTop=cornerLeftTop>0?corner:0;
        cornerLeftBottom=cornerLeftBottom>0?corner:0;
        cornerRightTop=cornerRightTop>0?corner:0;
        cornerRightBottom=cornerRightBottom>0?corner:0;
        if(!"".equals(tagBackground)){
            tagDrawable.setColor(Color.parseColor(tagBackground));
        }
        tagDrawable.setAlpha(Utils.getAlphaValue255(tagAlpha));
        //左上、右上、右下、左下
        tagDrawable.setCornerRadii(new float[]{cornerLeftTop,cornerLeftTop,cornerRightTop,cornerRightTop,cornerRightBottom,cornerRightBottom,cornerLeftBottom,cornerLeftBottom});
        if (!"".equals(tagBorderColor)) {
            // A border is drawn only when a color is given; the default width of 0 gives a
            // zero-width stroke.
            tagDrawable.setStroke(tagBorderWidth, Color.parseColor(tagBorderColor));
        }
        // Any value other than "center" or "right", including an unknown one, aligns left.
        if("center".equals(tagAlign)){
            textView.setGravity(Gravity.CENTER);
        }else if("right".equals(tagAlign)){
            textView.setGravity(Gravity.RIGHT);
        }else{
            textView.setGravity(Gravity.LEFT);
        }
        textView.setBackground(tagDrawable);
        FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(tagWidth, tagHeight);
        // With the default FrameLayout gravity these margins offset the tag from the container's
        // top-left corner.
        params.leftMargin=x;
        params.topMargin=y;
        mWaterMarkLayout.addView(textView,params);
    }


    @Override
    public String getWaterMarkName() {
        // The fully qualified class name serves as this watermark's name.
        return this.getClass().getName();
    }

    @Override
    protected boolean isMoveWhenRotate() {
        return false;
    }

    @Override
    protected View getWaterMarkPanelView() {
        return this;
    }
}
