/*
 * Fixes the view creation order for subclasses: onCreateView runs inflateView, then initView on
 * the inflated view, then setListener, and returns the view. processLogic is declared but not
 * called here, so each subclass must invoke it itself; ZhanYeToolFragment does so from initView.
 */
package com.brivofen.ncifaren.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * FRAGMENT基类
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflateView(inflater, container, savedInstanceState);
		this.initView(view);
		setListener();
		return view;
	}

	protected abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	protected abstract void initView(View view);

	protected abstract void setListener();

	protected abstract void processLogic();

}
