package com.bratelin.view;

/**
 * A contract for views that switch between empty, error and loading states and can hide that state
 * view.
 */
public interface IEmptyView {
    public void setEmptyView(String text, String detailText);

    public void setErrorView();

    public void setErrorView(String message);

    public void showLoadingView();

    public void showLoadingView(String message);

    public void hideEmptyView();
}
