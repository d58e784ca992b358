package com.zennevio.drone.base;

/**
 * Presenter side of a page's MVP contract (IFTPContract.Presenter extends it).
 */
public interface BasePresenter {
}
