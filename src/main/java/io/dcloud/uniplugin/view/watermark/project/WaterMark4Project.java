/*
 * Shows a panel watermark: a title bar with text and an optional left or right icon, above a
 * RecyclerView of rows drawn by WaterMarkItemAdapter. newInstance keeps one instance per Context.
 * The constructor inflates the layout, wires the list to the adapter and sends a lifted finger on
 * the list to the panel's own click. updateData then applies the data map in order: title icon,
 * title text and background, border, list alpha, row content, and finally width and position in
 * the RelativeLayout parent. That last step copies this view's current layout params, so the panel
 * must already be attached.
 */
package io.dcloud.uniplugin.view.watermark.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.WaterMarkItemAdapter;
import io.dcloud.uniplugin.util.BitmapUtil;
import io.dcloud.uniplugin.util.DataUtil;
import io.dcloud.uniplugin.util.Utils;
import io.dcloud.uniplugin.view.watermark.BaseWaterMark;
import io.dcloud.uniplugin.view.watermark.WaterMarkCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 *  项目水印
 */
public class WaterMark4Project extends BaseWaterMark implements WaterMarkCallBack {

    /**
     * Shared by every newInstance call; replaced only when a different Context asks.
     */
    protected static WaterMark4Project instance;
    /**
     * The same list object is handed to the adapter in the constructor.
     */
    protected List<Map<String, Object>> contentList = new ArrayList<>();
    private LinearLayout mWaterMarkLayout;
    private TextView mWaterMarkTitle;
    private LinearLayout mWaterMarkTitleBarLayout;
    private ImageView rightTitleIcon;
    private ImageView leftTitleIcon;
    protected WaterMarkItemAdapter adapter;
    private RecyclerView mWaterMarkItemList;

    /**
     * Private, so newInstance is the only way to build one.
     */
    private WaterMark4Project(@NonNull Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the XML root's layout_* attributes are not applied;
        // addView then gives it default params.
        View view = inflater.inflate(R.layout.layout_water_mark_project, null);
        addView(view);
        // findViewById searches the tree added just above, so every lookup must come after
        // addView.
        mWaterMarkTitle = findViewById(R.id.mWaterMarkTitle);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        adapter = new WaterMarkItemAdapter(context,contentList);

        mWaterMarkItemList = findViewById(R.id.mWaterMarkItemList);
        mWaterMarkItemList.setOnTouchListener((v, event) -> {
            // 拦截ACTION_UP事件，否则 onClick事件不生效
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // callOnClick returns false when no click listener is set, so the lifted finger
                // then still reaches the list.
                return WaterMark4Project.this.callOnClick();
            }else {
                return false;
            }
        });

        mWaterMarkItemList.setLayoutManager(manager);
        mWaterMarkItemList.setAdapter(adapter);

