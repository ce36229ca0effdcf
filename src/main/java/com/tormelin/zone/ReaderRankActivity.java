/*
 * Shows a list screen whose navigation bar title comes from a string resource, with rows supplied
 * by the nested RankAdapter. setContentView triggers onContentChanged, which fills the view
 * fields, so onCreate can attach the adapter right after setting the layout.
 */
package com.tormelin.zone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.adapter.creator.widget.NavigationView;

public class ReaderRankActivity extends BaseActivity {

    ListView          list;

    NavigationView    navigationBar;

    RankAdapter adapter;

    private void initData(){
        navigationBar.setTitle(getString(R.string.reader_fens));
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs from inside setContentView, so these lookups finish before
        // onCreate reaches list.setAdapter.
        navigationBar = (NavigationView)findViewById(R.id.navigationBar);
        list = (ListView)findViewById(R.id.readerList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_rank);
        // The adapter is made only after setContentView, because list is null until
        // onContentChanged has run.
        adapter = new RankAdapter(this);
        list.setAdapter(adapter);
        initData();
    }


    public static class RankAdapter extends SelectableDataAdapter<Object> {

        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has no recycled view; its holder is stored
            // as the view tag, so a recycled row reuses the holder without new findViewById calls.
            ViewHolder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_reader_rank,null);
                holder = new ViewHolder();
                holder.findViews(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.bind(getItem(position));
            return convertView;
        }

        public static class ViewHolder {
            private ImageView headImage;
            private TextView nameText;
            private ImageView giftImage;
            private TextView contentText;
            private TextView timeText;

            public void bind(Object item) {

            }

            /**
             * Runs once for each inflated row, and the references it keeps stay valid for every
             * later bind of that recycled view.
             */
            public void findViews(View view) {
                headImage = (ImageView)view.findViewById(R.id.userHead);
                nameText = (TextView)view.findViewById(R.id.userName);
                giftImage = (ImageView)view.findViewById(R.id.giftImg);
                contentText = (TextView)view.findViewById(R.id.content);
                timeText = (TextView)view.findViewById(R.id.time);
            }
        }
    }
}
