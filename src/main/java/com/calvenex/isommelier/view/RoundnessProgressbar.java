/*
 * Draws a round progress indicator filled by a rising cosine wave, with a thick black ring, a thin
 * inner edge and either a centred percentage or a pause mark. Once the view is attached, a posted
 * runnable rebuilds the wave path and invalidates about every 50 ms until detach, so onDraw only
 * paints the cached path before drawing the ring and text. Progress, MAX and the pause flag are
 * read on every frame, so their setters take effect on the next tick without calling invalidate
 * themselves.
 */
package com.calvenex.isommelier.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.TDevice;

public class RoundnessProgressbar extends View{
	/**
	 * 画笔对象
	 */
	private Paint paint;

	/**
	 * 圆环的颜色
	 */
	private int roundColor;

	/**
	 * 中间进度百分比的字符串的颜色
	 */
	private int textColor;

	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float textSize;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 最大进度
	 */
	private int MAX;

	/**
	 * 当前进度
	 */
	private int progress;
	/**
	 * 是否显示中间的进度
	 */
	private boolean textIsDisplayable;

	public RoundnessProgressbar(Context context) {
		this(context, null);
	}

	public RoundnessProgressbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain here, so every instance gets these defaults: a 40dp text
	 * size, a 1dp ring width and a MAX of 100.
	 */
	public RoundnessProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		roundColor = Color.BLACK;
		textColor = Color.WHITE;
		textSize = BaseUtil.Dp2Px(getContext(), 40f);
		roundWidth = BaseUtil.Dp2Px(getContext(), 1f);
		MAX = 100;
		textIsDisplayable = true;
		this.wavePhase = 0;
		// Wave geometry scales with screen width: on a 1080 px wide display x_zoom is 108 px per
		// wave-index unit and the amplitude y_zoom is 18 px.
		x_zoom=TDevice.getDisplayMetrics().widthPixels/(2*5);
		y_zoom=x_zoom/6;
	}

	// 圆心坐标与圆环半径
	static int centre = 0;
	/**
	 * Static fields are shared by every instance, and each onDraw overwrites them from its own
	 * width.
	 */
	static int radius = 0;
	RectF oval;
	float textWidth;
	float ringThickness;
	int percent;
    public boolean drawAll = true;


	@SuppressLint("DrawAllocation") @Override
	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centre = getWidth() / 2; // 获取圆心的x坐标
		// The radius equals half the width, so the layout is square only if the view is as tall as
		// it is wide.
		radius = centre;
		
		//这一部分画出水位
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(roundWidth); // 设置画笔粗细
		paint.setAntiAlias(true);  // 消除锯齿
        
		// The wave path is built by calculatePath on the refresh runnable, not here; before the
		// first tick it is empty and draws nothing.
		canvas.drawPath(blowWavePath, blowWavePaint);
		blowWavePaint.setAntiAlias(true);
		blowWavePaint.setColor(getResources().getColor(R.color.red));     //设置水位的颜色
		
		//这一部分画背景圆环
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on its circle, so drawing at radius + ringThickness/2 puts the
		// ring's inner edge exactly at radius, growing outward. For a width of 200 and roundWidth
		// of 3, the thickness is 43.26 and the circle radius about 121.6.
		ringThickness = (radius + roundWidth) * 0.42f;
		paint.setStrokeWidth(ringThickness); // 设置圆环的宽度
		paint.setAntiAlias(true);  // 消除锯齿
		canvas.drawCircle(centre, centre, radius + ringThickness / 2, paint); //画出环行

		paint.setStrokeWidth(roundWidth*2);  // 设置圆环的宽度


		// The bounds are inset by roundWidth so the doubled-width edge stroke stays inside the
		// view.
		oval = new RectF(centre - radius + roundWidth,
				centre - radius + roundWidth, centre + radius-roundWidth ,  // 用于定义的圆弧的形状和大小的界限
				centre + radius-roundWidth );  // 用于定义的圆弧的形状和大小的界限

		//画边缘
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.dark_red));
		canvas.drawArc(oval, 0, 360, true, paint);



		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// Worked example: progress 37 with MAX 50 gives 74%. With MAX 0 and progress clamped to 0,
		// 0f/0f is NaN and the int cast gives 0.
		percent = (int) (((float) progress / (float) MAX) * 100); // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
		if (textIsDisplayable && percent <= 100) {
			if (Pause){
				paint.setTextSize(textSize+BaseUtil.Dp2Px(getContext(), 5f));
				textWidth = paint.measureText("| |");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
				// The horizontal position centres the measured string. The baseline sits half the
				// enlarged text size below the centre to roughly centre the glyphs vertically.
				canvas.drawText("| |" , centre - textWidth / 2, centre + (textSize+ BaseUtil.Dp2Px(getContext(), 5f))/2, paint); // 画出暂停符号
			}
			else {
				paint.setTextSize(textSize);
				textWidth = paint.measureText(percent + "%");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
				canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2 , paint); // 画出进度百分比
			}
		}

		if(progress<MAX){
			paint.setColor(getResources().getColor(R.color.white));
			paint.setStrokeWidth(roundWidth * 2+2);
		}

    }

	public int getMax() {
		return MAX;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max 最大值，不能小于0
	 */
	public void setMax(int max) {
		// Zero is accepted; calculatePath then treats the fill level as empty.
		if (max < 0) {
			throw new IllegalArgumentException("MAX not less than 0");
		}
		this.MAX = max;
	}

	/**
	 * 获取进度
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 设置当前进度，限制在0到最大值之间
	 * 
	 * @param progress 进度
	 */
	public void setProgress(int progress) {


		// Clamps the value into 0..MAX, so -5 becomes 0 and 150 with MAX 100 becomes 100.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > MAX) {
			progress = MAX;
		}
		if (progress <= MAX) {
			this.progress = progress;
		}
	}


	/**
	 * 设置当前进度，与setProgress相同
	 * 
	 * @param progress 进度
	 */
	public void setAnimation(int progress) {
		this.setProgress(progress);
	}

	/**
	 * 获取圆环的颜色
	 */
	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * 设置圆环的颜色
	 * 
	 * @param roundColor 圆环的颜色
	 */
	public void setCricleColor(int roundColor) {
		this.roundColor = roundColor;
	}

	/**
	 * 获取进度百分比的颜色
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * 设置进度百分比的颜色
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * 获取进度百分比的大小
	 */
	public float getTextSize() {
		return textSize;
	}

	/**
	 * 设置进度百分比的字体大小
	 * 
	 * @param textSize 字体大小，单位dp
	 */
	public void setTextSizeDp(float textSize) {
		this.textSize = BaseUtil.Dp2Px(getContext(), textSize);
	}

	/**
	 * 获取圆环的宽度
	 */
	public float getRoundWidth() {
		return roundWidth;
	}

	/**
	 * 设置圆环的宽度
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}








	/**
	 * When set, onDraw shows the "| |" mark instead of the percentage; the wave keeps animating
	 * either way.
	 */
	private boolean Pause;
	public void setPause(){
		Pause=true;
	}
	public void setStart(){
		Pause=false;
	}


    private int x_zoom=200;
	private int y_zoom=50;

    private final float offset=0.3f;//偏移量密度
    /**
     * Field initializers run before the constructor body, so this uses the declared x_zoom of 200
     * and is fixed at 60 px.
     */
    private final float max_right=x_zoom*offset;//右侧多画出的宽度


    private float blowOffset = 14;//涌动（左右的偏移） 
    private float animOffset = 0.5f;//动画偏移，直接影响着blowOffset的变化
	
	//路径对象 
	private Path blowWavePath = new Path();
	
	//画笔对象
	private Paint blowWavePaint = new Paint();
	/**
	 * The y coordinate of the wave's centre line, measured from the top of the view.
	 */
	private int waveToTop;
	
	private int wavePhase;


    //路径：添加水位线条 
    private void calculatePath(){
        // Fill level is progress out of MAX. With MAX 100, progress 25 on a 400 px tall view
        // puts the wave baseline at 300.
        waveToTop = (int) (getHeight() *(1-(MAX > 0 ? progress/(float) MAX : 0f)));
       
        blowWavePath.reset();
        getWaveOffset();
        // The path starts at the bottom-left corner and ends at the bottom-right corner, so the
        // filled shape covers everything below the wave.
        blowWavePath.moveTo(0, getHeight());
               
        float Waveindex=0;
        // The wave is sampled every 0.3 index units and continues past the right edge by
        // max_right, so the curve never stops short of the border.
        while(x_zoom*Waveindex<=getRight()+max_right){
	        // Adding the phase blowOffset shifts the cosine sideways each frame, which produces
	        // the flowing motion.
	        float Y= (float) (y_zoom*Math.cos(blowOffset + Waveindex))+waveToTop;
            blowWavePath.lineTo(x_zoom*Waveindex, Y);
            Waveindex+=offset;
        }
        blowWavePath.lineTo(getRight(), getHeight());
    }

    //控制产生模拟吹液体
    private void getWaveOffset(){
    	if(blowOffset>Float.MAX_VALUE){
    		blowOffset=0;
    	}else{
    		blowOffset+=animOffset;
    	}
    }
	
	
	private class RefreshProgressRunnable implements Runnable {
        @Override
        public void run() {
        	calculatePath();
            wavePhase += 5;
            invalidate();
            // The runnable reposts itself, creating a loop that runs until onDetachedFromWindow
            // removes it.
            postDelayed(mRefreshProgressRunnable, 50);
        }
    }
	private RefreshProgressRunnable mRefreshProgressRunnable;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRefreshProgressRunnable = new RefreshProgressRunnable();
        post(mRefreshProgressRunnable);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
 
        // Without this removal the runnable would keep reposting itself after the view leaves the
        // window.
        removeCallbacks(mRefreshProgressRunnable);
    }

}
