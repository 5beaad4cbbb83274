/*
 * Shows one image as a watermark. updateData does all the work: it decodes a base64 image from the
 * data map and rounds its corners through BitmapUtil.fillet. It puts the image in one ImageView
 * that is built in the constructor and reused on every update, and sets a bordered background on
 * this view. It then places this view in its RelativeLayout parent with alignment rules and
 * margins. Nothing changes until updateData gets a non-empty "base64" value, and this view must
 * already have a parent, because its layout params are copied.
 */
package io.dcloud.uniplugin.view.watermark.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import io.dcloud.uniplugin.util.BitmapUtil;
import io.dcloud.uniplugin.util.DataUtil;
import io.dcloud.uniplugin.util.Utils;
import io.dcloud.uniplugin.view.watermark.BaseWaterMark;
import io.dcloud.uniplugin.view.watermark.WaterMarkCallBack;

import java.util.Map;

/***
 *  图片水印
 */
public class WaterMark4Image extends BaseWaterMark implements WaterMarkCallBack {

    private Context context;
    /**
     * Created once with the view and added as a child on the first update only, so every update
     * redraws the same ImageView.
     */
    private ImageView iconView;

    public WaterMark4Image(@NonNull Context context) {
        super(context);
        this.context = context;
        this.iconView = new ImageView(context);
    }

    /**
     * Left empty; all setup happens in updateData.
     */
    @Override
    public void initWaterMark() {

    }


