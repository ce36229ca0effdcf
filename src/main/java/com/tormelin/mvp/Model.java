package com.tormelin.mvp;

/**
 * 数据层标记接口，BasePresenter 通过 createModel 取得
 */
public interface Model {
}
