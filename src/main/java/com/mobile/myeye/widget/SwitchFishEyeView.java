/*
 * Shows a "VR" button with a row of mode labels beside it; both stay hidden until setFishShow,
 * show360VR or show180VR picks a mode list. showModes reads the saved mode for the current device
 * and channel, applies it to the PlayVideoWnd holding the player's video view, and rebuilds the
 * labels with the current one highlighted. Tapping the button toggles the labels, and tapping a
 * label saves its index, rebuilds the list and closes it. setFishShow sets the device and channel
 * used in the key; until it runs, the key uses an empty id and channel 0.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.media.XMMediaPlayer;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.PlayVideoWnd;

/**
 * The fish-eye button shown over a video window: tapped, it opens the display modes of a 360° or
 * a 180° lens; the chosen mode is kept per device and channel under Define.FISH_MODE and given to
 * the player's window as its shape. It belongs to one player (getPlayer), so a screen knows when to rebuild it.
 */
public class SwitchFishEyeView extends LinearLayout implements View.OnClickListener {
	private static final String[] MODES_360 = {"Fish_Original", "Fish_Bowl", "Fish_Cylinder", "Fish_Two_Screens",
			"Fish_Four_Screens"};
	private static final String[] MODES_180 = {"Fish_Original", "Fish_Panorama"};

	/**
	 * Held as Object so any player type fits; only an XMMediaPlayer can have its window shape set.
	 */
	private Object mPlayer;
	private final TextView mButton;
	private final LinearLayout mModes;
	/**
	 * The mode list on display, compared by identity with MODES_360 and MODES_180 so that each
	 * hidden call hides only its own list; null when hidden.
	 */
	private String[] mShown;
	private String mDevId = "";
	private int mChannel;

	public SwitchFishEyeView(Context context) {
		this(context, null);
	}

	/** player: the video player (MonitorPlayer, RecordPlayer) the modes are for. */
	public SwitchFishEyeView(Context context, Object player) {
		super(context);
		mPlayer = player;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp of padding converted to pixels.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mButton = new TextView(context);
		mButton.setText("VR");
		mButton.setTextColor(Color.WHITE);
		mButton.setBackgroundColor(0x88000000);
		mButton.setPadding(pad, pad, pad, pad);
		mButton.setOnClickListener(this);
		addView(mButton);
		mModes = new LinearLayout(context);
		mModes.setVisibility(GONE);
		addView(mModes);
		// Starts hidden; only showModes makes the view visible.
		setVisibility(GONE);
	}

	public void setCurrentPlayer(Object player) {
		mPlayer = player;
	}

	public Object getPlayer() {
		return mPlayer;
	}

	/** Picks the modes the device's lens supports (its SP flags), or hides the button if none. */
	public void setFishShow(String devId, int chn) {
		mDevId = devId == null ? "" : devId;
		mChannel = chn;
		SPUtil sp = SPUtil.getInstance(getContext());
		// The 360 flag wins when both flags are set for the device.
		if (sp.getSettingParam(Define.IS_FISH_SW_360 + mDevId, false)) {
			show360VR();
		} else if (sp.getSettingParam(Define.IS_FISH_SW_180 + mDevId, false)) {
			show180VR();
		} else {
			setVisibility(GONE);
		}
	}

	public void show360VR() {
		showModes(MODES_360);
	}

	public void show180VR() {
		showModes(MODES_180);
	}

	public void hidden360VR() {
		// Does nothing when the other list, or no list, is showing.
		if (mShown == MODES_360) {
			hide();
		}
	}

	public void hidden180VR() {
		if (mShown == MODES_180) {
			hide();
		}
	}

	/** A touch elsewhere closes the open mode list; the button stays. */
	public void touchOutSideHidden() {
		mModes.setVisibility(GONE);
	}

	private void hide() {
		mShown = null;
		mModes.setVisibility(GONE);
		setVisibility(GONE);
	}

	private void showModes(String[] modes) {
		mShown = modes;
		// The labels are rebuilt every time, so the highlight follows the saved mode.
		mModes.removeAllViews();
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		// Read under FISH_MODE followed by the device id and the channel number, default 0, which
		// is Fish_Original in both lists.
		int current = SPUtil.getInstance(getContext()).getSettingParam(Define.FISH_MODE + mDevId + mChannel, 0);
		// The mode is the shape the player's window draws its VR view in.
		View view = mPlayer instanceof XMMediaPlayer ? ((XMMediaPlayer<?>) mPlayer).getVideo().GetView(0) : null;
		// Walks up from the player's first video view to the nearest PlayVideoWnd ancestor. When
		// the player is not an XMMediaPlayer or no such ancestor exists, no shape is set.
		for (ViewParent p = view == null ? null : view.getParent(); p != null; p = p.getParent()) {
			if (p instanceof PlayVideoWnd) {
				((PlayVideoWnd) p).setShape(current);
				break;
			}
		}
		for (int i = 0; i < modes.length; ++i) {
			TextView mode = new TextView(getContext());
			mode.setText(FunSDK.TS(modes[i]));
			// A label's position in the list is its stored mode value, so the label at the saved
			// index is highlighted.
			mode.setTextColor(i == current ? 0xFF4FC3F7 : Color.WHITE);
			mode.setBackgroundColor(0x88000000);
			mode.setPadding(pad, pad, pad, pad);
			// The tag carries the mode index that onClick saves.
			mode.setTag(i);
			mode.setOnClickListener(this);
			mModes.addView(mode);
		}
		setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mButton) {
			// The button only opens or closes the labels; the saved mode stays unchanged.
			mModes.setVisibility(mModes.getVisibility() == VISIBLE ? GONE : VISIBLE);
		} else if (v.getTag() instanceof Integer && mShown != null) {
			// Saves the tapped label's index, then showModes reapplies it to the window and
			// redraws the highlight. The list is closed afterwards because showModes leaves its
			// visibility as it was.
			SPUtil.getInstance(getContext()).setSettingParam(Define.FISH_MODE + mDevId + mChannel, (Integer) v.getTag());
			showModes(mShown);
			mModes.setVisibility(GONE);
		}
	}
}
