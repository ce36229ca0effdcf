/*
 * Reads a search filter reply made of nested records. The outer record holds the action ID,
 * application ID and update interval. Then comes a count of filter blocks, each its own record
 * holding a title, display mode, select mode, a counted list of option records and a show-form
 * string. A tooltip string closes the outer record. Fields must be read in exactly this wire
 * order. Each recordBegin must pair with a recordEnd at the same nesting level.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.util.ArrayList;

@com.tormelin.netprotocol.SuperTable(version=3)
public class NdSearchFilterData extends SuperByteNdData
{
    /**
     * One selectable option inside a filter block; name, count and href come from the reply.
     */
    public static class SearchFilterInfo extends Args
    {
        private static final long serialVersionUID = 1L;

        /** 筛选信息名称*/
        public String name;
        /** 筛选信息count*/
        public String count;
        /** 筛选信息请求参数*/
        public String href;
        /** 是否已选中，用户选择*/
        public boolean isSelected = false;
        
        public SearchFilterInfo(){
            
        }

        public SearchFilterInfo(String name, String count, String href)
        {
            super();
            this.name = name;
            this.count = count;
            this.href = href;
        }

        @Override
        public String toString()
        {
            return "SearchFilterInfo [name=" + name + ", count=" + count
                    + ", href=" + href + "]";
        }

    }

    /**
     * One filter block: its title, how it is displayed and selected, its options and whether the
     * form name is shown.
     */
    public static class SearchFilter extends Args
    {
        private static final long serialVersionUID = 1L;

        /** 板块，一个筛选显示块*/
        public ArrayList<SearchFilterInfo> searchFilterInfos;

        /** 板块标题*/
        public String title;

        /** 显示模式*/
        public NdDataConst.DisplayModel displayModel;

        /** 选择模式*/
        public NdDataConst.SelectModel selectModel;
        
        /** 是否显示分类名称*/
        public int showFormName;
    }

    private static final long serialVersionUID = 1332420995282622383L;

    public ArrayList<SearchFilter> searchFilters;

    /** 筛选提示信息*/
    public String toolTip;

    public NdSearchFilterData(byte[] resultArray)
    {
        super(resultArray);
    }

    @Override
    void parseData(byte[] resultArray)
    {
        NetReader reader = new NetReader(resultArray);
        // 检验返回的数据是否正确
        if (reader.check())
        {
            // On success this records the fixed code 10000 instead of reader.getResult(). A failed
            // check leaves resultState and every field unchanged.
            resultState = 10000;
            
            int length = reader.readInt();
            // A zero length skips the whole body, leaving searchFilters and toolTip null.
            if (length != 0)
            {
                reader.recordBegin();
                // actionID
                actionID = reader.readString();
                // applicationID
                applicationID = reader.readString();         
                // nextUpdateTimeSpan
                nextUpdateTimeSpan = reader.readInt();
                
                int filterLength = reader.readInt();
                // The wire count becomes the list's initial capacity. A negative count makes the
                // ArrayList constructor throw IllegalArgumentException.
                searchFilters = new ArrayList<SearchFilter>(filterLength);
                for(int x = 0; x < filterLength; x ++){
                    reader.recordBegin();
                    
                    SearchFilter filter = new SearchFilter();
                    filter.title = reader.readString();
                    // Display and select modes arrive as ints and are mapped through NdDataConst.
                    filter.displayModel = NdDataConst.DisplayModel.toDisplayModel(reader.readInt());
                    filter.selectModel = NdDataConst.SelectModel.toSelectModel(reader.readInt());
                    
                    int filterInfoLength = reader.readInt();
                    filter.searchFilterInfos = new ArrayList<NdSearchFilterData.SearchFilterInfo>(filterInfoLength);
                    for(int y = 0; y < filterInfoLength; y++){
                        reader.recordBegin();
                        
                        SearchFilterInfo info = new SearchFilterInfo();
                        info.name = reader.readString();
                        info.count = reader.readString();
                        info.href = reader.readString();
                        filter.searchFilterInfos.add(info);
                        
                        reader.recordEnd();
                    }
                    
                    // The show-form string follows the option list on the wire, not the title, so
                    // it must be read after the inner loop.
                    String showForm = reader.readString();
                    filter.showFormName = NdDataConst.ShowFormName.toShowFormName(showForm);
                    searchFilters.add(filter);
                    
                    reader.recordEnd();
                }
                
                // The tooltip sits after every filter block but is still inside the outer record,
                // so it is read before the final recordEnd.
                toolTip = reader.readString();
                reader.recordEnd();
            }
        }
    }
}