    @Override
    public void updateData(Map<String, Object> data) {
        // A missing or empty "base64" skips the whole update, so size, border and position all
        // stay as the last update left them.
        String base64 = DataUtil.getStringValue(data,"base64");
        if(base64 != null && !"".equals(base64)){
            // Only the PNG and JPEG data-URL prefixes are stripped; any other prefix is passed to
            // the decoder as is.
            base64 = base64.replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", "");
            // Base64.decode throws IllegalArgumentException on malformed input, which aborts the
            // update before any view is touched.
            byte[] imgBytes = Base64.decode(base64,Base64.DEFAULT);
            int corner =  DataUtil.getIntValue(data, "corner",0);
            // WRAP_CONTENT is negative, and the outer size check below relies on that to skip the
            // border padding.
            int width =  DataUtil.getIntValue(data, "width",ViewGroup.LayoutParams.WRAP_CONTENT);
            int height =  DataUtil.getIntValue(data, "height",ViewGroup.LayoutParams.WRAP_CONTENT);
            int borderWidth =  DataUtil.getIntValue(data, "borderWidth",4);
            int cornerLeftTop =  DataUtil.getIntValue(data, "cornerLeftTop",0);
            int cornerLeftBottom =  DataUtil.getIntValue(data, "cornerLeftBottom",0);
            int cornerRightTop =  DataUtil.getIntValue(data, "cornerRightTop",0);
            int cornerRightBottom =  DataUtil.getIntValue(data, "cornerRightBottom",0);
            int alpha =  DataUtil.getIntValue(data, "alpha",0);
            int borderAlpha =  DataUtil.getIntValue(data, "borderAlpha",0);
            String borderColor =  DataUtil.getStringValue(data, "borderColor","#E00300");
            // Inherited position fields are assigned here, so they outlive this call, and the
            // switches below read them.
            positionHorizontal =  DataUtil.getStringValue(data, "positionHorizontal","right");
            positionVertical =  DataUtil.getStringValue(data, "positionVertical","top");

            // decodeByteArray returns null when the bytes are not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            // The corner flags are passed clockwise from top-left (LT, RT, RB, LB), which is not
            // the order they were read in.
            bitmap = BitmapUtil.fillet(bitmap,
                    corner,
                    cornerLeftTop,
                    cornerRightTop,
                    cornerRightBottom,
                    cornerLeftBottom,
                    alpha);

            setGravity(Gravity.CENTER);
            setTag("ImageWaterMark");

            GradientDrawable mGradientDrawable = new GradientDrawable();
            // A flag above zero selects the shared radius `corner`; the flag's own value is never
            // a radius. With corner 20 and cornerLeftTop 1, the top-left radius is 20; with
            // cornerLeftTop 0 it is square.
            int cornerLT = cornerLeftTop>0?corner:0;
            int cornerLB = cornerLeftBottom>0?corner:0;
            int cornerRT = cornerRightTop>0?corner:0;
            int cornerRB = cornerRightBottom>0?corner:0;
            mGradientDrawable.setAlpha(Utils.getAlphaValue255(borderAlpha));
            // Eight values, an x/y pair per corner, clockwise from top-left: TL, TR, BR, BL.
            mGradientDrawable.setCornerRadii(new float[]{cornerLT, cornerLT, cornerRT, cornerRT, cornerRB, cornerRB, cornerLB, cornerLB});
            // Color.parseColor throws IllegalArgumentException on a string it cannot read.
            mGradientDrawable.setStroke(borderWidth, Color.parseColor(borderColor));
            // Only a stroke is set, no fill color, so this background draws the border around the
            // icon.
            setBackground(mGradientDrawable);
            iconView.setTag("iconView");
            iconView.setImageBitmap(bitmap);
            // A later update reuses the icon that is already in place.
            if (iconView.getParent() == null) addView(iconView);


            // Non-null here because addView gave the icon its parent's default params.
            ViewGroup.LayoutParams iconViewLayoutParams = iconView.getLayoutParams();
            iconViewLayoutParams.width = width ;
            iconViewLayoutParams.height = height ;
            iconView.setLayoutParams(iconViewLayoutParams);

            // Fresh params each update, so only this update's position rules apply. They need
            // this view to already sit in a parent.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(this.getLayoutParams());
            // The outer box is the icon size plus one border width, so 100 + 4 gives 104. A size
            // left out wraps the icon.
            rlp.width = width < 0 ? width : width + borderWidth;
            rlp.height = height < 0 ? height : height + borderWidth;

            // A value other than left, center or right keeps the right-edge rule.
            int horizontal = RelativeLayout.ALIGN_PARENT_RIGHT;
            switch (positionHorizontal){
                case "left":
                    horizontal = RelativeLayout.ALIGN_PARENT_LEFT;
                    break;
                case "center":
                    horizontal = RelativeLayout.CENTER_HORIZONTAL;
                    break;
                case "right":
                    horizontal = RelativeLayout.ALIGN_PARENT_RIGHT;
                    break;
            }
            // A value other than bottom, center or top keeps the top-edge rule.
            int vertical = RelativeLayout.ALIGN_PARENT_TOP;
            switch (positionVertical){
                case "bottom":
                    vertical = RelativeLayout.ALIGN_PARENT_BOTTOM;
                    break;
                case "center":
                    vertical = RelativeLayout.CENTER_VERTICAL;
                    break;
                case "top":
                    vertical = RelativeLayout.ALIGN_PARENT_TOP;
                    break;
            }
            rlp.addRule(horizontal);
            rlp.addRule(vertical);

            // Each offset defaults to 0 and becomes the margin on that side.
            int offsetLeft =  DataUtil.getIntValue(data, "offsetLeft",0);
            int offsetBottom =  DataUtil.getIntValue(data, "offsetBottom",0);
            int offsetRight =  DataUtil.getIntValue(data, "offsetRight",0);
            int offsetTop =  DataUtil.getIntValue(data, "offsetTop",0);
            rlp.leftMargin = offsetLeft;
            rlp.bottomMargin = offsetBottom;
            rlp.rightMargin = offsetRight;
            rlp.topMargin = offsetTop;
            this.setLayoutParams(rlp);
        }
    }

    @Override
    public String getWaterMarkName() {
        // Uses the runtime class, so a subclass reports its own name.
        return this.getClass().getName();
    }

    @Override
    protected View getWaterMarkPanelView() {
        // The whole view is the panel, border and icon together.
        return this;
    }

    @Override
    protected boolean isMoveWhenRotate() {
        // Reports true to the base class.
        return true;
    }
}
