package com.zennevio.drone.base;

/**
 * View side of a page's MVP contract, typed by its presenter (IFTPContract.View extends it).
 */
public interface BaseView<T> {
}
