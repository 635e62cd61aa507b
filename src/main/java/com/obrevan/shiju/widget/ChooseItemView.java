/*
 * Shows one voting option inside a ChooserView and runs its selection animation. A click on the
 * choose bar passes the fill view and the item's index to an OnDetermineVoteListener, or fills
 * directly when none is set. FillingView's callbacks drive the rest. On open, the static yellow
 * background is hidden. On close, it comes back and every center dot is hidden; 600 ms later the
 * siblings' red bars turn gray and stopAnimation is posted. Both sibling walks cast the parent to
 * RelativeLayout and expect every child to hold the same ids.
 */
package com.obrevan.shiju.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrevan.shiju.R;

public class ChooseItemView extends FrameLayout implements View.OnClickListener {
	private FillingView mYellowFrame;
	private ImageView mYellowBg;
	private View mOptionLayout;
	private ShiJuTextView mTvOption;
	private View mChooseBar;
	private IsStartAnimationListener mListener;
	private OnDetermineVoteListener mOnDetermineVoteListener;
    private ChooseItemView mChooseItemView;
    
	public ChooseItemView(Context context) {
		super(context);
		init(context);
	}

	public ChooseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChooseItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.layout_choose_item_view, this);
		// Stored so the anonymous callbacks can find this item's parent and skip this item among
		// its siblings.
		mChooseItemView=this;
		mChooseBar = findViewById(R.id.choose_bar);
		mChooseBar.setOnClickListener(this);
		mTvOption = findViewById(R.id.tvOptions);
		mOptionLayout = findViewById(R.id.optionLayout);
		mYellowBg = findViewById(R.id.yellow_bg);
		mYellowFrame = findViewById(R.id.yellow_container);
		// 填充开始时隐藏黄色背景，关闭时恢复并处理其他选项
		mYellowFrame.setOnFillingListener(new FillingView.OnFillingListener() {

			@Override
			public void onOpen() {
				mYellowBg.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onClose() {
				// FillingView calls onClose as its 1000 ms retract begins, so the dots vanish then
				// and the gray bars follow 600 ms into the retract.
				mYellowBg.setVisibility(View.VISIBLE);
				hindCenterPoint();//隐藏掉圆点
				// 延迟600ms后处理其他选项
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						setRedBar();
					}
				}, 600);
			}
		});
	}

	public void setAnimator(int angles) {
		// Equal start and end values with zero duration just set the rotation at once; ChooserView
		// passes the negative of the item's own turn so the text stays level.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mOptionLayout,"rotation", angles,angles);
	    animator.setDuration(0);
	    animator.start();
	}

	public void setOption(int count, int i) {
		String[] options = getResources().getStringArray(R.array.options_arrays);
		// The tag holds the index for onClick. Text is taken in reverse: with count 4, item 0
		// shows options[3], so the array needs at least count entries.
		mChooseBar.setTag(i);
		mTvOption.setText(options[count - 1 - i]);
	}

	// 其他选项的红条换成灰色，随后通知停止动画
	private void setRedBar() {
		RelativeLayout parentView=(RelativeLayout) mChooseItemView.getParent();
		int count=parentView.getChildCount();
		for(int i=0;i<count;i++){
			View view=parentView.getChildAt(i);
			if(view!=mChooseItemView){
				ImageView red=view.findViewById(R.id.red_container);
				red.setImageResource(R.drawable.gray_red);
				// One stopAnimation is posted per sibling, so four items give three calls 500 ms
				// later.
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						if (mOnDetermineVoteListener != null) {
							mOnDetermineVoteListener.stopAnimation();
						}						
					}
				}, 500);
			}
		}
	}
	private  void hindCenterPoint(){
		RelativeLayout parentView=(RelativeLayout) mChooseItemView.getParent();
		int count=parentView.getChildCount();
		for(int i=0;i<count;i++){
			View view=parentView.getChildAt(i);
			// Unlike setRedBar this includes this item itself.
			ImageView yellow_ball=view.findViewById(R.id.yellow_ball);
			yellow_ball.setVisibility(View.GONE);
		}
	}
	
	// 选择透传设置
	public void setOnDetermineVoteListener(OnDetermineVoteListener listener) {
		mOnDetermineVoteListener = listener;
	}

	// 判断是否动画已经添加监听
	public void setIsStartAnimationListener(IsStartAnimationListener listener) {
		mListener = listener;
	}

	public interface OnDetermineVoteListener {
		void onAgreed(FillingView view,int position);
        void stopAnimation();
	}

	public interface IsStartAnimationListener {
		boolean isStart();
	}

	@Override
	public void onClick(View v) {
		// ChooserView always supplies a start listener that returns true, so clicks pass this
		// check there.
		if (mListener != null && mListener.isStart()) {
			if (mOnDetermineVoteListener != null) {			
		         Integer i=(Integer) v.getTag();
				 mOnDetermineVoteListener.onAgreed(mYellowFrame,i);				
			} else {
				mYellowFrame.fill();
			}
		}
	}

}
