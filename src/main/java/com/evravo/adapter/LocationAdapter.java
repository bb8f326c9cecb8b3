/*
 * Shows a fixed list of five LocationInfo entries: an entry using Constants.LOCATION_ANY, followed
 * by four named entries with numeric ids. The row whose id equals selected_location_id is marked
 * with the ifSelected image. Callers read and set the selection through the getter and setter, and
 * getView compares against it on every bind.
 */
package com.evravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravo.R;
import com.evravo.util.Constants;
import com.evravo.utility.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter{
	private Context context;
	private List<LocationInfo> list = new ArrayList<LocationInfo>(); 
	/**
	 * -1 starts with no row marked unless an entry's id is -1; setting a new id redraws nothing
	 * until notifyDataSetChanged is called.
	 */
	private int selected_location_id = -1;

	public LocationAdapter(Context context) {
		this.context = context;  
		LocationInfo location1=new LocationInfo("所有地区", Constants.LOCATION_ANY);
		LocationInfo location2=new LocationInfo("东城区", 110101);
		LocationInfo location3=new LocationInfo("西城区", 110102);
		LocationInfo location4=new LocationInfo("崇文区", 110103);
		LocationInfo location5=new LocationInfo("宣武区", 110104);
		list.add(location1);
		list.add(location2);
		list.add(location3);
		list.add(location4);
		list.add(location5);
	}
	
	public int getSelected_location_id() {
		return selected_location_id;
	}

	public void setSelected_location_id(int selected_location_id) {
		this.selected_location_id = selected_location_id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int item) {
		return list.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int item, View convertView, ViewGroup viewgroup) {
		ViewHolder holder = null;
    	// Rows are reused only when they carry the holder tag set just below.
    	if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_location_item, null);
			holder = new ViewHolder();
			
			holder.locationNameTextView = (TextView) convertView.findViewById(R.id.location_name);
			holder.ifSelected = (ImageView) convertView.findViewById(R.id.ifSelected);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		LocationInfo locationInfo = list.get(item);

        holder.locationNameTextView.setText(locationInfo.getCityName());
        // Every row is set VISIBLE or GONE explicitly, so a recycled row never keeps an old mark;
        // ids are compared with ==, so entries sharing an id would all be marked.
        if(selected_location_id == locationInfo.getCityId()){
        	holder.ifSelected.setVisibility(View.VISIBLE);
        }else{
        	holder.ifSelected.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	class ViewHolder{
		public TextView locationNameTextView;
		public ImageView ifSelected;
	}
}
