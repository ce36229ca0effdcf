/*
 * Shows search filters as a list, with one SearchFilterLayout per entry, taken from a list set
 * through setSearchFilters. getCount reports zero until a list is set. getView reuses a recycled
 * view only when it is already a SearchFilterLayout and builds a new one otherwise.
 * setSearchFilters does not notify, so the caller must refresh the list; getItem and getItemId
 * always return null and 0.
 */
package com.tormelin.zone.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.zone.search.view.SearchFilterLayout;

import java.util.ArrayList;

public class SearchFilterAdapter extends BaseAdapter
{
    private ArrayList<NdSearchFilterData.SearchFilter> searchFilters;

    private Context context;
    
    public SearchFilterAdapter(Context context)
    {
        super();
        this.context = context;
    }
    
    public void setSearchFilters(ArrayList<NdSearchFilterData.SearchFilter> searchFilters)
    {
        this.searchFilters = searchFilters;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getCount()
    {
        return searchFilters != null ? searchFilters.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        if(convertView == null || !(convertView instanceof SearchFilterLayout))
            view = new SearchFilterLayout(context);
        else
            view = convertView;
        ((SearchFilterLayout)view).setSearchFilter(searchFilters.get(position));
        return view;
    }

}
