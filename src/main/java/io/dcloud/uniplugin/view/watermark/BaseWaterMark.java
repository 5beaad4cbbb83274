/*
 * Base layout for watermark panels that turn with the device: the constructor starts an
 * orientation listener, and each reading rotates the whole layout to 0, 90, 180 or 270 degrees.
 * When the subclass opts in, each reading also translates the layout so that the turned panel
 * stays flush with its original corner. Subclasses supply the panel whose size drives the offsets
 * and set positionHorizontal and positionVertical, which this class only reads. destroyWaterMark
 * stops the listener.
 */
package io.dcloud.uniplugin.view.watermark;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;

import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.feature.uniapp.utils.UniViewUtils;
import io.dcloud.uniplugin.App;

public abstract class BaseWaterMark extends RelativeLayout {
    /**
     * "left" selects left alignment and "top" top alignment; any other value, including null, is
     * treated as right or bottom.
     */
    protected String positionHorizontal;
    protected String positionVertical;
    private PanelOrientationListener orientationListener;

    public BaseWaterMark(Context context) {
        super(context);

        if(orientationListener == null) {
            orientationListener = new PanelOrientationListener(context);
            // Readings begin as soon as the view is built, possibly before layout; a null panel
            // from getWaterMarkPanelView skips the update.
            orientationListener.enable();
        }
    }

    public void destroyWaterMark(){
        if(orientationListener != null){
            // Clearing the field makes a second call do nothing.
            orientationListener.disable();
            orientationListener = null;
        }
    }

    /**
     * 横竖屏变换时 需要平移 旋转的水印 面板
     */
    protected abstract  View getWaterMarkPanelView();

    /**
     * 是否平移
     */
    protected abstract  boolean isMoveWhenRotate();


    private class PanelOrientationListener extends OrientationEventListener {
        Context mContext;
        public PanelOrientationListener(Context context){
            super(context);
            mContext = context;
        }
        @Override
        public void onOrientationChanged(int orientation) {

            View waterMarkView = getWaterMarkPanelView();
            if(waterMarkView == null) return;


            UniLogUtils.e("旋转角度：" + orientation);
            // Rotation about the view's centre swaps apparent width and height, moving each edge
            // by half their difference. Example: a 400x200 panel gives shift -100; left alignment
            // translates X by -100, pulling the turned left edge from centre-100 back to
            // centre-200, and top alignment translates Y by +100 for the same reason.
            if (orientation >= 50 && orientation <= 145) {
                int viewWidth = waterMarkView.getWidth(); int viewHeight = waterMarkView.getHeight();
                int padding = UniViewUtils.dip2px(10);

                int shift = (viewHeight - viewWidth)/2;
                int shiftLeft = (App.windowWidth - padding*2 - viewWidth) - shift ;
                UniLogUtils.e("转移角度：50 - 145 , 水印宽高->    " + "屏幕宽高->" + App.windowWidth + " : " + (viewHeight - viewWidth)
                        + " x位移:" + (float) shiftLeft );

                if(isMoveWhenRotate()) {
                if ("left".equals(positionHorizontal)) {
                    BaseWaterMark.this.setTranslationX(shift);// 垂直时 像左的动
                } else {
                    BaseWaterMark.this.setTranslationX(-1 * shift);
                }

                if ("top".equals(positionVertical)) {
                    BaseWaterMark.this.setTranslationY(-1 * (viewHeight - viewWidth) / 2);
                } else {
                    BaseWaterMark.this.setTranslationY(shift);
                }
                }

                BaseWaterMark.this.setRotation(270);
            } else if (orientation >= 190 && orientation <= 300) {

                int viewWidth = waterMarkView.getWidth();
                int viewHeight = waterMarkView.getHeight();
                // sizeDifference / 2 and -(viewHeight - viewWidth) / 2 equal shift and -shift of
                // the band above, so both quarter turns use the same offsets.
                int sizeDifference = (viewHeight - viewWidth) ;

                UniLogUtils.e("转移角度：200 - 300 , 水印宽高->   " + sizeDifference + " positionHorizontal="+positionHorizontal + "  " + positionVertical);
                if(isMoveWhenRotate()) {
                if ("left".equals(positionHorizontal)) {
                    BaseWaterMark.this.setTranslationX(sizeDifference / 2);// 垂直时 像左的动
                } else {
                    BaseWaterMark.this.setTranslationX(-1 * (viewHeight - viewWidth) / 2);
                }
                if ("top".equals(positionVertical)) {
                    BaseWaterMark.this.setTranslationY(-1 * (viewHeight - viewWidth) / 2);
                } else {
                    BaseWaterMark.this.setTranslationY(sizeDifference / 2);
                }
                }
                BaseWaterMark.this.setRotation(90);

            } else if (orientation > 145 && orientation < 190) {
                if(isMoveWhenRotate()) {
                    BaseWaterMark.this.setTranslationX(0);
                    BaseWaterMark.this.setTranslationY(0);
                }
                BaseWaterMark.this.setRotation(180);
            } else {
                UniLogUtils.e("转移角度：其他角度:" + orientation + " 宽高->" );
                if(isMoveWhenRotate()) {
                    BaseWaterMark.this.setTranslationX(0);
                    BaseWaterMark.this.setTranslationY(0);
                }
                BaseWaterMark.this.setRotation(0);
            }
        }
    }
}
