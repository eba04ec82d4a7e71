/*
 * Shows a "my attention" screen with a back button and two radio tabs, each tab backed by a
 * MyAttentionFragment held in this fragment's child manager. onCreate reads the arguments and
 * picks up tab fragments that were restored, onCreateView inflates the layout and shows the first
 * tab to display, and onStart wires the back button to the activity callback and tab changes to
 * setShowFragment. setShowFragment recolors the two divider views, adds a tab fragment only when
 * the child manager has none under its tag, and then lets showFragment hide both known tabs and
 * show the chosen one.
 */
package cn.beldeza.main.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.zalrinia.com.IBtnCallListener;
import cn.beldeza.com.R;

/**
 * 我的关注
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyAttention extends Fragment {

    /**
     * Replaced in onCreate by the activity's support manager; it is passed on to each tab fragment
     * it creates.
     */
    private FragmentManager fm;
    private int backCase;//返回的位置
    private AttentionItem item;
    private FragmentManager fmChild;//子管理
    /**
     * The unchanged arguments bundle, handed back to the activity when the back button is clicked.
     */
    private Bundle data;//保存
    /**
     * Stays null when the host activity does not implement IBtnCallListener, because onAttach only
     * prints the cast failure.
     */
    private IBtnCallListener ibtnCallListener;//回调接口
    /**
     * Read from "initPosition"; it stays 0 when the key or the arguments are missing, so the first
     * tab shows.
     */
    private int initPostition;
    private View.OnClickListener listener;//按钮的监听
    private ImageView back;
    private RadioGroup tab;
    private View show1, show2;
    private MyAttentionFragment my1att;
    private MyAttentionFragment my2att;

    public static MyAttention newInstance(FragmentManager fm, Bundle args) {
        MyAttention f = new MyAttention(fm);
        f.setArguments(args);
        return f;
    }

    public MyAttention() {
    }

    /**
     * The manager given here does not last, since onCreate overwrites fm.
     */
    public MyAttention(FragmentManager fm) {
        this.fm = fm;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            ibtnCallListener = (IBtnCallListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getActivity().getSupportFragmentManager();
        data = getArguments();
        if (getArguments() != null) {
            // With no "backfrom" key, or with no arguments at all, backCase becomes 3.
            backCase = getArguments().getInt("backfrom", 3);
            initPostition = getArguments().getInt("initPosition");

        } else {
            backCase = 3;
        }
        fmChild = getChildFragmentManager();
        // Tabs that the child manager restored, so that showFragment hides them too.
        my1att = (MyAttentionFragment) fmChild.findFragmentByTag("MyAttentionFragment");
        my2att = (MyAttentionFragment) fmChild.findFragmentByTag("MyAttentionFragment2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_attention, container, false);
        back = (ImageView) view.findViewById(R.id.my_attention_back);
        tab = (RadioGroup) view.findViewById(R.id.my_attention_tab_radioGroup);
        show1 = view.findViewById(R.id.my_att_show1);
        show2 = view.findViewById(R.id.my_att_show2);
        // Runs on every view creation; a position other than 0 or 1 changes no divider colors and
        // shows no tab.
        setShowFragment(initPostition);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.my_attention_back:
                        // Sends code 3 and the original arguments to the activity.
                        ibtnCallListener.transferMsg(3, data);
                        break;
                }
            }
        };
        back.setOnClickListener(listener);
        tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.my_attention_tab1:
                        setShowFragment(0);
                        break;
                    case R.id.my_attention_tab2:
                        setShowFragment(1);
                        break;
                }
            }
        });
    }

    /**
     * The selected tab's divider gets divider_show and the other gets divider; for position 1,
     * show2 is highlighted.
     */
    public void setShow(int position) {
        switch (position) {
            case 0:
                show1.setBackgroundColor(getResources().getColor(R.color.divider_show));
                show2.setBackgroundColor(getResources().getColor(R.color.divider));
                break;
            case 1:
                show1.setBackgroundColor(getResources().getColor(R.color.divider));
                show2.setBackgroundColor(getResources().getColor(R.color.divider_show));
                break;
        }
    }

    public void setShowFragment(int position) {
        setShow(position);
        switch (position) {
            case 0:
                // Looks the fragment up again by tag, so a tab that was already added is reused
                // instead of added twice.
                my1att = (MyAttentionFragment) fmChild.findFragmentByTag("MyAttentionFragment");
                if (my1att == null) {
                    // The first tab passes 1 to the factory and the second passes 2.
                    my1att = MyAttentionFragment.newInstance(fm, 1);
                    addFragment(my1att, "MyAttentionFragment");
                    showFragment(my1att);
                } else {
                    showFragment(my1att);
                }
                break;
            case 1:
                my2att = (MyAttentionFragment) fmChild.findFragmentByTag("MyAttentionFragment2");
                if (my2att == null) {
                    my2att = MyAttentionFragment.newInstance(fm, 2);
                    addFragment(my2att, "MyAttentionFragment2");
                    showFragment(my2att);
                } else {
                    showFragment(my2att);
                }
                break;
        }
    }

    public void addFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = fmChild.beginTransaction();
        ft.add(R.id.attention_frame, fragment, tag);
        // Each add goes on the child back stack under its tag, so popping that stack removes the
        // tab again.
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Removes without a back stack entry, using a plain commit.
     */
    public void removeFragment(Fragment fragment) {
        FragmentTransaction ft = fmChild.beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Hides whichever of the two tab fragments are known before showing the target, so only one
     * stays visible; the target must already be added to fmChild.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = fmChild.beginTransaction();
        if (my1att != null) {
            ft.hide(my1att);
        }
        if (my2att != null) {
            ft.hide(my2att);
        }
        ft.show(fragment);
        // Allowing state loss lets a tab switch after the state is saved commit without throwing,
        // though the change may not survive a restore.
        ft.commitAllowingStateLoss();
    }
}
