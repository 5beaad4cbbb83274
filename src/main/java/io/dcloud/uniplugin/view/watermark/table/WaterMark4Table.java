/*
 * Builds a table-shaped watermark overlay: a header row of equal-width text cells above data rows,
 * framed by a rounded, stroked background. Callers get the view from newInstance and then call
 * updateData with a map of settings. updateData first asks initViews to build the cell views, then
 * styles the header, rows and frame and places the view in its parent. The cell views are built
 * only on the first update that carries header or data lists, so later updates only change text
 * and style on those same cells.
 */
package io.dcloud.uniplugin.view.watermark.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.util.DataUtil;
import io.dcloud.uniplugin.util.Utils;
import io.dcloud.uniplugin.view.watermark.BaseWaterMark;
import io.dcloud.uniplugin.view.watermark.WaterMarkCallBack;

import java.util.List;
import java.util.Map;

public class WaterMark4Table extends BaseWaterMark implements WaterMarkCallBack {
	
	/**
	 * Shared across calls to newInstance; it is replaced only when a different Context object is
	 * passed, compared by identity.
	 */
	protected static WaterMark4Table instance;
	
	/**
	 * Later calls with the same context return the same view; another context (a new page) gets a
	 * new one, so no view of a closed page is kept.
	 */
	public static WaterMark4Table newInstance(Context context){
		if (instance == null || instance.getContext() != context) {
			instance = new WaterMark4Table(context);
		}
		return instance;
	}

	private LinearLayout mWaterMarkLayout, mWaterMarkTableTitle, mWaterMarkTableList;
	private Context context;
	/**
	 * Header cells and row layouts, filled by initViews; their lengths are fixed by the lists
	 * passed in the first update that built them.
	 */
	private TextView tableHead[];
	private LinearLayout tableData[];

	private WaterMark4Table(Context context) {
		super(context);
		this.context = context;
		// The inflated layout is added as this view's only child, and the three containers are
		// looked up from it.
		View rootView = LayoutInflater.from(context).inflate(R.layout.layout_water_mark_table, null);
		addView(rootView);
		mWaterMarkLayout = findViewById(R.id.mWaterMarkLayout);
		mWaterMarkTableTitle = findViewById(R.id.mWaterMarkTableTitle);
		mWaterMarkTableList = findViewById(R.id.mWaterMarkTableList);
	}
	
	@Override
	protected boolean isMoveWhenRotate(){
		return true;
	}

	@Override
	public void initWaterMark() {

	}

	@Override
	public String getWaterMarkName() {
		// The fully qualified class name serves as this watermark's name.
		return this.getClass().getName();
	}

