package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.common.data.IDrawablePullover;

public interface ItemCreatorContract<D> {

    /**
     * 创建ItemView
     *
     * @param context
     *            Context
     * @param puller
     *            图片加载器
     * @param d
     *            数据
     * @param convertView
     *            ListView中可复用的对象
     * @param parent
     *            父容器
     * @return 创建的View
     */
    View getView(Context context, IDrawablePullover puller, D d,
                    View convertView, ViewGroup parent);

    interface ItemClickListener {
        void onItemClick(View v, Object data);
    }

    /**
     * 设置当前Creator的事件监听器
     *
     * @param listener
     */
    void setListener(ItemClickListener listener);

    /**
     * 分发事件
     */
    void dispatchEvent(int eventId, Object param);

    /**
     * 获取某个事件的监听接口类型
     *
     * @param eventName 事件名称
     * @return ItemClickListener类型
     */
    Class<ItemClickListener> findListenerClass(String eventName);

    /**
     * 当前Creator的销毁动作
     */
    void destroy();

    /**
     * 关联指定的ListView
     *
     * @param listView 指定的ListView
     */
    void attachListView(ListView listView);

    /**
     * 设置一个键
     *
     * @param key 指定的键
     */
    void setKey(String key);
}
