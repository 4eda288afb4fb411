/*
 * Shows practice questions one per pager page, each with the question's order and title above a
 * list of its options backed by a PracticeListAdapter. Tapping an option checks it, stores the
 * 1-based choice on the question and disables the list. A wrong choice is also saved to the local
 * database with the course id. It then broadcasts SELECT_ERROR, whose "answer" extra holds either
 * "correct" or the right option's text. With type 1 every page's list starts disabled, and
 * POSITION_NONE makes the pager rebuild pages on each data-set change.
 */
package com.bririfen.cartech.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririfen.cartech.R;
import com.bririfen.cartech.bean.Questions;
import com.bririfen.cartech.initialize.AppInitializeDB;
import com.bririfen.cartech.utils.DensityUtil;

import java.util.List;

public class PracticeViewPagerAdapter extends PagerAdapter {
	/**
	 * Action of the broadcast sent after every tapped answer.
	 */
	public static final String SELECT_ERROR = "select_error";

	private List<Questions> data;
    private Context mContext;
    private int index = 0;
    private int type;
    private String courseId;
    private LayoutInflater inflater;
    
    public PracticeViewPagerAdapter(Context context, List<Questions> data,
    		int type, String courseId) {
        mContext = context;
        this.data = data;
        this.type = type;
        this.courseId = courseId;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public Object instantiateItem(final ViewGroup container,final int position) {

    	
    	View view = inflater.inflate(R.layout.practice_viewpager_item, null);
        TextView title = (TextView)view.findViewById(R.id.practice_title);
        title.setText(data.get(position).getOrder() + "." + data.get(position).getTitle());
        final ListView listView = (ListView)view.findViewById(R.id.practice_listView);
        listView.setAdapter(new PracticeListAdapter(mContext, data.get(position)));
        // Fixes the list's height from its row count so all options appear inside the page at
        // once.
        setListViewHeightBasedOnChildren(listView);
        ViewParent vp =view.getParent();
        if(vp!=null){
            container.removeView(view);
        }
        // The page view itself serves as the key object, which isViewFromObject compares by
        // identity and destroyItem removes.
        container.addView(view);
        
        if(type == 1){
        	listView.setEnabled(false);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View viewlist, int arg2,
					long arg3) {
				String[] items = data.get(position).getItems().split(";");

				// Clears the radio buttons of the visible children before checking the tapped one.
				for(int i = 0; i < items.length; i++){
					if(arg0.getChildCount() > i){
						if(arg0.getChildAt(i) != null){
							RadioButton rb = (RadioButton)arg0.getChildAt(i).findViewById(R.id.item_result_radio);
							rb.setChecked(false);
						}
					}
				}
				((RadioButton)viewlist.findViewById(R.id.item_result_radio)).setChecked(true);
				data.get(position).setSelected(String.valueOf(arg2+1));
				
				// Disabling the list after the first tap stops the answer from being changed on
				// this page.
				listView.setEnabled(false);
				
				Intent resultIntent = new Intent(SELECT_ERROR);
				// A wrong answer is saved with its course id and the broadcast carries the correct
				// option's text; the answer is 1-based, so answer "3" maps to items[2].
				if (!data.get(position).getSelected().equals(data.get(position).getAnswer())){
					data.get(position).setCourseId(courseId);
					AppInitializeDB.getInstance().saveWrongQuestion(data.get(position));
					resultIntent.putExtra("answer", items[Integer.parseInt(data.get(position).getAnswer()) - 1]);
				}else{
					resultIntent.putExtra("answer", "correct");
				}

				mContext.sendBroadcast(resultIntent);
			}
		});
        
        return view;
    }
    
    @Override
    public int getCount() {
        return (data.size()>0)?data.size():0;
    }
    
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE; 
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {


        container.removeView((View)object);

    }

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Instead of measuring each child, it adds a fixed 46 dp per row plus the divider height, so
	 * each row is taken to be 46 dp tall. Example: 4 options on a density of 2 with a 1 px divider
	 * give 4 × (92 + 1) = 372 px. A null adapter leaves the height unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取listview的adapter   
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {   
            return;   
        }   
        int totalHeight = 0;   
        for (int i = 0; i < listAdapter.getCount(); i++) {   
            // 获取item的高度和
            totalHeight += DensityUtil.dip2px(mContext, 46) + listView.getDividerHeight();
        }   
  
        // 获取listview的布局参数   
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        // 设置高度   
        params.height = totalHeight;   
        // 设置参数   
        listView.setLayoutParams(params);   
    }
	
}
