/*
 * ListView-style adapter on top of SelectableDataAdapter. getView creates a holder only when no
 * view is offered for reuse and stores it as the view's tag; otherwise it takes the holder back
 * from the tag. Either way it records the position's item in the holder and binds it, and
 * rebindData repeats that bind with the stored item.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ViewHolderAdapter<D, VH extends ViewHolderAdapter.ViewHolder> extends SelectableDataAdapter<D>{

	public ViewHolderAdapter(Context context) {
		super(context);
	}

	public ViewHolderAdapter(Context context, List<D> datas) {
		super(context, datas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if(convertView==null){
			holder = createViewHolder(parent, position);
			view = holder.getRoot();
			view.setTag(holder);
		}else{
			// Relies on every reused view having come from this method, since only those carry a
			// holder tag.
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		holder.setAndBindData(getItem(position));
		return view;
	}

	protected abstract VH createViewHolder(ViewGroup parent, int position);
	
	protected View inflateView(int layoutRes){
		return LayoutInflater.from(context).inflate(layoutRes, null);
	}
	
	public static abstract class ViewHolder<D> implements com.tormelin.zone.adapter.creator.ViewHolder{
		protected View view;
		private D data;
		
		public ViewHolder(View view){
			this.view = view;
		}
		
		public View getRoot(){
			return view;
		}
	
		public Context getContext(){
			return view.getContext();
		}
	
		public D getData(){
			return data;
		}
		
		void setAndBindData(D data){
			this.data = data;
			bindData(data);
		}
		
		public void rebindData(){
			bindData(this.data);
		}
		
		protected abstract void bindData(D data);
	}
}
