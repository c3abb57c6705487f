/*
 * Shows a post's comments as numbered floors, and each row holds its own nested list of replies
 * built from that comment's sub-list. A click on a reply, or on the row's comment_id button, goes
 * to the Listener given by the owner. The Listener receives the name to address and the id of the
 * comment that row shows. With a null listener, both clicks do nothing.
 */
package com.my.remote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.remote.R;
import com.my.remote.bean.Post_Detail_Model;
import com.my.remote.utils.TestListView;

import java.util.ArrayList;

public class ComDetailAdapter extends BaseAdapter{
	private ArrayList<Post_Detail_Model> arrayList;
	private Context context;
	/**
	 * Receives reply requests. It may be null, and both click handlers check for that before
	 * calling it.
	 */
	private Listener listener;
	public ComDetailAdapter(Context context,ArrayList<Post_Detail_Model> arrayList,Listener listener){
		this.arrayList=arrayList;
		this.context=context;
		this.listener=listener;
	}
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view==null) {
			viewHolder=new ViewHolder();
			view= LayoutInflater.from(context).inflate(R.layout.comdetail_adapter, null);
			viewHolder.eng_remarklist=(TestListView) view.findViewById(R.id.eng_remarklistid);
			viewHolder.post_com_icon=(ImageView) view.findViewById(R.id.post_com_icon);
			viewHolder.post_com_name=(TextView) view.findViewById(R.id.post_com_name);
			viewHolder.post_com_time=(TextView) view.findViewById(R.id.post_com_time);
			viewHolder.post_com_content=(TextView) view.findViewById(R.id.post_com_content);
			viewHolder.comment_id=(ImageButton) view.findViewById(R.id.comment_id);
			viewHolder.flood=(TextView) view.findViewById(R.id.flood);
			viewHolder.more_comment=(TextView) view.findViewById(R.id.more_comment);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		// getIcon is passed to setImageResource, so it must be a drawable resource id, not an
		// image path.
		viewHolder.post_com_icon.setImageResource(arrayList.get(position).getIcon());
		viewHolder.post_com_name.setText(arrayList.get(position).getName());
		viewHolder.post_com_time.setText(arrayList.get(position).getTime());
		viewHolder.post_com_content.setText(arrayList.get(position).getContent());
		// Floors count from one, so position 0 shows "1". Joining with "" turns the int into text,
		// so setText does not read it as a resource id.
		viewHolder.flood.setText(""+(position+1));
		// A new CommentAdapter is built on every bind, so even a recycled row's nested list shows
		// this comment's replies.
		CommentAdapter commentAdapter=new CommentAdapter(context, arrayList.get(position).getArrayList());
		viewHolder.eng_remarklist.setAdapter(commentAdapter);
		// pos indexes this comment's reply list. The callback passes that reply's author name, but
		// the id of the parent comment in this row.
		viewHolder.eng_remarklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if(listener!=null){
                        listener.onListener(true, arrayList.get(position).getArrayList().get(pos).getName(), arrayList.get(position).getId());
                    }
                }
        });
		viewHolder.comment_id.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        if(listener!=null){
                            listener.onListener(true, arrayList.get(position).getName(), arrayList.get(position).getId());
                        }
					}
		});
		return view;
	}
	class ViewHolder{
		ImageView post_com_icon;
		TextView post_com_name,post_com_time,post_com_content,flood,more_comment;
		TestListView eng_remarklist;
		ImageButton comment_id;
	}
    /**
     * Both callers here pass true for flag. name is the person being answered, and id is the
     * comment the reply belongs to.
     */
    public interface  Listener{
        public void onListener(boolean flag,String name,String id);
    }

}
