/*
 * Gives support-library fragments a shared base that sets up their view and reads and writes
 * widget values by view id. onAttach stores the host Activity in both activity and mActivity,
 * calls the onAttachFragment hook and records the screen size. onCreateView takes its layout from
 * MyOnCreate, then runs BaseActivity.InitItemLaguage on the root that GetRootLayout finds. The
 * setValue, getIntValue and getStringValue helpers convert between ints or strings and EditText,
 * CheckBox, SeekBar, ImageView and Spinner widgets. For spinners they depend on an int[] tag that
 * initSpinnerText stores, so initSpinnerText must run before a spinner is set or read.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.basic.G;
import com.mobile.myeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.widget.SpinnerSelectItem;

@SuppressWarnings("WeakerAccess")
public abstract class BaseFragment extends Fragment implements IBaseFragment {

	protected static final String TAG = BaseFragment.class.getName();

	/**
	 * onAttach sets this field and mActivity to the same Activity, so the two names can be used
	 * interchangeably.
	 */
	protected Activity activity;

	protected Activity mActivity;

	protected View mLayout;

	/**
	 * Width and height of the default display in pixels, measured once in onAttach.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;

	/**
	 * Starts at -1, and nothing in this class changes it.
	 */
	protected int userId = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The default MyOnCreate returns null, so a subclass that relies on this onCreateView has
		// to override MyOnCreate to supply its layout.
		mLayout = MyOnCreate(inflater, container, savedInstanceState);
		// 语言初始化
		BaseActivity.InitItemLaguage(GetRootLayout(mLayout));
		return mLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttachFragment runs after both activity fields are set, so the hook can use them. The
		// screen size is read afterwards, so it is still unset inside the hook.
		this.activity = mActivity = activity;
		onAttachFragment();

		// 获取屏幕的宽高
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}

	/**
	 * Prefers the view with id layoutRoot inside v. Otherwise it climbs from the activity's
	 * focused view to its topmost parent ViewGroup. It returns null when no view has focus.
	 */
	protected ViewGroup GetRootLayout(View v) {
		ViewGroup rootLayout = (ViewGroup) v.findViewById(R.id.layoutRoot);
		if(rootLayout == null) {
			View view = activity.getCurrentFocus();
			if(view != null) {
				ViewParent parent = view.getParent();
				if(parent != null) {
					rootLayout = (ViewGroup) parent;
					do {
						parent = parent.getParent();
						// the window root's parent is not a ViewGroup
						if (!(parent instanceof ViewGroup)) {
							break;
						}
						rootLayout = (ViewGroup) parent;
					} while (true);
				}else{
					// A focused view that has no parent is itself used as the root, cast to
					// ViewGroup.
					rootLayout = (ViewGroup) view;
				}
			}
		}
		return rootLayout;
	}

    /**
     *  判断Fragment 是否已经 destroy
     * @return true 已销毁 , false 未销毁
     */
    protected boolean isFragmentDestroy() {
        // Activity.isDestroyed exists only from API 17, so on older devices only isDetached
        // decides the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null) {
                if (getActivity().isDestroyed()) {
                    return true;
                }
            }
        }
        if (isDetached()) {
            return true;
        }

        return false;
    }

	/** 设置组件显示的字符串 */
	public int setValue(View parentView, int nResourseId, byte[] bBuffer) {
		// A null parent or an id that is not found returns 0, the same as success. Only a view
		// that is not a text view returns -1.
		if (parentView == null) {
			return 0;
		}
		View view = parentView.findViewById(nResourseId);
		if (view == null) {
			return 0;
		}
		// EditText extends TextView, so the single TextView cast covers both branches.
		if ((view instanceof TextView) || (view instanceof EditText)) {
			TextView tv = (TextView) view;
			tv.setText(G.ToString(bBuffer));
		} else {
			System.err.println("SetIntValue:" + nResourseId);
			return -1;
		}
		return 0;
	}

	/** 设置组件显示的字符串 */
	public int setValue(View parentView, int nResourseId, String str) {
		if (parentView == null) {
			return 0;
		}
		View view = parentView.findViewById(nResourseId);
		if (view == null) {
			return 0;
		}
		if ((view instanceof TextView) || (view instanceof EditText)) {
			TextView tv = (TextView) view;
			tv.setText(str);
		} else {
			System.err.println("SetIntValue:" + nResourseId);
			return -1;
		}
		return 0;
	}

	/** 显示组件显示数值 boolean */
	public int setValue(View parentView, int nResourseId, boolean bCheched) {
		// true becomes 1 and false becomes 0. The int overload then checks a CheckBox for any
		// non-zero value and writes "1" or "0" into an EditText.
		return setValue(parentView, nResourseId, bCheched ? 1 : 0);
	}

	/**
	 * 设置组件显示数值
	 * */
	public int setValue(View parentView, int nResourseId, int nValue) {
		if (parentView == null) {
			return 0;
		}
		View view = parentView.findViewById(nResourseId);
		if (view == null) {
			return 0;
		}

		// 如果是选择列表框选择项 ， 这直接获取选则列表控件
		if (view instanceof SpinnerSelectItem) {
			SpinnerSelectItem item = (SpinnerSelectItem) view;
			view = item.getSpinner();
		}

		// The type checks run in this order and the first match wins. Any other widget type is
		// logged and returns -1.
		if (view instanceof EditText) {
            /* 设置 EditText 输入框的 数值 */
			EditText et = (EditText) view;
			et.setText("" + nValue);
		} else if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox) view;
			cb.setChecked(nValue != 0);
		} else if (view instanceof SeekBar) {
            /* 设置 进度条的 数值 */
			SeekBar sb = (SeekBar) view;
			sb.setProgress(nValue);
		} else if (view instanceof ImageView) {
            /* 设置 图片状态 对应的数值 */
			ImageView iv = (ImageView) view;
			Object obj = iv.getTag();
			// An ImageView without an ImageCheckObject tag is left unchanged, yet the method still
			// returns 0.
			if (obj instanceof BaseActivity.ImageCheckObject) {
				BaseActivity.ImageCheckObject ico = (BaseActivity.ImageCheckObject) obj;
				ico.SetValue(iv, nValue);
			}
		} else if (view instanceof Spinner) {
            /* 设置 选择列表项 所选择的项 */
			Spinner sp = (Spinner) view;
			Object obj = view.getTag();
			// The tag maps spinner position to value, and the first position holding nValue is
			// selected. With tag {5, 10, 20} and nValue 10, setSelection(1) runs. With no match,
			// the selection stays as it was.
			if (obj != null && obj instanceof int[]) {
				int[] nvalues = (int[]) obj;
				for (int i = 0; i < nvalues.length; i++) {
					if (nValue == nvalues[i]) {
						sp.setSelection(i);
						break;
					}
				}
			}
		} else {
			System.err.println("SetIntValue:" + nResourseId);
			return -1;
		}

		return 0;
	}

	/** 获取组件显示数值 */
	public int getIntValue(View parentView, int nResourseId) {
		if (parentView == null) {
			return 0;
		}
		// A missing id gives null, and the overload below turns that into 0.
		return getIntValue(parentView.findViewById(nResourseId));
	}

	/** 获取组件显示数值 */
	public int getIntValue(View view) {
		if (view == null) {
			return 0;
		}
		// Unsupported widgets, missing tags and out-of-range selections all read as 0, which
		// callers cannot tell apart from a real 0.
		if (view instanceof EditText) {
			EditText et = (EditText) view;
			// Text that is not a decimal integer, including empty text, reads as 0.
			try {
				return Integer.valueOf(et.getText().toString());
			} catch (NumberFormatException e) {
				return 0;
			}
		} else if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox) view;
			return cb.isChecked() ? 1 : 0;
		} else if (view instanceof SeekBar) {
			SeekBar sb = (SeekBar) view;
			return sb.getProgress();
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			Object obj = iv.getTag();
			if (obj instanceof BaseActivity.ImageCheckObject) {
				BaseActivity.ImageCheckObject ico = (BaseActivity.ImageCheckObject) obj;
				return ico.GetValue();
			}
		} else if (view instanceof Spinner) {
			Spinner sp = (Spinner) view;
			Object obj = view.getTag();
			if (obj != null && obj instanceof int[]) {
				int[] nvalues = (int[]) obj;
				int nSelected = sp.getSelectedItemPosition();
				// The selected position indexes the tag array. With tag {5, 10, 20} and position
				// 2, the result is 20. Position -1 (nothing selected) or a position beyond the
				// array reads as 0.
				if (nSelected >= 0 && nSelected < nvalues.length) {
					return nvalues[nSelected];
				}
			}
		}
		return 0;
	}

	/** 获取组件显示的字符串 */
	public String getStringValue(View parentView, int nResourseId) {
		// A missing parent, a missing id or an unsupported widget all give "". Only an unsupported
		// widget is also logged.
		if (parentView == null) {
			return "";
		}
		View view = parentView.findViewById(nResourseId);
		if (view == null) {
			return "";
		}
		if (view instanceof EditText) {
			EditText et = (EditText) view;
			return et.getText().toString();
		} else if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox) view;
			return cb.isChecked() ? "1" : "0";
		} else if (view instanceof SeekBar) {
			SeekBar sb = (SeekBar) view;
			return "" + sb.getProgress();
		} else {
			System.err.println("GetStringValue:" + nResourseId);
		}
		return "";
	}

	/** 获取组件显示的字符串 */
	public int getValue(View parentView, int nResourseId, byte[] bBuffer) {
		String str = getStringValue(parentView, nResourseId);
		// String.getBytes uses the platform default charset, and whatever G.SetValue returns is
		// passed back to the caller.
		return G.SetValue(bBuffer, str.getBytes());
	}

	/**
	 * Each resource id is resolved with Fragment.getString, which needs the fragment to be
	 * attached, before delegating to the String[] overload.
	 */
	public int initSpinnerText(View parentView, int nResourseId,
			int[] strResourceIds, int[] nvalues) {
		String[] strs = new String[strResourceIds.length];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = getString(strResourceIds[i]);
		}
		return initSpinnerText(parentView, nResourseId, strs, nvalues);
	}

	public int initSpinnerText(View parentView, int nResourseId, String[] strs,
			int[] nvalues) {
		if (parentView == null) {
			return 0;
		}
		ArrayAdapter<String> aspnLocationAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, strs);
		aspnLocationAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		View view = parentView.findViewById(nResourseId);
		Spinner spinner = null;
		if (view instanceof SpinnerSelectItem) {
			SpinnerSelectItem item = (SpinnerSelectItem) view;
			spinner = item.getSpinner();
		} else {
			spinner = (Spinner) view;
		}
		spinner.setAdapter(aspnLocationAdapter);
		// With no values given, each position maps to itself. For three labels the tag becomes {0,
		// 1, 2}, so the int value equals the position.
		if (nvalues == null) {
			nvalues = new int[strs.length];
			for (int i = 0; i < nvalues.length; i++) {
				nvalues[i] = i;
			}
		}
		// This tag is the position-to-value table that setValue and getIntValue read for spinners.
		spinner.setTag(nvalues);
		return 0;
	}

	public int initSpinnerText(Spinner spinner,String[] strs,
							   int[] nvalues) {
		// Same as the overload above, but it takes the Spinner directly and builds the adapter
		// with getContext instead of getActivity.
		ArrayAdapter<String> aspnLocationAdapter = new ArrayAdapter<String>(
				getContext(), android.R.layout.simple_spinner_item, strs);
		aspnLocationAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(aspnLocationAdapter);
		if (nvalues == null) {
			nvalues = new int[strs.length];
			for (int i = 0; i < nvalues.length; i++) {
				nvalues[i] = i;
			}
		}
		spinner.setTag(nvalues);
		return 0;
	}

	/**
	 * Hook that supplies the layout for onCreateView; this default returns null.
	 */
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
					   Bundle savedInstanceState) {
		return null;
	}
}
