/*
 * Builds a ring of ChooseItemView children and turns them into place after layout. setChooseView
 * adds count items, all centered on one another. It then waits for one layout pass to fix its own
 * height and turn each item by an equal share of 360 degrees, and each item turns its option text
 * back the other way.
 */
package com.obrevan.shiju.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.common.DensityUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 选择框的容器，setChooseView按数量添加选项并旋转排布
 * */
public class ChooserView extends RelativeLayout {
	public ChooserView(Context context) {
		super(context);
	}

	public ChooserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChooserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setChooseView(final int count,ChooseItemView.OnDetermineVoteListener listener) {		
		for (int i = 0; i < count; i++) {
			ChooseItemView chooseItemView = new ChooseItemView(getContext());
			chooseItemView.setOnDetermineVoteListener(listener);
			chooseItemView.setOption(count, i);
			chooseItemView.setId(i);
			chooseItemView.setIsStartAnimationListener(new ChooseItemView.IsStartAnimationListener(){

				@Override
				public boolean isStart() {
					return true;
				}
				
			});
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			addView(chooseItemView, params);
		}
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed at once so the sizing and rotations run only on the first layout pass.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// LinearLayout params replace this view's own, so its parent is expected to be a
				// LinearLayout; the measured height is frozen.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,getHeight());
				if(count==4) {
					params.bottomMargin=DensityUtils.dp2px(20);
				}
				setLayoutParams(params);
				// Integer division, so count must be at least 1. Four items give 90 and turns of
				// 90, 180, 270 and 360; seven give 51 each.
				final int angle = 360 / count;
				for (int i = 0; i < count; i++) {
					final View view = getChildAt(i);
					int angles=(i+1)*angle;
					final ObjectAnimator animator=ObjectAnimator.ofFloat(view, "rotation", angles,angles);
                    animator.setDuration(0);
                    animator.addListener(new Animator.AnimatorListener(){

						@Override
						public void onAnimationCancel(Animator animation) {							
						}

						@Override
						public void onAnimationEnd(Animator animation) {						
							ChooseItemView view=(ChooseItemView) animator.getTarget() ;		
							if(view!=null) {
								 // The id was set to the index, so this undoes the item's turn,
								 // e.g. -180 for id 1 of four.
								 int angles=-(view.getId()+1)*angle;
								 view.setAnimator(angles);
							}
						}

						@Override
						public void onAnimationRepeat(Animator animation) {							
						}

						@Override
						public void onAnimationStart(Animator animation) {							
						}
                    	
                    });
                    animator.start();

				}
			}
		});
	}
}
