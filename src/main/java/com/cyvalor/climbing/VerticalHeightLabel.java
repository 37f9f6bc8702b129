package com.cyvalor.climbing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalHeightLabel extends View {

	private TextPaint textPaint;
	private Paint arrowPaint;
	private String heightText = "1992m";
	private Rect textBounds = new Rect();
	/**
	 * Only the AttributeSet constructor scales this by density. The one-argument constructor keeps
	 * 15 px.
	 */
	private float textSize = 15;
	
	public VerticalHeightLabel( Context context ) {
		super( context );
		
		initPaints();
	}
	
	public VerticalHeightLabel( Context context, AttributeSet attributes ) {
		super( context, attributes );
		
		textSize *= context.getResources().getDisplayMetrics().density;
		
		initPaints();
	}
	
	private final void initPaints() {
		textPaint = new TextPaint();
		textPaint.setAntiAlias( true );
		textPaint.setTextSize( textSize );
		textPaint.setColor( 0xFFFFFFFF );
		textPaint.setTextAlign(Align.CENTER);
		
		// Padding is in raw pixels, not dp.
		setPadding( 4, 2, 4, 2 );
		setBackgroundColor( Color.BLACK );
		
		arrowPaint = new Paint();
		arrowPaint.setAntiAlias( true );
		arrowPaint.setColor( Color.WHITE );
		arrowPaint.setStyle( Style.FILL_AND_STROKE );
	}
	
	public final void setHeightText( String text ) {
		heightText = text;
		// The measured size depends on the text bounds, so a new text needs a new layout as well
		// as a redraw.
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		
		float width = getWidth();
		float height = getHeight();
		// The arrows are one third of the width tall and inset 2 px from each side.
		float arrowSize = width / 3;
		
		// Draw the arrow at the top
		Path upArrow = new Path();
		upArrow.moveTo( width/2, 0F );
		upArrow.lineTo( width - 2, arrowSize );
		upArrow.lineTo( 2, arrowSize );
		upArrow.close();
		canvas.drawPath( upArrow, arrowPaint );
		
		// Draw 180 degrees-rotated arrow at the bottom
		Path downArrow = new Path();
		downArrow.moveTo( width/2, height );
		downArrow.lineTo( width - 2, height - arrowSize );
		downArrow.lineTo( 2, height - arrowSize );
		downArrow.close();
		canvas.drawPath( downArrow, arrowPaint );
		
		// Rotate the text by 90 degrees counterclockwise
		
		float centerVertically = getHeight()/2F;
		// With centre alignment and a −90° rotation, the text reads bottom to top and is centred
		// vertically. Its glyphs sit between the left padding and the padding plus the text
		// height.
		canvas.translate(
				  textBounds.height() + (float)getPaddingLeft()
				,
				  centerVertically
			);
		canvas.rotate( -90F );
		canvas.drawText( heightText, 0F, 0F, textPaint );
		
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// Text paints are initialized by now
		textPaint.getTextBounds( heightText, 0, heightText.length(), textBounds );
		
		int widthSize;
		int heightSize;
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSizeAll = MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for us, so we use this.
			widthSize = widthSizeAll;
		} else {
			// The width we require is the size of the text..
			widthSize = textBounds.height() + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				// Wants to be at its natural size, but cannot be bigger than specified by parent.
				widthSize = Math.min(widthSize, widthSizeAll);
			}
		}
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSizeAll = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for us, so we use this.
			heightSize = heightSizeAll;
		} else {
			// The height we require is the size of the text..
			heightSize = textBounds.width() + this.getPaddingTop() + this.getPaddingBottom();

			if (heightMode == MeasureSpec.AT_MOST) {
				// Wants to be at its natural size, but cannot be bigger than specified by parent.
				heightSize = Math.min(heightSize, heightSizeAll);
			}
		}

		setMeasuredDimension(widthSize, heightSize);
	}
	
}
