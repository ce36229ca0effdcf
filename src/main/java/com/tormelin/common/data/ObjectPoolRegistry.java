/*
 * Process-wide map from a class to its ObjectPool. Registering the same class again replaces the
 * earlier pool, and getFactory throws for a class never registered.
 */
package com.tormelin.common.data;

import java.util.HashMap;
import java.util.Map;

public class ObjectPoolRegistry {

    /**
     * Plain HashMap with no locking, shared by every static method here.
     */
    private static Map<Class<?>, ObjectPool<?>> factories = new HashMap<Class<?>, ObjectPool<?>>();

    public static<T extends ObjectPool<K>, K> ObjectPool<K> getFactory(Class<K> clazz){
        //noinspection unchecked
        ObjectPool<K> k=(ObjectPool<K>)factories.get(clazz);
        if(k==null){
            throw new RuntimeException("unRegister factory for class:"+clazz);
        }else{
            return k;
        }
    }

    public static <K> void register(Class<K> type,Factory<K> factory){
        register(type,factory,100); // 对象池的默认大小设置为100
    }

    public static <K> void register(Class<K> type,Factory<K> factory,int maxSize){
        registerWithLimit(type,factory,maxSize,false);
    }

    public static <K> void registerWithLimit(Class<K> type,Factory<K> factory,int maxSize,boolean limited){
        // With limited set, obtain returns null once maxSize objects have been created and none
        // are pooled; otherwise it keeps creating.
        factories.put(type,new ObjectPool<K>(factory,maxSize,limited));
    }

    public static <K> void registerPool(Class<K> type,ObjectPool<K> pool){
        factories.put(type, pool);
    }
}
