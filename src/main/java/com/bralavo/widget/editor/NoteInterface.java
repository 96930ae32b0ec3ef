/*
 * Contract shared by the note views for their margin, line and paper settings, plus the attribute
 * mapping they all read styles through.
 */
package com.bralavo.widget.editor;

import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.CardAttrs;

public interface NoteInterface {
	/**
	 * Margin type values; the implementing views store a type without checking it against these.
	 */
	public static final int MARGIN_TYPE_EDGE=0;
	public static final int MARGIN_TYPE_LINE=1;
	public static final int MARGIN_TYPE_DOUBLE_LINE=2;
	/**
	 * Fetched once from AttributeMapCache when the interface initializes, then used by each
	 * implementing view's applyStyleAttributes.
	 */
	public static final CardAttrs STYLE_ATTRS = AttributeMapCache
			.getInstance(CardAttrs.class);

	public boolean getShouldDrawMargin();

	public void setShouldDrawMargin(boolean shouldDrawMargin);

	public boolean getShouldDrawLine();

	public void setShouldDrawLine(boolean shouldDrawLine);

	public int getPaperColor();

	public void setPaperColor(int color);

	public int getPaperColorType();

	public void setPaperColorType(int type);

	public int getLineColor();

	public void setLineColor(int color);

	public int getMarginColor();

	public void setMarginColor(int color);

	public int getMarginWidth();

	public void setMarginWidth(int width);


	public void setMarginType(int type);
	public int getMarginType();

}
