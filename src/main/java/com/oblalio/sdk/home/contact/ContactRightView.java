/*
 * A vertical index bar that draws a column of labels (by default an up arrow, A to Z and "#")
 * evenly spaced down its padded height, and maps each touch to one of those labels. While a finger
 * is down it paints a background drawable and shows the touched label in a floating TextView held
 * in its own window. Each newly touched label and its index go to the registered listener. Lifting
 * or cancelling hides the overlay and clears the selection, and destory() detaches the overlay
 * window.
 */
package com.oblalio.sdk.home.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.utils.LLog;

public class ContactRightView extends View{
	//展示窗口
	private TextView overlay;
	
	//事件监听器
	private OnIndexerChangedListener listener;
	//索引表数据			
	private String[] indexers;		
	
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; onDraw paints the background
	 * drawable only while this is true.
	 */
	private boolean showBkg = false;
	
	//触摸到的索引表的位置
	private int choose = -1;		
	//字母画笔
	private Paint paint;
	private Drawable indexerDrawable;	
	
	private static final int color = 0xFF353535;
	
	/**
	 * Always true here, so every constructor adds the overlay window.
	 */
	private boolean isOverlay = true;	
	
	private WindowManager windowManager;

	public static final String SCROLL_TO_TOP = "\u2191";		// 向上箭头
	public static final String SCROLL_TO_SELECTED = "\u221A";	//√
	public static final String NON_LETTER = "#";
	
	public ContactRightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIndexerView();
	}

	public ContactRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIndexerView();
	}

	public ContactRightView(Context context) {
		super(context);
		initIndexerView();
	}
	
	/**
	 * The overlay lives in a separate window that can take neither focus nor touches, so touches
	 * still reach the app. It starts invisible, and dispatchTouchEvent shows or hides it.
	 */
	private void initOverlay(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		overlay = (TextView)inflater.inflate(R.layout.weme_contact_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void initIndexerView(){
		showBkg = false;
		choose = -1;
		
		indexerDrawable = getResources().getDrawable(R.drawable.weme_contact_right_bar_bg);
			// There are 28 slots: 0 holds the arrow, 1 to 26 hold 'A'+i, and 27 holds "#". For
			// example, i=0 fills slot 1 with "A" and i=25 fills slot 26 with "Z".
			indexers = new String[28];
			indexers[0] = SCROLL_TO_TOP;
			indexers[27] = NON_LETTER;
			for(int i=0; i<26; i++){
				indexers[i+1] = String.valueOf((char)('A'+i));
			}		
		
		paint = new Paint();
		paint.setAntiAlias(true);	//去除锯齿效果
		paint.setStyle(Paint.Style.FILL);	//填充绘制
		
		int size = getContext().getResources().getDimensionPixelSize(R.dimen.weme_dp_13);
		paint.setTextSize(size);
		paint.setColor(color);
		
		if(isOverlay)initOverlay();
	}
	/**
	 * Swaps in a 29-slot table with SCROLL_TO_SELECTED at 1, which moves the letters to 2 to 27
	 * and "#" to 28. The indices sent to the listener shift to match, and invalidate redraws with
	 * the narrower spacing.
	 */
	public void indexForCreateChatGroup(){
		indexers = new String[29];
		indexers[0] = SCROLL_TO_TOP;
		indexers[1] = SCROLL_TO_SELECTED;
		indexers[28] = NON_LETTER;
		for(int i=0; i<26; i++){
			indexers[i+2] = String.valueOf((char)('A'+i));
		}				
		this.invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		LLog.w("xxx", new StringBuilder().append(getPaddingBottom()).append(",").
				append(getPaddingTop()).toString());
		// Bounds are reset on every draw so the background follows the current size.
		indexerDrawable.setBounds(0,0, getWidth(), getHeight());
		
		canvas.save();
		
		if(showBkg)indexerDrawable.draw(canvas);
		
		for(int i=0; i<indexers.length; i++){
			// Each label is centred horizontally, and its baseline sits in the middle of a slot
			// one n-th of the padded height. For example, height 560, no padding and 28 labels
			// give 20 px slots, so "A" (i=1) is drawn at y=30.
			canvas.drawText(indexers[i], 
					getWidth()/2-(paint.measureText(indexers[i])/2), 
					getPaddingTop()+(i+0.5f)*(1.0f*(getHeight()-getPaddingTop()-getPaddingBottom())/indexers.length), 
					paint);
		}
		
		canvas.restore();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int oldChoose = choose;
		float y = event.getY();
		// Maps y to a slot in the same geometry: y=45 with height 560 and 28 labels gives
		// 45/560*28=2.25, which becomes slot 2, "B". Truncation goes toward zero, so a point just
		// above the top padding still yields 0. Larger misses fall outside 0..length-1 and are
		// ignored below.
		final int c = (int)((y-getPaddingTop())/(getHeight()-getPaddingTop()-getPaddingBottom()) * indexers.length);
		
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:{
				showBkg = true;
				// Nothing changes without a listener: no overlay text and no stored choice.
				// Holding on the same slot does not re-fire.
				if(oldChoose!=c&&listener!=null){
					if(c>=0&&c<indexers.length){
						//显示当前位置
						if(overlay!=null){
							overlay.setText(indexers[c]);
							overlay.setVisibility(View.VISIBLE);
						}						
						//通知事件
						listener.OnIndexerChanged(indexers[c], c);
						//保存位置
						choose = c;
					}
				}
				
				this.invalidate();
				break;
			}
				
			case MotionEvent.ACTION_MOVE:{
				if(oldChoose!=c&&listener!=null){
					if(c>=0&&c<indexers.length){
						//显示当前位置
						if(overlay!=null){
							overlay.setText(indexers[c]);
							overlay.setVisibility(View.VISIBLE);
						}						
						//通知
						listener.OnIndexerChanged(indexers[c], c);
						
						choose = c;
					}
				}
				this.invalidate();
				break;
			}
			
			case MotionEvent.ACTION_CANCEL:
			// Resetting choose to -1 lets the next touch on the same letter fire again.
			case MotionEvent.ACTION_UP:{
				showBkg = false;
				choose = -1;
				
				if(overlay!=null){
					overlay.setVisibility(View.GONE);
				}	
				
				this.invalidate();
				break;
			}
		}
		
		// Consuming every event keeps MOVE and UP coming to this view.
		return true;
	}

	/**
	 * Removes the overlay window at once. It does nothing if the window was never created.
	 */
	public void destory(){
		if(windowManager!=null&&overlay!=null){
			windowManager.removeViewImmediate(overlay);
		}
	}
	
	public interface OnIndexerChangedListener{
		public void OnIndexerChanged(String indexer, int index);
	}
	public void setOnIndexerChangedListener(OnIndexerChangedListener listener){
		this.listener = listener;
	}
	
}
