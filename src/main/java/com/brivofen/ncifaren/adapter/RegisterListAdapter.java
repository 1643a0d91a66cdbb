/*
 * Binds a list of sign-in records to rows that show address and time, and passes a tap on a row's
 * button to an optional listener together with that row's position. The adapter keeps the caller's
 * list reference, so changes made to that list appear after notifyDataSetChanged.
 */
package com.brivofen.ncifaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.entity.QianDaoEntity;

import java.util.List;

/**
 * 签到列表适配器
 */
public class RegisterListAdapter extends BaseAdapter {
	private Context context;
	private List<QianDaoEntity> list;
	private OnClickDeleteListstener onClickDeleteListstener;

	public interface OnClickDeleteListstener {
		void onClickDelete(View v, int position);
	}

	public RegisterListAdapter(Context context, List<QianDaoEntity> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnClickDeleteListstener(OnClickDeleteListstener listener) {
		onClickDeleteListstener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated, with attachToRoot false because the list adds the
		// row itself; recycled rows are rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fr_register_list,
					parent, false);
		}
		QianDaoEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(entity.getQd_address());
		((TextView) convertView.findViewById(R.id.tv_sign_time)).setText(entity.getQd_date());
		// A fresh listener is set on every bind, so a recycled row reports its current position,
		// not the one it was built for.
		convertView.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener registered, the tap does nothing.
				if (onClickDeleteListstener != null) {
					onClickDeleteListstener.onClickDelete(v, position);
				}
			}
		});
		return convertView;
	}
}
