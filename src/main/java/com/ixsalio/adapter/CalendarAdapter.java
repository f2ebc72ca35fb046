/*
 * Feeds a calendar grid with one cell per entry of the days list, and getCount follows that list's
 * size. Each cell's layout is inflated only when no recycled view is offered, and a holder kept in
 * the view's tag carries its child views. getView reads the day's "0"/"1" string flags in turn:
 * month membership, selection, today, and whether it has a schedule. From these it sets the
 * background, text colours, a dot drawable under the lunar text and the day's text size.
 */
package com.ixsalio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	public List<MOAScheduleCalendarModel> days;
	public Context context;
	
	public CalendarAdapter(Context context,List<MOAScheduleCalendarModel> days) {
		this.context = context;
		this.days = days;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0, so neither gives access to the
		// day models.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CalendarViewHolder holder;
		// Inflates only for a fresh cell. A recycled cell brings its holder back through getTag,
		// so findViewById runs once per view.
		if (convertView == null) {
			holder = new CalendarViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.moa_schedule_cal_adapter, null);
			holder.layout = (RelativeLayout) view.findViewById(R.id.llCal);
			holder.dayText = (TextView) view.findViewById(R.id.tvDay);
			holder.chineseDayText = (TextView) view.findViewById(R.id.tvChineseDay);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CalendarViewHolder) view.getTag();
		}
		
		MOAScheduleCalendarModel scl = days.get(position);
		int noMonthColor = ContextCompat.getColor(context,R.color.noMonth);
		holder.dayText.setText(scl.dayofmonth);
		// Days outside the shown month get the muted colour first. The branches below may then
		// override either text colour.
		if ("0".equals(scl.isShowMonth)) {
			holder.dayText.setTextColor(noMonthColor);
			holder.chineseDayText.setTextColor(noMonthColor);
		}
		holder.chineseDayText.setText(scl.chineseDay);
		// Selected cells use a drawn background and white text in both month cases. With a
		// schedule, a white dot goes below the lunar text with padding 1.
		if ("1".equals(scl.isSelected)) {// 选中状态
			holder.layout.setBackgroundResource(R.drawable.moa_schedule_date_bg);
			holder.dayText.setTextColor(Color.WHITE);
			if("0".equals(scl.isShowMonth)){
				holder.chineseDayText.setTextColor(Color.WHITE);
			}else{
				holder.chineseDayText.setTextColor(Color.WHITE);
			}
			if ("1".equals(scl.hasSchedule)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.moa_circle_white);
				holder.chineseDayText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
				holder.chineseDayText.setCompoundDrawablePadding(1);
			}
		} else {
			// For out-of-month days dayText keeps the muted colour set above. In-month days reset
			// both colours, so a recycled cell drops any earlier white or red.
			if ("0".equals(scl.isShowMonth)) {// 不属于当前月
				holder.chineseDayText.setTextColor(noMonthColor);
			}else{
				holder.chineseDayText.setTextColor(Color.GRAY);
				holder.dayText.setTextColor(Color.BLACK);
			}
			// Resource 0 removes the background, so a reused cell that was once selected loses its
			// fill.
			holder.layout.setBackgroundResource(0);
			
			// Today turns both texts red, overriding the month colours just set.
			if("1".equals(scl.isToday)){
				holder.dayText.setTextColor(Color.RED);
				holder.chineseDayText.setTextColor(Color.RED);
			}
			
			// With seven cells per row starting at position 0, these are the first and last
			// columns. For example, positions 0, 6, 7 and 13 get a red day number.
			if((position+1)%7 == 0 || position%7 == 0){
				holder.dayText.setTextColor(Color.RED);
			}
			
			if ("1".equals(scl.hasSchedule)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.moa_circle_grey);
				holder.chineseDayText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
				holder.chineseDayText.setCompoundDrawablePadding(2);
			}
		}
		
		// Removes any dot left on a recycled cell when this day has no schedule.
		if (!"1".equals(scl.hasSchedule)) {
			holder.chineseDayText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// setTextSize(float) works in scaled sp units, so today is drawn at 15sp and other days at
		// 18sp.
		if ("1".equals(scl.isToday)) {
			holder.dayText.setTextSize(15);
		}else{
			holder.dayText.setTextSize(18);
		}
		return view;
	}

	public class CalendarViewHolder {
		public RelativeLayout layout;
		public TextView dayText;
		public TextView chineseDayText;

	}
	
}