	@Override
	protected View getWaterMarkPanelView() {
		// The panel is this view itself, not an inner child.
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateData(Map<String, Object> data) {
		// Sizes such as cellHeight, headHeight, width and borderWidth are applied as raw layout
		// pixel values. With the defaults, the table is 500 wide with a 4-wide border.
		int cellHeight = DataUtil.getIntValue(data, "tableCellHeight", 60);
		int headHeight = DataUtil.getIntValue(data, "tableHeadHeight", 100);
		List<String> tableHead = (List<String>) data.get("tableHead");
		List<List<String>> tableData = (List<List<String>>) data.get("tableData");
		int width = DataUtil.getIntValue(data, "width", 500);
		int borderWidth = DataUtil.getIntValue(data, "borderWidth", 4);
		// 初始化控件
		initViews(tableHead, tableData, cellHeight);
		String tableHeadAlign = DataUtil.getStringValue(data, "tableHeadAlign", "center");
		String tableHeadColor = DataUtil.getStringValue(data, "tableHeadColor", "#ffffff");
		int tableHeadAlpha = DataUtil.getIntValue(data, "tableHeadAlpha", 0);
		int tableHeadBold = DataUtil.getIntValue(data, "tableHeadBold", 1);
		int tableHeadFontSize = DataUtil.getIntValue(data, "tableHeadFontSize", 15);
		String borderColor = DataUtil.getStringValue(data, "borderColor", "#ffffff");
		int corner = DataUtil.getIntValue(data, "corner", 20);
		int cornerLeftTop = DataUtil.getIntValue(data, "cornerLeftTop", 1);
		int cornerLeftBottom = DataUtil.getIntValue(data, "cornerLeftBottom", 1);
		int cornerRightTop = DataUtil.getIntValue(data, "cornerRightTop", 1);
		int cornerRightBottom = DataUtil.getIntValue(data, "cornerRightBottom", 1);
		int offsetLeft = DataUtil.getIntValue(data, "offsetLeft", 0);
		int offsetRight = DataUtil.getIntValue(data, "offsetRight", 0);
		int offsetTop = DataUtil.getIntValue(data, "offsetTop", 0);
		int offsetBottom = DataUtil.getIntValue(data, "offsetBottom", 0);
		int alpha = DataUtil.getIntValue(data, "alpha", 0);
		int tableCellFontSize = DataUtil.getIntValue(data, "tableCellFontSize", 13);
		int tableCellBold = DataUtil.getIntValue(data, "tableCellBold", 0);
		String tableCellColor = DataUtil.getStringValue(data, "tableCellColor", "#ffffff");
		String tableCellAlign = DataUtil.getStringValue(data, "tableCellAlign", "center");
		String background = DataUtil.getStringValue(data, "background", "#ffffff");
		String tableHeadBackground = DataUtil.getStringValue(data, "tableHeadBackground", "#e00300");
		// These two fields are declared in the base class; the switch statements at the end of
		// this method read them.
		positionHorizontal = DataUtil.getStringValue(data, "positionHorizontal", "left");
		positionVertical = DataUtil.getStringValue(data, "positionVertical", "center");
//		title
		for (int i = 0; tableHead != null && i < tableHead.size(); i++) {
			String itemTitleStr = tableHead.get(i);
			// A null header entry is shown as empty text rather than passed on to setText.
			this.tableHead[i].setText(itemTitleStr != null ? itemTitleStr : "");
			if ("left".equals(tableHeadAlign)) {
				this.tableHead[i].setGravity(Gravity.LEFT);
			} else if ("right".equals(tableHeadAlign)) {
				this.tableHead[i].setGravity(Gravity.RIGHT);
			} else {
				this.tableHead[i].setGravity(Gravity.CENTER);
			}
			this.tableHead[i].getPaint().setFakeBoldText(tableHeadBold > 0);
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
			// every color key must hold a valid color string.
			this.tableHead[i].setTextColor(Color.parseColor(tableHeadColor));
			this.tableHead[i].setTextSize(tableHeadFontSize);
		}
		// A corner flag greater than zero turns on the shared corner radius for that corner. A
		// flag of zero or less makes that corner square.
		int titleCornerLeft = cornerLeftTop > 0 ? corner : 0;
		int titleCornerRight = cornerRightTop > 0 ? corner : 0;
		// 外框四角半径（未减去边框宽度）
		int cornerLeftTopBG = titleCornerLeft;
		int cornerRightTopBG = titleCornerRight;
		// The header sits inside the stroke, so its radius shrinks by half the border width. With
		// corner 20 and borderWidth 4, the result is 20 - 2 = 18. If the corner is no larger than
		// half the border, the radius becomes 0.
		titleCornerLeft = titleCornerLeft > borderWidth/2 ? titleCornerLeft-borderWidth/2 : 0;
		titleCornerRight = titleCornerRight > borderWidth/2 ? titleCornerRight-borderWidth/2 : 0;
		GradientDrawable titleDrawable = new GradientDrawable();
		titleDrawable.setColor(Color.parseColor(tableHeadBackground));
		titleDrawable.setAlpha(Utils.getAlphaValue255(tableHeadAlpha));
		// GradientDrawable takes x/y radius pairs in the order top-left, top-right, bottom-right,
		// bottom-left. Only the top corners of the header are rounded.
		float tableTitleCornerRadii[] = new float[]{
				titleCornerLeft, titleCornerLeft, // 左上角
				titleCornerRight, titleCornerRight, // 右上角
				0, 0, // 右下角
				0, 0 // 左下角
		};
		titleDrawable.setCornerRadii(tableTitleCornerRadii);
		mWaterMarkTableTitle.setBackground(titleDrawable);
		LinearLayout.LayoutParams tableTitleParams = (LinearLayout.LayoutParams) mWaterMarkTableTitle.getLayoutParams();
		// The border is subtracted on both sides, so the header fits inside the stroke. With the
		// defaults, 500 - 4*2 = 492.
		tableTitleParams.width = width-borderWidth*2;
		tableTitleParams.height = headHeight;
		tableTitleParams.topMargin = borderWidth;
		tableTitleParams.leftMargin = borderWidth;
		tableTitleParams.rightMargin = borderWidth;
		mWaterMarkTableTitle.setLayoutParams(tableTitleParams);
//		body
		for (int i = 0; tableData != null && i < tableData.size(); i++) {
			List<String> rowData = tableData.get(i);
			LinearLayout rowView = this.tableData[i];
			LinearLayout.LayoutParams rowViewParams = (LinearLayout.LayoutParams) rowView.getLayoutParams();
			rowView.setLayoutParams(rowViewParams);
			// 设置最后一行样式
			if (i == tableData.size()-1) {
				GradientDrawable rowDrawable = new GradientDrawable();
				int bottomCornerLeft = cornerLeftBottom > 0 ? corner : 0;
				int bottomCornerRight = cornerRightBottom > 0 ? corner : 0;
				float rowCornerDrawableRadii[] = new float[]{
						0, 0, // 左上角
						0, 0, // 右上角
						bottomCornerRight, bottomCornerRight, // 右下角
						bottomCornerLeft, bottomCornerLeft // 左下角
				};
				rowDrawable.setCornerRadii(rowCornerDrawableRadii);
				rowView.setBackground(rowDrawable);
			}
			// The cell count comes from this update's row. Cells are looked up by position among
			// the children that initViews created.
			for (int j = 0; j < rowData.size(); j++) {
				TextView cellText = (TextView) rowView.getChildAt(j);
				cellText.setText(rowData.get(j));
				if ("left".equals(tableCellAlign)) {
					cellText.setGravity(Gravity.LEFT);
				} else if ("right".equals(tableCellAlign)) {
					cellText.setGravity(Gravity.RIGHT);
				} else {
					cellText.setGravity(Gravity.CENTER);
				}
				cellText.setTextSize(tableCellFontSize);
				cellText.getPaint().setFakeBoldText(tableCellBold > 0);
				cellText.setTextColor(Color.parseColor(tableCellColor));
			}
		}
		LinearLayout.LayoutParams waterMarkTableListParams = (LinearLayout.LayoutParams) mWaterMarkTableList.getLayoutParams();
		// The list takes the same inner width as the header and the same side margins, so the two
		// line up inside the border.
		waterMarkTableListParams.width = tableTitleParams.width;
		waterMarkTableListParams.bottomMargin = borderWidth;
		waterMarkTableListParams.leftMargin = borderWidth;
		waterMarkTableListParams.rightMargin = borderWidth;
		mWaterMarkTableList.setLayoutParams(waterMarkTableListParams);
		// Unlike the header, the outer frame uses the full radius with no border reduction. The
		// stroke is drawn on this same drawable.
		int cornerLeftBG = cornerLeftBottom > 0 ? corner : 0;
		int cornerRightBG = cornerRightBottom > 0 ? corner : 0;
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(Color.parseColor(background));
		backgroundDrawable.setAlpha(Utils.getAlphaValue255(alpha));
		float backgroundDrawableRadii[] = new float[]{
				cornerLeftTopBG, cornerLeftTopBG, // 左上角
				cornerRightTopBG, cornerRightTopBG, // 右上角
				cornerRightBG, cornerRightBG, // 右下角
				cornerLeftBG, cornerLeftBG // 左下角
		};
		backgroundDrawable.setCornerRadii(backgroundDrawableRadii);
		backgroundDrawable.setStroke(borderWidth, Color.parseColor(borderColor));
		mWaterMarkLayout.setBackground(backgroundDrawable);

		// Fresh params each update, so only this update's position rules apply. This view must
		// already sit in a parent; before it is attached, getLayoutParams returns null.
		RelativeLayout.LayoutParams waterMarkParams = new RelativeLayout.LayoutParams(getLayoutParams());
		waterMarkParams.width = width;
		// Any value that matches no case keeps the default set here, which is align-left
		// horizontally and align-bottom vertically. This means an unknown positionVertical places
		// the view at the bottom, even though the string default above is "center".
		int positionHorizontalAlign = RelativeLayout.ALIGN_PARENT_LEFT;
		switch (positionHorizontal) {
			case "left":
				positionHorizontalAlign = RelativeLayout.ALIGN_PARENT_LEFT;
				break;
			case "right":
				positionHorizontalAlign = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case "center":
				positionHorizontalAlign = RelativeLayout.CENTER_HORIZONTAL;
				break;
		}
		int positionVerticalAlign = RelativeLayout.ALIGN_PARENT_BOTTOM;
		switch (positionVertical) {
			case "top":
				positionVerticalAlign = RelativeLayout.ALIGN_PARENT_TOP;
				break;
			case "bottom":
				positionVerticalAlign = RelativeLayout.ALIGN_PARENT_BOTTOM;
				break;
			case "center":
				positionVerticalAlign = RelativeLayout.CENTER_VERTICAL;
				break;
		}
		waterMarkParams.addRule(positionHorizontalAlign);
		waterMarkParams.addRule(positionVerticalAlign);
		// All four offsets are applied as margins. Whether a margin has any effect depends on
		// which parent edge the rules above align to.
		waterMarkParams.leftMargin = offsetLeft;
		waterMarkParams.bottomMargin = offsetBottom;
		waterMarkParams.rightMargin = offsetRight;
		waterMarkParams.topMargin = offsetTop;
		setLayoutParams(waterMarkParams);
	}

	private void initViews(List<String> tableHead, List<List<String>> tableData, int cellHeight) {
		// Header cells are created only while the array is still unset. The first non-null header
		// list therefore fixes the number of columns, and later lists only supply text.
		if (tableHead != null && this.tableHead == null) {
			this.tableHead = new TextView[tableHead.size()];
			// Clears any views already in the header container before the new cells are added.
			mWaterMarkTableTitle.removeAllViews();
			for (int i = 0; i < this.tableHead.length; i++) {
				this.tableHead[i] = new TextView(context);
				this.tableHead[i].setText("N/A");
				mWaterMarkTableTitle.addView(this.tableHead[i]);
				// After addView, the child holds LayoutParams generated by the LinearLayout
				// parent. That is why the cast is valid.
				LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) this.tableHead[i].getLayoutParams();
				// Width 0 with weight 1 splits the row width equally among the cells. Each text is
				// kept to one line and cut off with an ellipsis at the end.
				textParams.weight = 1;
				textParams.width = 0;
				this.tableHead[i].setLayoutParams(textParams);
				this.tableHead[i].setSingleLine(true);
				this.tableHead[i].setLines(1);
				this.tableHead[i].setEllipsize(TextUtils.TruncateAt.END);
			}
		}
		// Rows are built once, in the same way as the header. The row count, the cells per row and
		// cellHeight all come from the first update that carried data.
		if (tableData != null && this.tableData == null) {
			this.tableData = new LinearLayout[tableData.size()];
			for (int i = 0; i < tableData.size(); i++) {
				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER);
				List<String> rowItems = tableData.get(i);
				// Each row gets as many cells as its own list has entries, so rows may differ in
				// column count.
				for (int j = 0; j < rowItems.size(); j++) {
					TextView textView = new TextView(context);
					rowLayout.addView(textView);
					textView.setSingleLine(true);
					textView.setLines(1);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
					textParams.weight = 1;
					textParams.width = 0;
					// Only the data cells get a fixed height. The header row's height is set on
					// its container in updateData.
					textParams.height = cellHeight;
					textView.setLayoutParams(textParams);
				}
				this.tableData[i] = rowLayout;
				mWaterMarkTableList.addView(this.tableData[i]);
			}
		}
	}
}
