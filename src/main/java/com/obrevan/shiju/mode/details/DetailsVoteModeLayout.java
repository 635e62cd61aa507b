/*
 * Shows a party's vote on the details screen. It lays out the option texts in two columns, then
 * shows either a chooser for voting or a chart of the counts. showOptionLayout must run first,
 * because it stores the count array that showVoteResult and the vote dialog both read and write.
 * Choosing an option opens a confirm dialog that adds one to the local count, calls fill on the
 * chosen FillingView and sends the vote to the server. When the chooser's animation ends, the
 * chooser is swapped for the result chart.
 */
package com.obrevan.shiju.mode.details;

import android.app.Dialog;
import android.common.DensityUtils;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.PartyDetailsActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.MagnificentChartItem;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.CreateCommentInvokeItem;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.ChooseItemView;
import com.obrevan.shiju.widget.ChooserView;
import com.obrevan.shiju.widget.FillingView;
import com.obrevan.shiju.widget.MagnificentChart;
import com.obrevan.shiju.widget.ShiJuTextView;

import java.util.ArrayList;
import java.util.List;

public class DetailsVoteModeLayout extends FrameLayout {

	private TextView mOptionTitleTv;
	private ChooserView mChooseView;
	private View mVoteResultLayout;
	private LinearLayout mOptionLayout;
	/**
	 * Vote counts per option, indexed like the option list. The confirm dialog increments this
	 * array in place, so the caller's array changes too.
	 */
	private int[] mVoteResult;
	private PartyDetailsActivity mActivity;
	public DetailsVoteModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation into this FrameLayout happens before init, so the child lookups find the
		// inflated views.
		inflate(context, R.layout.party_detail_vote_layout, this);
		init();
		// The context is cast here, so this view can only be hosted by a PartyDetailsActivity; any
		// other host throws ClassCastException.
		mActivity=(PartyDetailsActivity) context;
	}
	private void init() {
		mOptionTitleTv=findViewByIds(R.id.tvOptionTitle);
		mVoteResultLayout=findViewById(R.id.voteResultLayout);
		mChooseView=findViewByIds(R.id.chooserView);
		mOptionLayout=findViewByIds(R.id.optionLayout);
		
	}
	/**
	 * An empty list (as ListUtils.isEmpty judges it) hides the whole view and changes nothing
	 * else. Otherwise creators and users who already voted see results, and everyone else gets the
	 * chooser.
	 */
	public void showOptionLayout(String voteTitle,boolean isCreator,boolean isUserVoted,List<String> list,int[] voteResult){
		if(ListUtils.isEmpty(list)){
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			mOptionTitleTv.setText(voteTitle);
			//点的人数
			mVoteResult=voteResult;
			//选项
			String[] options=getResources().getStringArray(R.array.options_arrays);
			LayoutInflater inflater=LayoutInflater.from(getContext());
			//选项的个数
			int size=list.size();
			//左边的layout和右边的layout
			LinearLayout leftLayout = (LinearLayout) mOptionLayout.getChildAt(0);
			LinearLayout rightLayout  = (LinearLayout) mOptionLayout.getChildAt(1);
			// Both columns are cleared first, so a repeated call replaces the option rows instead
			// of appending to them.
			leftLayout.removeAllViews();
			rightLayout.removeAllViews();
			// Labels come from the options string array by position, so the list must not be
			// longer than that array.
			for(int i=0;i<size;i++){
				setVoteOptionItem(leftLayout, rightLayout, options[i], list.get(i), inflater, i);
			}
			// Both result branches end in the same visible state; the chooser is wired up only
			// when the user may still vote.
			if(isCreator){
				mVoteResultLayout.setVisibility(View.VISIBLE);
				mChooseView.setVisibility(View.GONE);
				showVoteResult();
			} else if(isUserVoted){
				showVoteResult();
				mVoteResultLayout.setVisibility(View.VISIBLE);
				mChooseView.setVisibility(View.GONE);
			} else {
				mChooseView.setVisibility(View.VISIBLE);
				mVoteResultLayout.setVisibility(View.GONE);
				setChooseView(list);
			}
		}
	}
	private void setChooseView(final List<String> list) {
		mChooseView.setChooseView(list.size(), new ChooseItemView.OnDetermineVoteListener() {
			
			@Override
			public void onAgreed(final FillingView fillingView,int index) {
				// Past parties and non-participants only get a toast. The dialog, and with it the
				// count change and server call, is reached only in the last branch.
				if(mActivity.isPast()){
					ToastUtils.shortShow(R.string.party_past);
				} else if(!mActivity.isParticipant()){
					ToastUtils.shortShow(R.string.no_apply_no_vote);
				} else {
					//因为reverse之后view是从下至上,所以这里要这样设置index的值
					//index从下至上 0---list.size()-1
					final int optionIndex=list.size()-1-index;
					// For example, with four options a tap at index 0 (the bottom item) gives
					// optionIndex 3, the last option.
					showDialog(fillingView,optionIndex);
				}
				
				
			}
			
			@Override
			public void stopAnimation() {
				// Runs after the chooser animation. The chart is rebuilt from mVoteResult, so it
				// includes the vote just added.
				mChooseView.setVisibility(View.GONE);
				showVoteResult();
				mVoteResultLayout.setVisibility(View.VISIBLE);
			}
		});
		
	}
	/**
	 * index is the option position; it selects both the label shown in the dialog and the slot in
	 * mVoteResult.
	 */
	private void showDialog(final FillingView fillingView,final int index){
		final Dialog dialog=new Dialog(getContext(), R.style.DialogStyle);
		View view=LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout, null);
		String[] options=getResources().getStringArray(R.array.options_arrays);
		ShiJuTextView option=view.findViewById(R.id.tvOptions);
		option.setText(options[index]);
		view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count changes locally before the request is sent, and the request has no
				// callback, so the chart shows the vote whatever the server answers.
				mVoteResult[index]++;
				fillingView.fill();
				dialog.dismiss();
				Party party = mActivity.getParty();
				// The option index is sent as its decimal string, e.g. option 2 becomes "2".
				CreateCommentInvokeItem input = new CreateCommentInvokeItem(party.getId(), index+"");
				ShiJuApplicaton.getAccessTokenEngine().invokeAsync(input, HttpInvokeType.SERVER_ONLY, false, null);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog window is a fixed 200dp square, centred on screen.
		lp.width = DensityUtils.dp2px(200);
		lp.height = DensityUtils.dp2px(200);
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		dialog.show();
	}
	/**
	 * Builds one chart item per count, with a fixed colour per position. The five colours and the
	 * children of optionResultLayout bound how many counts can be shown.
	 */
	public void showVoteResult(){
		
		List<MagnificentChartItem> chartItemsList=new ArrayList<MagnificentChartItem>();
		MagnificentChartItem item;
		int countVote=0;
		LinearLayout optionResultLayout = findViewByIds(R.id.optionResultLayout);
		//颜色
		int[] color=new int[]{R.color.color_35,R.color.color_31,R.color.color_32,R.color.color_33,R.color.color_34};
		int size=mVoteResult.length;
		for(int i=0;i<size;i++){
			//mVoteResult[i]:得到投票的人数
			item=new MagnificentChartItem("item"+(i+1), mVoteResult[i], getResources().getColor(color[i]));
			chartItemsList.add(item);
			countVote+=mVoteResult[i];
			optionResultLayout.getChildAt(i).setVisibility(View.VISIBLE);
		}
		// With no votes at all, the chart gets a single grey item equal to its max value of 1, the
		// per-option legend is hidden and the no-vote text is shown. This also keeps the max value
		// from being zero.
		if(countVote == 0){
			//没有人投，赋灰色
			chartItemsList.clear();
			item = new MagnificentChartItem("item", 1, getResources().getColor(R.color.color_21));
			chartItemsList.add(item);
			countVote = 1;
			optionResultLayout.setVisibility(View.GONE);
			findViewById(R.id.tvNoVote).setVisibility(View.VISIBLE);
		} else {
			optionResultLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.tvNoVote).setVisibility(View.GONE);
		}
		MagnificentChart magnificentChart=findViewById(R.id.magnificentChart);
		magnificentChart.setAnimationState(true);
		magnificentChart.setChartItemsList(chartItemsList);
		// The max value is the total, so counts {2,1,1} give items 2, 1 and 1 against a max of 4.
		magnificentChart.setMaxValue(countVote);
		
	}
	
	/**
	 * Even positions go to the left column and odd ones to the right, so each pair forms a row.
	 * From index 2 on, every item gets an 8dp top gap: five options put 0, 2 and 4 left and 1 and
	 * 3 right, with 2, 3 and 4 spaced.
	 */
	private void setVoteOptionItem(LinearLayout leftLayout,LinearLayout rightLayout,String option,String text,LayoutInflater inflater,int i){
		View layout=inflater.inflate(R.layout.option_item_layout, null, false);
		ShiJuTextView optionTv=layout.findViewById(R.id.tvOption);
		optionTv.setText(option);
		TextView contentTv=layout.findViewById(R.id.tvContent);
		contentTv.setText(text);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(i>1){
			params.topMargin=DensityUtils.dp2px(8);
		}
		if(i%2==0){
			leftLayout.addView(layout, params);
		} else {
			rightLayout.addView(layout, params);
		}
	}
	/**
	 * Unchecked cast: the type comes from the assignment target, so a mismatch surfaces as
	 * ClassCastException at the caller.
	 */
	private <T extends View> T findViewByIds(int res) {
		return (T) findViewById(res);
	}

}