        mWaterMarkLayout = findViewById(R.id.mWaterMarkLayout);
        mWaterMarkTitleBarLayout = findViewById(R.id.mWaterMarkTitleBarLayout);
        leftTitleIcon = findViewById(R.id.leftTitleIcon);
        rightTitleIcon = findViewById(R.id.rightTitleIcon);
    }

    /**
     * Later calls with the same context return the same instance; another context (a new page)
     * gets a new one, so no view of a closed page is kept.
     */
    public static WaterMark4Project newInstance(Context context){
        // Contexts are compared by identity, not equals.
        if(instance == null || instance.getContext() != context){
            instance =  new WaterMark4Project(context);
        }
        return instance;
    }

    @Override
    public void updateData(Map<String, Object> data) {
        // No "icon" key hides both icons. An icon map whose base64 is empty leaves the icons as
        // the previous update set them.
        Object icon = data.get("icon");
        if(icon != null){
            // Unchecked cast; a non-map "icon" value throws ClassCastException.
            Map<String, Object> iconMap = (Map<String, Object>) icon;
            String base64 = DataUtil.getStringValue(iconMap, "base64");
            if(base64 != null && !"".equals(base64)){
                base64 = base64.replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", "");
                byte[] imgBytes = Base64.decode(base64,Base64.DEFAULT);
                // Defaults to 108 by 108 when no size is given.
                int width = DataUtil.getIntValue(iconMap, "width",108);
                int height = DataUtil.getIntValue(iconMap, "height",108);
                int iconCorner = DataUtil.getIntValue(iconMap, "iconCorner",0);
                int iconCornerLeftTop = DataUtil.getIntValue(iconMap, "iconCornerLeftTop",0);
                int iconCornerLeftBottom = DataUtil.getIntValue(iconMap, "iconCornerLeftBottom",0);
                int iconCornerRightTop = DataUtil.getIntValue(iconMap, "iconCornerRightTop",0);
                int iconCornerRightBottom = DataUtil.getIntValue(iconMap, "iconCornerRightBottom",0);
                int iconAlpha = DataUtil.getIntValue(iconMap, "iconAlpha",0);
                String iconPosition = DataUtil.getStringValue(iconMap, "position","left");

                Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                bitmap = BitmapUtil.fillet(bitmap,
                        iconCorner,
                        iconCornerLeftTop,
                        iconCornerRightTop,
                        iconCornerRightBottom,
                        iconCornerLeftBottom,
                        iconAlpha);
                // Both are hidden first, so moving the icon from left to right does not leave the
                // old one showing.
                leftTitleIcon.setVisibility(View.GONE);
                rightTitleIcon.setVisibility(View.GONE);
                // Any position other than "left", including unknown values, uses the right icon.
                ImageView target = "left".equals(iconPosition) ? leftTitleIcon : rightTitleIcon;
                target.setImageBitmap(bitmap);
                // New params replace the old ones, so only width and height remain and any margins
                // or weight are dropped.
                target.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                target.setVisibility(View.VISIBLE);
            }
        }else{
            leftTitleIcon.setVisibility(View.GONE);
            rightTitleIcon.setVisibility(View.GONE);
        }

        int corner = DataUtil.getIntValue(data, "corner",0);
        int cornerLeftTop = DataUtil.getIntValue(data, "cornerLeftTop",0);
        int cornerLeftBottom = DataUtil.getIntValue(data, "cornerLeftBottom",0);
        int cornerRightTop = DataUtil.getIntValue(data, "cornerRightTop",0);
        int cornerRightBottom = DataUtil.getIntValue(data, "cornerRightBottom",0);
        String title = DataUtil.getStringValue(data, "title",null);
        // Made visible first, and hidden below only when there is neither a title nor an icon map.
        mWaterMarkTitleBarLayout.setVisibility(View.VISIBLE);
        if(title != null && !"".equals(title)){
            String titleColor = DataUtil.getStringValue(data, "titleColor","#ffffff");
            String titleBackground = DataUtil.getStringValue(data, "titleBackground","#E00300");
            int titleFontSize = DataUtil.getIntValue(data, "titleFontSize",16);
            int titleBold = DataUtil.getIntValue(data, "titleBold",0);
            int titleAlpha = DataUtil.getIntValue(data, "titleAlpha",25);
            String titleAlign = DataUtil.getStringValue(data, "titleAlign","center");
            mWaterMarkTitle.setVisibility(View.VISIBLE);
            mWaterMarkTitle.setText(title);
            // The int widens to the float overload, which reads the size in sp.
            mWaterMarkTitle.setTextSize(titleFontSize);
            // Any titleBold above 0 draws fake bold through the paint rather than a bold typeface.
            mWaterMarkTitle.getPaint().setFakeBoldText(titleBold > 0);
            mWaterMarkTitle.setTextColor(Color.parseColor(titleColor));
            // An unknown alignment leaves the previous gravity in place.
            switch (titleAlign){
                case "left":
                    mWaterMarkTitle.setGravity(Gravity.LEFT);
                    break;
                case "center":
                    mWaterMarkTitle.setGravity(Gravity.CENTER);
                    break;
                case "right":
                    mWaterMarkTitle.setGravity(Gravity.RIGHT);
                    break;
            }

            // The title background is replaced only when corner is above 0 and a top flag is set;
            // otherwise titleBackground and titleAlpha are ignored. With corner 10, cornerLeftTop
            // 1 and cornerRightTop 0, the radii are 10,10,0,0,0,0,0,0. The bottom corners stay
            // square, since the bar sits on top of the list.
            if(corner > 0 && (cornerLeftTop>0 || cornerRightTop>0)){
                GradientDrawable gradientDrawable = new GradientDrawable();
                int cornerLT = cornerLeftTop>0?corner:0;
                int cornerRT = cornerRightTop>0?corner:0;
                gradientDrawable.setColor(Color.parseColor(titleBackground));
                gradientDrawable.setAlpha(Utils.getAlphaValue255(titleAlpha));
                gradientDrawable.setCornerRadii(new float[]{cornerLT, cornerLT, cornerRT, cornerRT, 0, 0, 0, 0});
                mWaterMarkTitleBarLayout.setBackground(gradientDrawable);
            }
        }else {
            // Checks the map, not the decoded image, so an icon map without base64 keeps the bar
            // visible.
            if(icon == null){
                mWaterMarkTitleBarLayout.setVisibility(View.GONE);
            }
            mWaterMarkTitle.setVisibility(View.GONE);
        }

        // The panel width defaults to 500; only the width is taken from the data.
        int width = DataUtil.getIntValue(data, "width",500);
        int alpha = DataUtil.getIntValue(data, "alpha",60);
        int borderWidth = DataUtil.getIntValue(data, "borderWidth",0);
        int borderAlpha = DataUtil.getIntValue(data, "borderAlpha",0);
        String borderColor = DataUtil.getStringValue(data, "borderColor","#ffffff");

        // Same corner scheme as the title bar, but with all four corners, and drawn as a stroke
        // around the whole panel.
        GradientDrawable gradientDrawable = new GradientDrawable();
        int cornerLT = cornerLeftTop>0?corner:0;
        int cornerLB = cornerLeftBottom>0?corner:0;
        int cornerRT = cornerRightTop>0?corner:0;
        int cornerRB = cornerRightBottom>0?corner:0;
        gradientDrawable.setAlpha(Utils.getAlphaValue255(borderAlpha));
        gradientDrawable.setCornerRadii(new float[]{cornerLT, cornerLT, cornerRT, cornerRT, cornerRB, cornerRB, cornerLB, cornerLB});
        gradientDrawable.setStroke(borderWidth,Color.parseColor(borderColor));
        mWaterMarkLayout.setBackground(gradientDrawable);

        // View alpha runs from 0 to 1.
        mWaterMarkItemList.setAlpha(Utils.getAlphaValue255(alpha) / 255f);

        // Passed as is, null when "content" is missing; the shared radius and the bottom flags go
        // to the adapter for the rows.
        List<Map<String, Object>> content = (List<Map<String, Object>>)data.get("content");
        adapter.updateData(content,corner,cornerLeftBottom,cornerRightBottom);

        // Only the width is set here. The height stays as the existing params have it; the rules
        // are this update's alone. It needs a parent.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(this.getLayoutParams());
        rlp.width = width;
        // The defaults here are left and center, unlike the image watermark's right and top.
        positionHorizontal = DataUtil.getStringValue(data, "positionHorizontal","left");
        positionVertical = DataUtil.getStringValue(data, "positionVertical","center");
        // Unknown values fall back to the right edge here and to the top edge below.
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

        // Each side defaults to a 25 margin, unlike the image watermark's 0.
        int offsetLeft = DataUtil.getIntValue(data, "offsetLeft",25);
        int offsetBottom = DataUtil.getIntValue(data, "offsetBottom",25);
        int offsetRight = DataUtil.getIntValue(data, "offsetRight",25);
        int offsetTop = DataUtil.getIntValue(data, "offsetTop",25);
        rlp.leftMargin = offsetLeft;
        rlp.bottomMargin = offsetBottom;
        rlp.rightMargin = offsetRight;
        rlp.topMargin = offsetTop;

        this.setLayoutParams(rlp);
    }

    @Override
    public void initWaterMark() {

    }

    @Override
    public String getWaterMarkName() {
        return this.getClass().getName();
    }

    @Override
    public void destroyWaterMark() {
        // Leaves the static instance set, so a later newInstance with the same Context returns
        // this object.
        super.destroyWaterMark();
    }

    @Override
    protected View getWaterMarkPanelView() {
        // The inner bordered layout is the panel, not this outer view.
        return mWaterMarkLayout;
    }

    @Override
    protected boolean isMoveWhenRotate() {
        // Reports true to the base class.
        return true;
    }
}
