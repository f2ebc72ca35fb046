package com.ixsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOATodoHandleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：待办列表的Adapter
 * 
 */
public class TodoAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the list passed in.
	 */
	List<MOATodoHandleModel> todoList = new ArrayList<MOATodoHandleModel>();
	Context context;

	public TodoAdapter(List<MOATodoHandleModel> todoList, Context context) {
		this.todoList = todoList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return todoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the to-do model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		TodoViewHolder holder;
		View view;
		// Inflates only when no recycled row is given; otherwise the holder comes back from the
		// tag.
		if (convertView == null) {
			holder = new TodoViewHolder();
			view = inflater.inflate(R.layout.moa_todolist_adapter, null);
			holder.titleText = (TextView) view.findViewById(R.id.tvTodoAdapterTitle);
			holder.userText = (TextView) view.findViewById(R.id.tvTodoAdapterUser);
			holder.timeText = (TextView) view.findViewById(R.id.tvTodoAdapterTime);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TodoViewHolder) view.getTag();
		}
		MOATodoHandleModel ht = todoList.get(position);
		holder.titleText.setText(ht.Title);
		holder.userText.setText(ht.FromDispName);
		holder.timeText.setText(ht.GenerateDate);
		return view;
	}
	
	/**
	 * Holds the three text views of a row so they are looked up once per inflated view.
	 */
	class TodoViewHolder{
		TextView  titleText;
		TextView  userText;
		TextView  timeText;
	}

}
