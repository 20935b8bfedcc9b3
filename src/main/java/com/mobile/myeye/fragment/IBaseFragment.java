/*
 * Lets BaseFragment delegate view creation and attach handling to each fragment through two
 * callbacks.
 */
package com.mobile.myeye.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * What BaseFragment asks of each fragment: build its view (MyOnCreate, called from onCreateView)
 * and react to being attached to its activity (onAttachFragment, called from onAttach).
 */
public interface IBaseFragment {

	/**
	 * The returned view becomes the fragment's view.
	 */
	View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	void onAttachFragment();
}
