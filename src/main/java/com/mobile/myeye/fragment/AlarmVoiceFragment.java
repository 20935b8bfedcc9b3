/*
 * Lets the user pick an alarm voice from a list passed in the arguments under "data". Each entry
 * is copied into mVoiceTips, so selecting here never changes the passed objects. The selection is
 * held both by the selected flags and by mLastSelect, which onItemClick and setData keep in step.
 * Save shows a progress dialog and hands the selected enum to the hosting IPCAlarmActivity; back,
 * or a missing argument bundle, hides the fragment.
 */
package com.mobile.myeye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.bean.AbilityVoiceTip;
import com.mobile.myeye.R;
import com.mobile.myeye.adapter.AlarmVoiceAdapter;
import com.mobile.myeye.setting.CustomRecordingActivity;
import com.mobile.myeye.setting.IPCAlarmActivity;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

public class AlarmVoiceFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AlarmVoiceAdapter.OnClickAddListener, View.OnClickListener {

    private ListView mListView;
    private AlarmVoiceAdapter mAdapter;
    /**
     * Index of the entry last marked selected, 0 when none was; onItemClick clears only this entry
     * before marking the new one.
     */
    private int mLastSelect;
    private List<AbilityVoiceTip.VoiceTip> mVoiceTips;
    /**
     * The list from the arguments; it is only read to build mVoiceTips.
     */
    private List<AbilityVoiceTip.VoiceTip> mOldVoiceTips;

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_alarm_voice, container, false);

        mLayout.findViewById(R.id.back_btn).setOnClickListener(this);
        mLayout.findViewById(R.id.tv_save).setOnClickListener(this);
        mListView = (ListView) mLayout.findViewById(R.id.listView);

        // Without arguments there is no list: the fragment hides itself and mVoiceTips stays null,
        // which setData checks for.
        if (getArguments() == null) {

            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }

            return mLayout;
        }

        mOldVoiceTips = getArguments().getParcelableArrayList("data");
        mVoiceTips = new ArrayList<>();

        // Copies each entry field by field so the flags changed here stay off the argument
        // objects.
        for (int i = 0; i < mOldVoiceTips.size(); i++) {
            AbilityVoiceTip.VoiceTip tmp = new AbilityVoiceTip.VoiceTip();
            AbilityVoiceTip.VoiceTip old = mOldVoiceTips.get(i);
            tmp.VoiceEnum = old.VoiceEnum;
            tmp.selected = old.selected;
            tmp.VoiceText = old.VoiceText;
            mVoiceTips.add(tmp);
        }

        mAdapter = new AlarmVoiceAdapter(activity, mVoiceTips);

        // With several selected entries the last one wins; with none, mLastSelect keeps its
        // default of 0.
        for (int i = 0; i < mVoiceTips.size(); i++) {
            if (mVoiceTips.get(i).selected)
                mLastSelect = i;
        }

        mAdapter.setOnClickAddListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return mLayout;
    }

    /**
     * Marks the entry whose VoiceEnum equals voiceEnum and clears the rest; with no match every
     * flag is cleared and mLastSelect keeps its old index. It does nothing before the list is
     * built.
     */
    public void setData(int voiceEnum) {
        if (mVoiceTips == null)
            return;

        for (int i = 0; i < mVoiceTips.size(); i++) {
            AbilityVoiceTip.VoiceTip voiceTip = mVoiceTips.get(i);

            if (voiceTip.VoiceEnum == voiceEnum) {
                mLastSelect = i;
                voiceTip.selected = true;
            } else {
                voiceTip.selected = false;
            }
        }

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachFragment() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn: {
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().hide(this).commit();
                }
            }
            break;

            case R.id.tv_save: {
                // Saves only if the entry at mLastSelect is still selected, which is false after
                // setData with an enum that matched nothing. An empty list has nothing to save.
                if (mVoiceTips.isEmpty()) {
                    break;
                }
                AbilityVoiceTip.VoiceTip voiceTip = mVoiceTips.get(mLastSelect);

                if (voiceTip.selected) {
                    APP.ShowProgess(FunSDK.TS("Saving"));
                    ((IPCAlarmActivity) activity).changeVoiceType(voiceTip.VoiceEnum);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AbilityVoiceTip.VoiceTip voiceTip = mVoiceTips.get(position);
        mVoiceTips.get(mLastSelect).selected = false;
        mLastSelect = position;
        voiceTip.selected = true;

        // Picking the entry with enum 550 while its text is empty opens the recording screen, and
        // the selection is still made.
        if (voiceTip.VoiceEnum == 550
                && (voiceTip.VoiceText == null || voiceTip.VoiceText.length() == 0)) {
            startActivity(new Intent(getContext(), CustomRecordingActivity.class));
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickAdd() {
        startActivity(new Intent(getContext(), CustomRecordingActivity.class));
    }
}
